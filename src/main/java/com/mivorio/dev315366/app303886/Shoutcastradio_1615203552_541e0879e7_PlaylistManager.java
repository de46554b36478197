/*
 * Runs playlist jobs (load from a file, expand with tracks from string-array resources, save to a
 * file, cancel) as an IntentService, so LOAD, EXPAND and SAVE intents are handled one at a time on
 * a worker thread. Each job writes its progress as a PlaylistStatus into private
 * SharedPreferences, which the static getStatus, isLoading, isExpanding and isSaving read back
 * from any component. Results go out as local broadcasts carrying the filename, playlist id or
 * status name. The current playlist is held in a static field shared by every instance, so EXPAND
 * and SAVE act on whatever the last successful load or expand stored.
 */
package com.mivorio.dev315366.app303886;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615203552_541e0879e7_PlaylistManager
        extends IntentService {
    /**
     * Ends with a dot, so appending "action.LOAD" and the like yields the same strings as the
     * private action constants below.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.";
    }

    /**
     * Preference key under which setStatus stores the status enum's name, in the file named by
     * PLAYLIST_MANAGER_PACKAGE_NAME.
     */
    private static final String STATUS_KEY = "STATUS";

    private static final String PLAYLIST_MANAGER_PACKAGE_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager";

    private static final String ACTION_CANCEL =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".action.CANCEL";

    private static final String ACTION_LOAD =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".action.LOAD";

    /**
     * Extra keys use a shorter prefix than the action and broadcast names, so senders and
     * receivers must use these constants rather than building the strings from getActionPrefix.
     */
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String BROADCAST_PLAYLIST_LOADED =
            PLAYLIST_MANAGER_PACKAGE_NAME +
                    ".broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PLAYLIST_MANAGER_PACKAGE_NAME +
                    ".broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_ERROR =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_SAVED =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";

    private static final String ACTION_SAVE =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".action.SAVE";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String ACTION_EXPAND  =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".action.EXPAND";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PLAYLIST_MANAGER_PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";

    /**
     * Static, so it outlives the service instance and is reachable from the static getters used
     * outside the worker thread.
     */
    private static Playlist mPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and read this while the
     * worker thread replaces it.
     */
    private volatile Playlist.PlaylistLoader mPlaylistLoader;


    private volatile Playlist.PlaylistBuilder mPlaylistBuilder;

    private volatile PlaylistStatus mStatus;

    /**
     * Set by a CANCEL intent in onStartCommand; never cleared, so it lasts for the life of this
     * service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Starts as UNKNOWN in memory only; nothing is persisted until the first setStatus call.
     */
    public Shoutcastradio_1615203552_541e0879e7_PlaylistManager() {
        super("Shoutcastradio_1615203552_541e0879e7_PlaylistManager");
        mStatus = PlaylistStatus.UNKNOWN;
    }

    /**
     * Reads the last persisted status; returns UNKNOWN when no job has written one yet. The stored
     * string is always an enum name written by persistStatus, which is what valueOf needs.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.
                getSharedPreferences(PLAYLIST_MANAGER_PACKAGE_NAME,
                        Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(pref.getString(STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a file loaded this way is
     * never reported STALE.
     */
    static Intent getLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null,
                context, Shoutcastradio_1615203552_541e0879e7_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns null whenever nothing was read. If the loader reports cancelled or failed after
     * open, the status is left at LOADING and the caller decides what to broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        mPlaylistLoader = new Playlist.PlaylistLoader();
        if (mPlaylistLoader != null) {
            boolean playlistTooOld = false;
            try {
                // Taken before open so the time spent opening does not count towards the
                // playlist's age.
                long now = System.currentTimeMillis();
                mPlaylistLoader.open(this,
                        filename);
                if (!mPlaylistLoader.isCancelled()) {
                    if (!mPlaylistLoader.hasFailed()) {
                        long age = now - mPlaylistLoader.timestamp;
                        // With maxAgeMillis 86400000 (one day) and a timestamp two days old, age
                        // is 172800000, over the limit, so the file is STALE and nothing is read;
                        // a timestamp in the future gives a negative age and is also STALE.
                        if (maxAgeMillis > 0) {
                            if (age < 0 || age > maxAgeMillis) {
                                playlistTooOld = true;
                            }
                        }
                        if (!playlistTooOld) {
                            result = mPlaylistLoader.read(this);
                            setStatus(PlaylistStatus.FRESH);
                            // The audio service is told about the playlist here, before
                            // onHandleIntent makes it the current playlist and sends
                            // PLAYLIST_LOADED.
                            AudioService.onPlaylistLoaded(result);
                        }
                        else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Carries the current mStatus name so receivers can tell a cancel from a failure; filename and
     * playlist id are added only when known.
     */
    private void sendErrorBroadcast(String filename,
                                    String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Every status change is both kept in memory for broadcasts and written through so other
     * components see it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        mStatus = newStatus;
        persistStatus(STATUS_KEY, newStatus);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_PACKAGE_NAME,
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so the new status is stored
                // before the next step of the job runs.
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        long maxAgeMillis;
        Playlist playlist;
        Intent broadcast;
        String playlistId;
        int filesResId;
        int titlesResId;
        int descResId;
        int trackTypeResId;
        boolean saveAfterExpanding;
        if (intent != null) {
            action = intent.getAction();
            // Status becomes LOADING before the extras are checked, so even a request with no
            // filename passes through LOADING before ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // If the sender left out the max age, one day is used; getLoadIntent always sets 0
                // instead.
                maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                AlarmManager.INTERVAL_DAY);
                if (!(filename == null || "".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the null result, since a cancelled load also
                    // returns null and must be reported as CANCELLED_LOADING rather than
                    // NOT_LOADED.
                    if (cancelled ||
                        (mPlaylistLoader != null && mPlaylistLoader.isCancelled()) ||
                        (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist == null) {
                        broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, mStatus.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    else {
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared current one before the
                            // broadcast goes out, so receivers calling getCurrentPlaylist see it.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME,
                                    filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                Resources resources;
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left by an earlier LOAD or EXPAND; with none, it
                // ends as ERROR_EXPANDING with no id.
                playlist = getCurrentPlaylist();
                playlistId = null;
                Playlist expanded = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each resource id defaults to 0 when absent; the four arrays are passed to
                    // addTracks together, presumably matched by position.
                    filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypeResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs both the flag and a filename other than the
                    // empty string.
                    saveAfterExpanding =
                            !("".equals(filename)) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                            false);
                    // A cancel that arrived while this intent waited in the queue stops it before
                    // any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the source playlist's id and title and copies
                            // description, category, author and image, so only the tracks differ.
                            mPlaylistBuilder = new Playlist.PlaylistBuilder(
                                    playlist.id, playlist.title);
                            if (mPlaylistBuilder != null) {
                                String[] audioFiles = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(trackTypeResId);

                                mPlaylistBuilder.description = playlist.description;
                                mPlaylistBuilder.category = playlist.category;
                                mPlaylistBuilder.author = playlist.author;
                                mPlaylistBuilder.image = playlist.image;

                                expanded = mPlaylistBuilder
                                        .addTracks(audioFiles, titles,
                                                descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked even if build returned a result, so a cancel during expansion wins
                    // over success.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service receives the pre-expansion playlist, while the
                        // expanded one replaces it as the current playlist just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Runs on this same worker thread, so status moves on to SAVING and then
                        // SAVED or ERROR_SAVING after EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; a null playlist or missing filename ends as
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // work done in onStartCommand()
            }
        }
    }

    /**
     * Success returns early after the SAVED broadcast; every other path, including an IOException
     * from write, falls through to ERROR_SAVING and an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && (!(filename == null || "".equals(filename)))) {
            setStatus(PlaylistStatus.SAVING);
            // A loader built around the playlist does the writing, and it replaces mPlaylistLoader
            // so a cancel or onDestroy acts on the save in progress.
            mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
            if (mPlaylistLoader == null) {
                return;
            }
            try {
                mPlaylistLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        mPlaylist = playlist;
    }

    /**
     * Counts EXPANDING as loading too, so callers waiting for a usable playlist also wait for
     * expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reports true while EXPANDING as well, since an expand may be followed by a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return mPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because every broadcast in the worker methods goes
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in the middle of a save is left running when the status is SAVING; otherwise a
        // loader still loading or saving is marked cancelled.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mPlaylistLoader != null) {
                if (mPlaylistLoader.isLoading() ||
                        mPlaylistLoader.isSaving()) {
                    mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (mPlaylistBuilder != null) {
            if (mPlaylistBuilder.isPending() ||
                    mPlaylistBuilder.isRunning()) {
                mPlaylistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers intents still queued; marking the loader and cancelling the
                // builder covers the job already running.
                cancelled = true;
                if (mPlaylistLoader != null) {
                    mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
                // Stops the service once the current intent returns, which in turn runs
                // onDestroy's cleanup.
                stopSelf();
            }
        }
        // Still passes CANCEL to the superclass, so it is queued and reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
