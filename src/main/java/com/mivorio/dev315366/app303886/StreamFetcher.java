package com.mivorio.dev315366.app303886;

/** A name a page's piece gives the stats task; it holds only its listener type. */
public interface StreamFetcher {
    /** {@link StreamInfoReader.ResultListener} that takes the stats as StreamData. */
    interface ResultListener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // A null result, as after an error, reaches onResult as null.
            onResult(StreamData.of(info));
        }

        default void onResult(StreamData data) {
        }
    }
}
