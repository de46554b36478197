package com.mivorio.dev315366.app303886;

/** A listener of tags as TagInfo (page 204311). */
public interface TagInfoListener extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // null tags from an unreadable file arrive as a null TagInfo.
        onInfoLoaded(TagInfo.of(info));
    }

    default void onInfoLoaded(TagInfo info) {
    }
}
