/*
 * Loads, expands and saves playlists on the IntentService worker thread and reports each outcome
 * through local broadcasts. Each step records a PlaylistStatus in a field and in shared
 * preferences, so other components can check progress through the static helpers without binding.
 * Load, expand and save intents run one at a time in onHandleIntent, but a cancel intent is caught
 * earlier in onStartCommand on the main thread so it can flag the loader or builder that is
 * running. The static currentPlaylist is state shared between requests: a successful load or
 * expand replaces it, and expand and save read it.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager extends IntentService {

    /**
     * Returns a name ending in a dot, which is not the PREFS_NAME that loadStatus and saveStatus
     * use.
     */
    public static String getPrefsName() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager.";
    }

    /**
     * Last value given to setStatus; broadcasts copy its name into EXTRA_STATUS, and onDestroy
     * reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the reader during a load and the writer during a save, which is why onDestroy checks
     * status before cancelling it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Only ever set to true, so it stays set for the rest of this instance's life and also affects
     * load and expand intents still queued behind the cancel.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private final static String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.action.LOAD";
    private final static String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.action.EXPAND";
    private final static String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.action.SAVE";
    private final static String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.action.CANCEL";

    private final static String PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String PLAYLIST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5" +
        ".PlaylistManager.broadcast.ERROR";

    private final static String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

    private final static String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199496_c2d2d982f5.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age, because maxAge <= 0 skips the
     * age test; without this extra, onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return loadIntent;
    }

    /**
     * These checks read the persisted status, not the instance field, so they still answer after
     * the service has stopped; the answer is the last status written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager() {
        super("Shoutcastradio_1615199496_c2d2d982f5_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader is the writer and is left alone; otherwise a pending or running
        // read is marked cancelled so loadPlaylist stops using it.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The builder is cancelled whatever the status, so an unfinished expansion never publishes
        // a playlist.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onHandleIntent runs requests in turn and would only
            // reach this intent after the current job. Flagging loader and expander lets the
            // running job see the cancel through its own isCancelled checks.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // Passing every intent to super queues it for onHandleIntent, including the cancel, which
        // is then ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to 86400000 ms, one day, when the intent carries no max age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after the load returns, so a cancel during the read throws away even a
                // playlist that was read, and currentPlaylist is left as it was.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist has already set NOT_FOUND, STALE or ERROR_LOADING, or left LOADING
                // when the loader failed or was cancelled, and that status goes out with the
                // not-loaded broadcast.
                if (playlist == null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
                else {
                    broadcastPlaylistLoaded(playlist, filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied once so that a setCurrentPlaylist call from another thread cannot change
                // the base partway through the expansion.
                final Playlist base = currentPlaylist;
                if (base != null) {
                    final String baseId = base.id;
                    Playlist newPlaylist = null;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so with the extra set savePlaylist still
                    // runs and then reports ERROR_SAVING; an empty filename turns saving off.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.id);
                        return;
                    }
                    else if (base != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The new playlist keeps the base's id, title and metadata and adds
                            // tracks from four string arrays read from resources.
                            expander = new Playlist.PlaylistBuilder(base.id, base.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypeNames = res.getStringArray(trackTypesResId);
                                expander.description = base.description;
                                expander.author = base.author;
                                expander.imageUrl = base.imageUrl;
                                expander.category = base.category;
                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypeNames).build();
                            }
                        }
                    }
                    // Checked after build, because a cancel from onStartCommand can arrive while
                    // addTracks or build is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baseId);
                        return;
                    }
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the original base, while the broadcast and
                        // currentPlaylist get the expanded playlist.
                        AudioService.onPlaylistExpanded(base);
                        broadcastPlaylistExpanded(newPlaylist);
                        // With saving on, the status moves EXPANDED, then SAVING, then SAVED or
                        // ERROR_SAVING, each persisted in turn.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, baseId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The field feeds the broadcasts and the preference feeds the static queries, so both are
     * updated together.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so the time spent opening the file does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: timestamp 1000 and now 5000 give an age of 4000 ms, within the
                    // one-day default, so the file is read. A timestamp later than now gives a
                    // negative age, which counts as STALE unless maxAge is 0 or less.
                    final long playlistAge = now - loader.timestamp;
                    if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                        playlist = loader.read(this);
                        // FRESH is set only after read returns; if read throws, the catch clauses
                        // set the status instead.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field with a writer built from the playlist, so a later onDestroy
            // during SAVING finds this writer and not an earlier reader.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here on success is what skips the shared error path below.
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on null or empty input, or after a write IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void saveStatus(String setting, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(setting, status.name());
                // commit writes synchronously, so a loadStatus call in another component right
                // after sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(final Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes here only when a load succeeds and was not cancelled.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Replacing currentPlaylist makes a later save or expand use the expanded playlist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Every failure and cancel path ends here; the status name tells receivers which one happened,
     * and filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}
