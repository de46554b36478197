package com.mivorio.dev315366.app303886;

/**
 * A listener that waits for the tags to be read (page 205619), and hears a failed read in
 * onTrackInfoError instead.
 */
public interface DataLoadListener extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // A null info is dropped: neither onDataLoaded nor onTrackInfoError is called.
        if (info != null) {
            onDataLoaded(true);
        }
    }

    @Override
    default void onError(String source, int code) {
        // The code is dropped; only the source reaches onTrackInfoError.
        onTrackInfoError(source);
    }

    default void onDataLoaded(boolean result) {
    }

    /** Asked by no task: the page's listener always lets it connect. */
    default boolean isConnectionOkay() {
        return true;
    }

    default void onTrackInfoError(String errorMessage) {
    }
}
