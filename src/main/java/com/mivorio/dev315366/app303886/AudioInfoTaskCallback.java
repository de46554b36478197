package com.mivorio.dev315366.app303886;

/** A listener of tags as AudioInfo (page 204892). */
public interface AudioInfoTaskCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // A null info reaches onComplete as null, as AudioInfo.of keeps it.
        onComplete(AudioInfo.of(info));
    }

    default void onComplete(AudioInfo info) {
    }
}
