package com.mivorio.dev315366.app303886;

/** {@link StreamInfoReader} under the name most pages use for their live streams. */
public class StreamInfoTask2 extends StreamInfoReader {
    public StreamInfoTask2(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * A listener of stats; onResult also hears the stream's URL when the stats couldn't be had
     * (null when they could).
     */
    public interface Listener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(String source, StreamInfo info) {
            // The address goes in only on failure. After an error the call is onResult(source,
            // null), and with stats it is onResult(null, info).
            onResult(info == null ? source : null, info);
            // The one-argument dispatch still runs afterwards, so the overload
            // onResult(StreamInfo) is called as well.
            onStreamInfo(info);
        }

        default void onResult(String htmlString, StreamInfo info) {
        }
    }

    /** A listener of stats. */
    public interface OnResultAvailable extends TrackInfoTask.OnResultAvailable {
    }

    /** A listener of stats. */
    public interface OnTaskCompleted extends TrackInfoTask.OnTaskCompleted {
    }

    /** A listener of stats. */
    public interface ResolveListener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface ResultListener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface StreamInfoCallback extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface StreamInfoListener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats with the stream's item (an item of its address only). */
    public interface StreamInfoTaskListener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(String source, StreamInfo info) {
            // Only streamInfoReady is called, so the base one-argument handlers never run. After
            // an error streamInfo is null.
            streamInfoReady(item(source), info);
        }

        default void streamInfoReady(AudioItem trackItem, StreamInfo streamInfo) {
        }
    }
}
