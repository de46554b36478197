/*
 * Sends each stats result to three hooks, in the order onComplete, onTaskComplete, then
 * onTrackInfoResult.
 */
package com.mivorio.dev315366.app303886;

/** A listener of stats. */
public interface StreamInfoTaskCallback extends StreamInfoReader.ResultListener {
    @Override
    default void onStreamInfo(StreamInfo info) {
        // There is no null check, so a null result reaches all three hooks.
        onComplete(info);
        onTaskComplete(info);
        onTrackInfoResult(info);
    }

    default void onComplete(StreamInfo info) {
    }

    default void onTaskComplete(StreamInfo streamInfo) {
    }

    default void onTrackInfoResult(StreamInfo streamInfo) {
    }
}
