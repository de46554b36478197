package com.mivorio.dev315366.app303886;

/** {@link StreamInfoReader} under the name page 206324 uses. */
public class ShoutcastStatsTask extends StreamInfoReader {
    public ShoutcastStatsTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /** A listener of stats as ShoutcastStats. */
    public interface Listener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // A null info arrives as null, and StreamInfo.empty() arrives as
            // ShoutcastStats.empty().
            onStatsLoaded(ShoutcastStats.of(info));
        }

        default void onStatsLoaded(ShoutcastStats stats) {
        }
    }
}
