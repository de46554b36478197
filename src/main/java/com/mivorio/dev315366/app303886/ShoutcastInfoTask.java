package com.mivorio.dev315366.app303886;

import android.os.Handler;

/** {@link StreamInfoReader} under the name some pages use. */
public class ShoutcastInfoTask extends StreamInfoReader {
    public ShoutcastInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * For pages that pass a Handler.Callback, adapted by messages() before super runs.
     */
    public ShoutcastInfoTask(Handler.Callback callback) {
        super(messages(callback));
    }

    /** A listener of stats, also as a StreamStatus. */
    public interface Callback extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // onStatusLoaded gets whatever StreamStatus.of makes of info, including a null info.
            onStatusLoaded(StreamStatus.of(info));
        }

        default void onStatusLoaded(StreamStatus status) {
        }
    }

    /** A listener of stats. */
    public interface InfoResponder extends StreamInfoTask.InfoResponder {
    }

    /**
     * A listener of stats, also as ShoutcastInfo or ShoutcastMetadata; onBadHtml hears the URL of
     * a stream whose stats couldn't be had.
     */
    public interface Listener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // The inherited default runs first, then all three overloads, so an implementer
            // overriding any one of them hears every result. A null info reaches each as null.
            StreamInfoReader.ResultListener.super.onStreamInfo(info);
            onShoutcastInfo(info);
            onShoutcastInfo(ShoutcastInfo.of(info));
            onShoutcastInfo(ShoutcastMetadata.of(info));
        }

        @Override
        default void onError(String source, int code) {
            // code is dropped: onBadHtml gets only the source, and the inherited onError default
            // is not called.
            onBadHtml(source);
        }

        default void onShoutcastInfo(StreamInfo info) {
        }

        default void onShoutcastInfo(ShoutcastInfo info) {
        }

        default void onShoutcastInfo(ShoutcastMetadata metadata) {
        }

        default void onBadHtml(String url) {
        }
    }

    /** A listener of stats. */
    public interface StreamInfoListener extends StreamInfoReader.ResultListener {
    }
}
