package com.mivorio.dev315366.app303886;

/** A listener of tags as TrackMetadata (page 199446). */
public interface AudioInfoCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // A null info is passed to TrackMetadata.of as it is.
        onInfoComplete(TrackMetadata.of(info));
    }

    default void onInfoComplete(TrackMetadata metaData) {
    }
}
