/*
 * Hands each stats result to onTrackInfoFetched, passing on whatever value it is given, null
 * included.
 */
package com.mivorio.dev315366.app303886;

/** A listener of stats (page 202198). */
public interface StreamInfoTask2Handler extends StreamInfoReader.ResultListener {
    @Override
    default void onStreamInfo(StreamInfo info) {
        onTrackInfoFetched(info);
    }

    default void onTrackInfoFetched(StreamInfo info) {
    }
}
