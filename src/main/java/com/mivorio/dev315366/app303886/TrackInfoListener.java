package com.mivorio.dev315366.app303886;

/**
 * A listener of tags or stats under the name several pages use. A listener with onTrackInfoError
 * or onError(StreamInfo, String) hears a failure there instead of in onTrackInfoReceived or
 * onTrackInfoDownloaded.
 */
public interface TrackInfoListener extends InfoCallback {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // The parent's default runs first, before any hook of this interface.
        InfoCallback.super.onTrackInfo(info);
        onLoaded(info);
        // onLoaded hears null too; onTrackInfoReceived hears only tags that were read.
        if (info != null) {
            onTrackInfoReceived(info);
        }
    }

    @Override
    default void onStreamInfo(StreamInfo info) {
        if (info != null) {
            onTrackInfoDownloaded(info);
        }
    }

    @Override
    default void onError(String source, int code) {
        // The code is dropped. Both hooks run, and the address is passed as the message.
        onTrackInfoError();
        onError(null, source);
    }

    default void onLoaded(TrackInfo info) {
    }

    default void onTrackInfoReceived(TrackInfo trackInfo) {
    }

    default void onTrackInfoError() {
    }

    default void onTrackInfoDownloaded(StreamInfo info) {
    }

    /** info is null: the failure holds no stats; message is the address that failed. */
    default void onError(StreamInfo info, String message) {
    }
}
