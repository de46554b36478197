package com.mivorio.dev315366.app303886;

/** A listener of tags as an item (null when unreadable; page 205902). */
public interface TextInfoListener extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(String source, TrackInfo info) {
        // null tags give a null item; a null source gives an asset item.
        onTrackInfo(TrackInfo.item(source, info));
    }

    default void onTrackInfo(AudioItem audioTrackInfo) {
    }
}
