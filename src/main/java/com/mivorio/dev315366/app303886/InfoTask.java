package com.mivorio.dev315366.app303886;

import android.os.AsyncTask;

/**
 * Any track-info task, as a few pages keep it while it runs: a {@link TrackInfoTask} or a
 * {@link StreamInfoReader}, under any of their names.
 */
public abstract class InfoTask extends AsyncTask<Object, Void, Object> {

    /**
     * Hears, on the main thread, how a track-info task ended: the tags of a file track
     * ({@link TrackInfoTask}) or the stats of a live stream ({@link StreamInfoReader}). A failed
     * task first calls {@link #onError}, then ends with null. Every listener type the pages name
     * for track info extends this one; its defaults hand the result on to the names they
     * implement.
     */
    public interface Receiver {

        /**
         * A tag task ends here (tags of the file at source, null for an asset descriptor). The
         * tags go to {@link #onTrackInfo(TrackInfo)}; a listener of stream stats hears that there
         * are none to show: {@link StreamInfo#empty()}, or null when the file couldn't be read.
         */
        default void onTrackInfo(String source, TrackInfo info) {
            // Tags go out first, then the stream-stats side hears that there are none: an empty
            // StreamInfo when the tags were read, null when they weren't. A listener of stats
            // alone therefore still learns the task ended.
            onTrackInfo(info);
            onStreamInfo(source, info != null ? StreamInfo.empty() : null);
        }

        /** A stats task ends here: the stats of the stream at source, or null. */
        default void onStreamInfo(String source, StreamInfo info) {
            // Hands the stats on to the one-argument form, which is what most listeners override.
            onStreamInfo(info);
        }

        /** The tags, or null when the file couldn't be read. */
        default void onTrackInfo(TrackInfo info) {
        }

        /** The stats, or null when they couldn't be had. */
        default void onStreamInfo(StreamInfo info) {
        }

        /**
         * Why a task failed, before it ends with null: {@link StreamInfoReader#NOT_STATS},
         * {@link StreamInfoReader#UNREACHABLE} or {@link TrackInfoTask#UNREADABLE}. source is
         * the stream or file address the task was given (null for an asset descriptor).
         */
        default void onError(String source, int code) {
        }

        /** The task was cancelled and won't end. */
        default void onCancelled(String source) {
        }
    }
}
