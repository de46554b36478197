package com.mivorio.dev315366.app303886;

/**
 * A listener of stats under the names several pages give it; onStreamInfoAvailable hears the
 * stream's address with them. A listener with onStreamInfoError or onTrackInfoError hears a failure
 * there instead of in onStreamInfoReceived or onStreamInfoAvailable.
 */
public interface StreamInfoListener extends StreamInfoReader.ResultListener {
    @Override
    default void onStreamInfo(String source, StreamInfo info) {
        if (info != null) {
            onStreamInfoAvailable(source, info);
            onStreamInfoReceived(info);
        }
        // Always runs, even for null, so onInfoLoaded and onTaskResult also hear a failure.
        onStreamInfo(info);
    }

    @Override
    default void onStreamInfo(StreamInfo info) {
        // Replaces the base dispatch without calling it, so onResult and its siblings never run
        // for this listener.
        onInfoLoaded(info);
        onTaskResult(info);
    }

    @Override
    default void onError(String source, int code) {
        // The code is dropped, and the base error handlers such as onStatus are not called.
        onStreamInfoError();
        onTrackInfoError(source);
    }

    default void onStreamInfoAvailable(String mediaUrl, StreamInfo streamInfo) {
    }

    default void onStreamInfoReceived(StreamInfo streamInfo) {
    }

    default void onInfoLoaded(StreamInfo info) {
    }

    default void onTaskResult(StreamInfo streamInfo) {
    }

    default void onStreamInfoError() {
    }

    default void onTrackInfoError(String errorMessage) {
    }

    /** Asked by no task: the page's listener always lets it connect. */
    default boolean isConnectionOkay() {
        return true;
    }
}
