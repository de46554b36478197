package com.mivorio.dev315366.app303886;

import android.os.Handler;

/**
 * {@link StreamInfoReader} under the name many pages use, also for their file tracks: for a
 * listener that can't take stats (not a {@link StreamInfoReader.ResultListener}) it reads the
 * file's tags instead, as {@link TrackInfoTask}.
 */
public class StreamInfoTask extends StreamInfoReader {
    public StreamInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * The callback goes through messages(); whether stats are fetched then depends on the type
     * that returns, see fetchesStats.
     */
    public StreamInfoTask(Handler.Callback callback) {
        super(messages(callback));
    }

    @Override
    boolean fetchesStats() {
        // Decided per listener: a ResultListener gets stats, and any other receiver gets the
        // file's tags.
        return listener instanceof StreamInfoReader.ResultListener;
    }

    /** A listener of stats, which hears a failure in getStreamInfoError instead of a result. */
    public interface Callback extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // streamInfoFinished hears null too, while getStreamInfoComplete hears only a result.
            streamInfoFinished(info);
            if (info != null) {
                getStreamInfoComplete(info);
            }
        }

        @Override
        default void onError(String source, int code) {
            // The source goes in both as uriString and as html, and the code is dropped.
            getStreamInfoError(source, null, null, null, source);
        }

        @Override
        default void onCancelled(String source) {
            getStreamInfoCancelled(source);
        }

        default void streamInfoFinished(StreamInfo streamInfo) {
        }

        default void getStreamInfoComplete(StreamInfo info) {
        }

        /** The error details are not known: error, message and typeInfo are null. */
        default void getStreamInfoError(String uriString, ParserError error, String message,
                TrackMetadataError typeInfo, String html) {
        }

        default void getStreamInfoCancelled(String uriString) {
        }
    }

    /** A listener of stats with the stream's item (an item of its address only). */
    public interface InfoResponder extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(String source, StreamInfo info) {
            // Replaces the two-argument dispatch without calling the one-argument one, so onResult
            // and its siblings never run. After an error, ShoutcastStatus.of gets null.
            infoRetrieved(item(source), ShoutcastStatus.of(info));
        }

        default void infoRetrieved(AudioItem item, ShoutcastStatus status) {
        }
    }

    /** A listener of stats. */
    public interface Listener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface OnStreamInfoComplete extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // Replaces the base dispatch, so onResult and its siblings never run.
            onStreamInfoComplete(info);
        }

        default void onStreamInfoComplete(StreamInfo shoutcastInfo) {
        }
    }

    /** A listener of stats. */
    public interface OnUpdateListener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface ResultListener extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface StreamInfoTaskCallback extends StreamInfoReader.ResultListener {
    }

    /** A listener of stats. */
    public interface StreamInfoTaskListener extends TrackInfoTask.TrackInfoTaskListener {
    }

    /**
     * A listener of tags as title, album, artist and year, which hears a failure in onError()
     * instead.
     */
    public interface TrackInfoListener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            // A null info calls nothing. The argument order puts album before artist.
            if (info != null) {
                onTrackInfo(info.title, info.album, info.artist, info.year);
            }
        }

        @Override
        default void onError(String source, int code) {
            // The source and code are dropped.
            onError();
        }

        default void onError() {
        }

        default void onTrackInfo(String title, String album, String artist, String year) {
        }
    }
}
