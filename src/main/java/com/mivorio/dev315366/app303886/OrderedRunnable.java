package com.mivorio.dev315366.app303886;

/**
 * A listener of stats (page 199540): run(0, stats) when the task has them, run(the error code,
 * null) when it fails.
 */
public interface OrderedRunnable extends StreamInfoReader.ResultListener {
    @Override
    default void onStreamInfo(StreamInfo info) {
        // A failed task has already called run through onError before it ends with null; skipping
        // the null keeps run to one call per task.
        if (info != null) {
            run(0, info);
        }
    }

    @Override
    default void onError(String source, int code) {
        run(code, null);
    }

    default void run(int result, StreamInfo info) {
    }
}
