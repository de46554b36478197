package com.mivorio.dev315366.app303886;

/** A listener of tags as a StrategoTrack (null when unreadable; page 205587). */
public interface TrackInfoTaskListener extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(String source, TrackInfo info) {
        AudioItem item = TrackInfo.item(source, info);
        // A null item gives a null track; otherwise the item's fields are copied, then the tags
        // are filled in.
        onTaskResult(item == null ? null
                : info.fill(new StrategoTrack(item.uri, item.title, item.description, item.type)));
    }

    default void onTaskResult(StrategoTrack track) {
    }
}
