package com.mivorio.dev315366.app303886;

/**
 * A listener of stats under the names several pages give it. Where a page takes the stream's item
 * with the stats, it hears an item of the stream's address only; onStreamInfoAvailable hears the
 * address too when the stats couldn't be had. A listener with onFailure or onStreamInfoError hears
 * a failure there instead of in onGetStreamInfo or onGotStreamInfo.
 */
public interface StreamInfoCallback extends StreamInfoReader.ResultListener {
    @Override
    default void onStreamInfo(String source, StreamInfo info) {
        AudioItem item = StreamInfoReader.item(source);
        // The item is built from the address alone. The html argument is the address only when
        // info is null.
        onStreamInfoAvailable(item, info == null ? source : null, info);
        if (info != null) {
            onGetStreamInfo(info);
            onGotStreamInfo(item, info);
        }
        // Always runs, even for null, so the one-argument handlers hear a failure as null.
        onStreamInfo(info);
    }

    @Override
    default void onStreamInfo(StreamInfo info) {
        // The base dispatch runs first, so onResult and its siblings come before handleStreamInfo
        // and onStreamInfoFetched.
        StreamInfoReader.ResultListener.super.onStreamInfo(info);
        handleStreamInfo(info);
        onStreamInfoFetched(info);
    }

    @Override
    default void onError(String source, int code) {
        // The code is dropped, and the base error handlers such as onStatus are not called.
        onFailure();
        onStreamInfoError(StreamInfoReader.item(source));
    }

    default void onStreamInfoAvailable(AudioItem item, String html, StreamInfo streamInfo) {
    }

    default void onGetStreamInfo(StreamInfo streamInfo) {
    }

    default void onGotStreamInfo(AudioItem item, StreamInfo streamInfo) {
    }

    default void handleStreamInfo(StreamInfo streamInfo) {
    }

    default void onStreamInfoFetched(StreamInfo streamInfo) {
    }

    default void onFailure() {
    }

    default void onStreamInfoError(AudioItem item) {
    }
}
