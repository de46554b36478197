package com.mivorio.dev315366.app303886;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file track in the background. Execute it with the track's
 * {@link AssetFileDescriptor}, its path, or its http(s) URL; on the main thread it hands its
 * listener the {@link TrackInfo}, or calls {@link InfoTask.Receiver#onError} with
 * {@link #UNREADABLE} and then hands it null. The pages keep any track-info task, stats tasks
 * included, as this type.
 */
public class TrackInfoTask extends InfoTask {
    /** The file couldn't be read. */
    public static final int UNREADABLE = -2;

    /**
     * Every result, failure and cancel goes to this one listener.
     */
    final InfoTask.Receiver listener;
    /** The address the task was given; null for a descriptor. */
    String source;
    /** Why the task failed; 0 while it hasn't. */
    int error;

    public TrackInfoTask(InfoTask.Receiver listener) {
        this.listener = listener;
    }

    /** A listener that hands the stats to a Handler.Callback as a Message's obj (page 203304). */
    static InfoTask.Receiver messages(final Handler.Callback callback) {
        return new StreamInfoReader.ResultListener() {
            @Override
            public void onStreamInfo(StreamInfo info) {
                // A null Handler, so the Message is handed straight to the callback and never
                // queued; its what is 0.
                callback.handleMessage(Message.obtain(null, 0, info));
            }
        };
    }

    /**
     * An item for the listeners that take one beside the result: the task knows only the address,
     * so it has no title or description.
     */
    static AudioItem placeholder(String source, AudioItem.TrackType type) {
        // The title and description are empty, and a null source becomes "".
        return new AudioItem(source != null ? source : "", "", "", type);
    }

    /**
     * Runs off the main thread. The result is a TrackInfo, or null with error set to UNREADABLE.
     */
    @Override
    protected Object doInBackground(Object... params) {
        // Only the first parameter is read; any others are ignored.
        Object param = params[0];
        // A descriptor leaves source null, and that later marks the item as an asset for the
        // listeners.
        source = param instanceof String ? (String) param : null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The descriptor check must come first, since source is null there. Any other
            // non-String parameter makes startsWith throw, which is caught below as UNREADABLE.
            if (param instanceof AssetFileDescriptor) {
                AssetFileDescriptor afd = (AssetFileDescriptor) param;
                // The offset and length limit reading to this asset's slice of the file.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
            } else if (source.startsWith("http://") || source.startsWith("https://")) {
                // Network addresses take the map form; the empty map adds no request headers.
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                // Anything else is taken as a local path.
                retriever.setDataSource(source);
            }
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            // An IllegalArgumentException or other RuntimeException from setDataSource or the
            // reads ends here with a null result.
            error = UNREADABLE;
            return null;
        } finally {
            try {
                // Released on every path, since the retriever holds native resources.
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to read from it.
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The error is reported before the null result, so listeners always hear onError first.
        if (error != 0) {
            listener.onError(source, error);
        }
        // Delivered even after an error, so the listener always gets a result call, which is null
        // on failure.
        deliver(result);
    }

    /** Hands the listener the result. */
    void deliver(Object result) {
        // The cast holds here because this class's doInBackground returns only a TrackInfo or
        // null.
        listener.onTrackInfo(source, (TrackInfo) result);
    }

    @Override
    protected void onCancelled(Object result) {
        // AsyncTask skips onPostExecute after a cancel, so listeners get only the address and no
        // result call.
        listener.onCancelled(source);
    }

    /**
     * The listener most pages give their info tasks: the tags in one of several shapes (null
     * ones when the file couldn't be read), or a stream's stats. A listener with
     * onTrackInfoFailed hears a failure there instead of in onTrackInfoReceived.
     */
    public interface Listener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(String source, TrackInfo info) {
            // Both item hooks get the same object, which is null when the file was unreadable.
            AudioItem item = TrackInfo.item(source, info);
            onTrackInfoLoaded(item);
            onTrackInfoReady(item);
            // The Receiver default runs after the item hooks.
            InfoTask.Receiver.super.onTrackInfo(source, info);
        }

        @Override
        default void onTrackInfo(TrackInfo info) {
            // An unreadable file gives all-null fields rather than a null object, so the string
            // hooks always run.
            TrackInfo tags = TrackInfo.orUnread(info);
            onTrackInfo(tags.title, tags.album, tags.artist, tags.year);
            // The description here is always "", because it comes from a file's tags.
            onTrackInfo(tags.title, tags.album, tags.artist, tags.year, tags.description);
            onTrackInfoLoaded(tags.title, tags.album, tags.artist, tags.year);
        }

        @Override
        default void onStreamInfo(StreamInfo info) {
            // Every hook but onTrackInfoReceived hears null too.
            onResult(info);
            onTrackInfo(info);
            // StreamInfo.empty() arrives as the shared StreamMetadata.empty(); null stays null.
            onTrackInfo(StreamMetadata.of(info));
            onTrackInfoReady(info);
            if (info != null) {
                onTrackInfoReceived(info);
            }
        }

        @Override
        default void onError(String source, int code) {
            // The code is dropped; only the address is passed on.
            onTrackInfoFailed(source);
        }

        default void onTrackInfoLoaded(AudioItem info) {
        }

        default void onTrackInfoReady(AudioItem info) {
        }

        default void onTrackInfo(String title, String album, String artist, String year) {
        }

        default void onTrackInfo(String title, String album, String artist, String year,
                String description) {
        }

        default void onTrackInfoLoaded(String title, String album, String artist, String year) {
        }

        default void onResult(StreamInfo info) {
        }

        default void onTrackInfo(StreamInfo info) {
        }

        default void onTrackInfo(StreamMetadata metadata) {
        }

        default void onTrackInfoReady(StreamInfo info) {
        }

        default void onTrackInfoReceived(StreamInfo info) {
        }

        default void onTrackInfoFailed(String source) {
        }
    }

    /** {@link Listener} under another name, with the item, metadata and "done" shapes. */
    public interface Callback extends Listener {
        @Override
        default void onTrackInfo(String source, TrackInfo info) {
            // These item hooks run before Listener's own, and all of them get the same item.
            AudioItem item = TrackInfo.item(source, info);
            onTrackInfo(item);
            trackInfoFinished(item);
            Listener.super.onTrackInfo(source, info);
        }

        @Override
        default void onTrackInfo(TrackInfo info) {
            // Runs before Listener's string hooks.
            onTrackInfoLoaded(TrackMetadata.of(info));
            Listener.super.onTrackInfo(info);
        }

        @Override
        default void onStreamInfo(StreamInfo info) {
            // onDone runs before all of Listener's stats hooks, and it hears null too.
            onDone(info);
            Listener.super.onStreamInfo(info);
        }

        default void onTrackInfo(AudioItem info) {
        }

        default void trackInfoFinished(AudioItem info) {
        }

        default void onTrackInfoLoaded(TrackMetadata metadata) {
        }

        default void onDone(StreamInfo stream) {
        }
    }

    /** Hears the tags as title, album, artist and year (null ones when unreadable). */
    public interface InfoResultsListener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            // A null field marks an unreadable file, while "" marks a tag the file lacks.
            TrackInfo tags = TrackInfo.orUnread(info);
            ready(tags.title, tags.album, tags.artist, tags.year);
        }

        default void ready(String title, String album, String artist, String year) {
        }
    }

    /** Hears the tags as title, album, artist and year; a listener of tags read only. */
    public interface TagsListener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            TrackInfo tags = TrackInfo.orUnread(info);
            onTagsRead(tags.title, tags.album, tags.artist, tags.year);
        }

        default void onTagsRead(String title, String album, String artist, String year) {
        }
    }

    /** Hears album, artist and year. */
    public interface MetadataCallback extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(TrackInfo info) {
            TrackInfo tags = TrackInfo.orUnread(info);
            // The title is not passed.
            onMetadata(tags.album, tags.artist, tags.year);
        }

        default void onMetadata(String album, String artist, String year) {
        }
    }

    /** Hears the tags as an AudioInfo with the file's item, or stats (or tags) as stream info. */
    public interface TrackInfoListener extends InfoTask.Receiver {
        @Override
        default void onTrackInfo(String source, TrackInfo info) {
            // The item has the file type even for a descriptor, whose source is null and uri "".
            audioInfoReady(placeholder(source, AudioItem.TrackType.FILE), AudioInfo.of(info));
            // Tags also reach onTrackInfoAvailable as stream info, so that hook hears both kinds.
            onTrackInfoAvailable(StreamInfo.withTags(info));
        }

        @Override
        default void onStreamInfo(StreamInfo info) {
            onTrackInfoAvailable(info);
        }

        default void audioInfoReady(AudioItem trackItem, AudioInfo audioInfo) {
        }

        default void onTrackInfoAvailable(StreamInfo info) {
        }
    }

    /** A listener of stats only. */
    public interface InfoResultListener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            onGotStreamInfo(info);
        }

        default void onGotStreamInfo(StreamInfo info) {
        }
    }

    /** A listener of stats only. */
    public interface OnCompleteListener extends StreamInfoTaskCallback {
    }

    /** A listener of stats only. */
    public interface OnResultAvailable extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            resultAvailable(info);
        }

        default void resultAvailable(StreamInfo streamInfo) {
        }
    }

    /** A listener of stats only. */
    public interface OnTaskCompleted extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            onTaskCompleted(info);
        }

        default void onTaskCompleted(StreamInfo streamInfo) {
        }
    }

    /** A listener of stats only. */
    public interface TrackInfoTaskListener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            onPostExecute(info);
        }

        default void onPostExecute(StreamInfo info) {
        }
    }

    /** A listener of stats only. */
    public interface resultListener extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            onStreamInfoDisplay(info);
        }

        default void onStreamInfoDisplay(StreamInfo info) {
        }
    }

    /** A listener of stats only, which hears a failure in requestFailed instead of infoReceived. */
    public interface StreamInfoCallback extends StreamInfoReader.ResultListener {
        @Override
        default void onStreamInfo(StreamInfo info) {
            // Null stats are dropped here, and failures come through requestFailed.
            if (info != null) {
                infoReceived(info);
            }
        }

        @Override
        default void onError(String source, int code) {
            // The code is dropped; only the address the task was given is passed on.
            requestFailed(source);
        }

        default void infoReceived(StreamInfo info) {
        }

        default void requestFailed(String html) {
        }
    }

    /**
     * A listener class (some pages extend it) for the tags or the stats, which hears a failure
     * (in onFailed, requestFailed and getTrackInfoError) instead of a result.
     */
    public abstract static class TrackInfoCallback implements InfoCallback {
        @Override
        public void onTrackInfo(TrackInfo info) {
            // Null tags skip getTrackInfoComplete but still reach the InfoCallback default.
            if (info != null) {
                getTrackInfoComplete(info);
            }
            InfoCallback.super.onTrackInfo(info);
        }

        @Override
        public void onStreamInfo(StreamInfo info) {
            // Null stats reach neither hook.
            if (info != null) {
                onResult(info);
                infoReceived(info);
            }
        }

        @Override
        public void onError(String source, int code) {
            // All three failure hooks run, in this order, with the same address.
            onFailed(source);
            requestFailed(source);
            getTrackInfoError(source, null);
        }

        @Override
        public void onCancelled(String source) {
            getTrackInfoCancelled(source);
        }

        public void getTrackInfoComplete(TrackInfo info) {
        }

        public void onResult(StreamInfo info) {
        }

        public void infoReceived(StreamInfo info) {
        }

        public void onFailed(String url) {
        }

        public void requestFailed(String url) {
        }

        /** The error details are not known: error is null. */
        public void getTrackInfoError(String uriString, ParserError error) {
        }

        public void getTrackInfoCancelled(String uriString) {
        }
    }
}
