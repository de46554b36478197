package com.mivorio.dev315366.app303886;

/** A listener of tags as an item (null when unreadable; page 205775). */
public interface SetTrackInfoCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(String source, TrackInfo info) {
        // Implementers override onSetTrackInfo; onTrackInfo converts the tags with TrackInfo.item.
        onSetTrackInfo(TrackInfo.item(source, info));
    }

    default void onSetTrackInfo(AudioItem result) {
    }
}
