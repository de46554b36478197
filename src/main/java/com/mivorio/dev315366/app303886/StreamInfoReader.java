package com.mivorio.dev315366.app303886;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the stats of a live stream from its Shoutcast server in the background. Execute it
 * with the stream's URL; it reads {@code /7.html} on the stream's host and port. On the main
 * thread it hands its listener the {@link StreamInfo}, or calls {@link InfoTask.Receiver#onError}
 * with the stream's URL and {@link #NOT_STATS} or {@link #UNREACHABLE}, then hands it null.
 */
public class StreamInfoReader extends TrackInfoTask {
    /** The server answered with something other than stats. */
    public static final int NOT_STATS = -1;
    /** The server couldn't be reached. */
    public static final int UNREACHABLE = -3;
    /**
     * Passed to openConnection twice, once for each of its two timeout arguments.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public StreamInfoReader(InfoTask.Receiver listener) {
        super(listener);
    }

    /** Whether this task fetches stats (rather than reading tags, as StreamInfoTask may). */
    boolean fetchesStats() {
        return true;
    }

    /** The address of the stats page of the server a stream comes from. */
    static String statsUrl(String streamUrl) throws MalformedURLException {
        URL url = new URL(streamUrl);
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/7.html").toString();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Tag-reading subclasses take the TrackInfoTask path instead.
        if (!fetchesStats()) {
            return super.doInBackground(params);
        }
        // params[0] must be the stream's URL as a String. It is kept for deliver, which hands it
        // to the listener.
        source = (String) params[0];
        try {
            // A Shoutcast server sends its stats page to browsers and its stream to anything else.
            HttpURLConnection connection = DownloadUtils.openConnection(statsUrl(source), null,
                    "Mozilla/5.0", TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            try {
                // A non-200 answer and an unparsable body both end as NOT_STATS. An IOException
                // from getResponseCode ends as UNREACHABLE.
                StreamInfo info = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        ? StreamInfo.parse(DownloadUtils.readText(connection.getInputStream())) : null;
                if (info == null) {
                    error = NOT_STATS;
                }
                return info;
            } finally {
                // Runs even when parsing fails or reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad stream URL is also reported as
            // UNREACHABLE.
            error = UNREACHABLE;
            return null;
        }
    }

    @Override
    void deliver(Object result) {
        if (fetchesStats()) {
            // result is a StreamInfo or null, as doInBackground returned it.
            listener.onStreamInfo(source, (StreamInfo) result);
        } else {
            super.deliver(result);
        }
    }

    /** An item for the listeners that take the stream's item beside its stats. */
    static AudioItem item(String source) {
        return placeholder(source, AudioItem.TrackType.STREAM);
    }

    /**
     * A listener of stats: onStreamInfo, and for a failure onError before onStreamInfo(null).
     * The pages' other names for the two are here too.
     */
    public interface ResultListener extends InfoTask.Receiver {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // Every name is called in this order; each defaults to doing nothing, so a listener
            // overrides only the ones it uses.
            onResult(info);
            onResolved(info);
            onTrackResolved(info);
            onLoadResult(info);
            onTrackInfoLoaded(info);
            onStreamInfoLoaded(info);
            onStreamInfoReady(info);
        }

        @Override
        default void onError(String source, int code) {
            // Every error name is called in this order with the same source and code.
            onStatus(source, code);
            onMessage(source, code);
            onResponse(source, code);
            onErrorMessage(source, code);
            onPageLoadError(source, code);
            onStreamInfoError(source, code);
            onResolveError(source, code);
            onResolveFailed(source, code);
            onLoadError(source, code);
            onTrackError(source, code);
        }

        default void onResult(StreamInfo info) {
        }

        default void onResolved(StreamInfo info) {
        }

        default void onTrackResolved(StreamInfo info) {
        }

        default void onLoadResult(StreamInfo info) {
        }

        default void onTrackInfoLoaded(StreamInfo info) {
        }

        default void onStreamInfoLoaded(StreamInfo info) {
        }

        default void onStreamInfoReady(StreamInfo info) {
        }

        default void onStatus(String source, int code) {
        }

        default void onMessage(String source, int code) {
        }

        default void onResponse(String source, int code) {
        }

        default void onErrorMessage(String source, int code) {
        }

        default void onPageLoadError(String source, int code) {
        }

        default void onStreamInfoError(String source, int code) {
        }

        default void onResolveError(String source, int code) {
        }

        default void onResolveFailed(String source, int code) {
        }

        default void onLoadError(String source, int code) {
        }

        default void onTrackError(String source, int code) {
        }
    }
}
