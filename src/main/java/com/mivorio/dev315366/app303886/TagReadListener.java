package com.mivorio.dev315366.app303886;

/** A listener of tags as TrackTags (page 206186). */
public interface TagReadListener extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // The tags are passed on as they come, null included.
        onTagsRead(TrackTags.of(info));
    }

    default void onTagsRead(TrackTags tags) {
    }
}
