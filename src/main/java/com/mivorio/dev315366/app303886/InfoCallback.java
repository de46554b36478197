package com.mivorio.dev315366.app303886;

/** The listener of a file track's tags that most pages' pieces implement, under its names. */
public interface InfoCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // Every name hears the same result, null included, in this order, so each page's piece
        // overrides just the one it uses.
        onInfo(info);
        onInfoLoaded(info);
        onMetadataLoaded(info);
        onTrackInfoLoaded(info);
        onTrackInfoReady(info);
    }

    default void onInfo(TrackInfo info) {
    }

    default void onInfoLoaded(TrackInfo info) {
    }

    default void onMetadataLoaded(TrackInfo info) {
    }

    default void onTrackInfoLoaded(TrackInfo info) {
    }

    default void onTrackInfoReady(TrackInfo info) {
    }
}
