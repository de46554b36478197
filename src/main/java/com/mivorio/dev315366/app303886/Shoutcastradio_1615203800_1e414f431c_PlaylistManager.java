/*
 * Loads, expands and saves playlists on a background worker thread, reporting each outcome through
 * local broadcasts and recording progress as a status kept in shared preferences. Work arrives as
 * LOAD, EXPAND and SAVE intents that onHandleIntent dispatches one at a time. The playlist
 * produced by a load or an expand is kept in a static field, and a later EXPAND or SAVE reads it
 * from there, so an expand needs an earlier load. A CANCEL intent is acted on in onStartCommand on
 * the main thread: it sets a volatile flag and cancels the current loader or builder, which the
 * worker checks once its step returns.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles its intents one after another on a single worker thread, so load, expand
 * and save never overlap within one instance; fields also touched from onStartCommand or onDestroy
 * on the main thread are volatile.
 */
public class Shoutcastradio_1615203800_1e414f431c_PlaylistManager extends IntentService {
    // IntentService is a subclass of ContextWrapper
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203800_1e414f431c.PlaylistManager.";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Shoutcastradio_1615203800_1e414f431c_PlaylistManager() {
        super("Shoutcastradio_1615203800_1e414f431c_PlaylistManager");
    }

    /**
     * getActionPrefix() is safe in these initialisers because ACTION_PREFIX is a compile-time
     * constant, so it is never null during static initialisation.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Every broadcast below is sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only
     * receivers registered in this process get them.
     */
    public static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Zero disables the age check in loadPlaylist; if the extra is absent, a LOAD uses one day,
     * 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String STATUS_PREFS = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203800_1e414f431c.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by onStartCommand and never reset, so once set, every later load or expand handled
     * by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives each service instance; this is how a later EXPAND or SAVE finds the
     * playlist an earlier LOAD stored.
     */
    private static Playlist sharedPlaylist;
    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * The in-memory copy is what broadcasts put into EXTRA_STATUS and what onDestroy checks; the
     * persisted copy is what the static helpers read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    /**
     * Returns UNKNOWN when no status has been written yet; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * commit() writes synchronously, so a readStatus call made right after setStatus already sees
     * the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * Used for both reading and writing: loadPlaylist and savePlaylist each replace it, and
     * cancellation only reaches whichever instance is current.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;
    /**
     * Carries the current status name, so receivers can tell which stage failed, such as
     * ERROR_LOADING versus CANCELLED_EXPANDING; filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Passes a max age of 0, so the stored file is read however old it is, unlike a LOAD intent
     * without the extra.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1615203800_1e414f431c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * These helpers read the persisted status rather than an instance field, so any component with
     * a ContextWrapper can query progress even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any onHandleIntent call, and every broadcast
        // helper relies on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the writer, so it is left alone to avoid cutting a write
        // short; a pending or running read is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A restarted service can be handed a null intent; there is nothing to do then.
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
            // An empty or missing filename ends the load at once with ERROR_LOADING, and the error
            // broadcast carries no filename when it was null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMs);
            // Checked after loading, so a playlist that was read is discarded if cancellation
            // arrived meanwhile; an expander left over from an earlier expand in this instance
            // also counts.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent loaded = new Intent();
                    loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored as current before the broadcast, so a receiver calling
                    // getCurrentPlaylist already gets it.
                    setCurrentPlaylist(playlist);
                    loaded.putExtra(EXTRA_FILENAME, filename);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loaded);
                }
            } else {
                // The status extra tells why nothing loaded, for example STALE or NOT_FOUND as set
                // by loadPlaylist.
                Intent loaded = new Intent();
                loaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                loaded.putExtra(EXTRA_STATUS, status.name());
                loaded.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(loaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // a playlist must be loaded for this action or an error is broadcast
            final Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist.id;
            // All four ids must name string arrays: a missing extra gives 0, which getStringArray
            // cannot resolve, and the resulting exception is not caught here.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename blocks saving, but a null one passes this test: with the flag
            // true, savePlaylist then gets null and reports ERROR_SAVING.
            boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The builder takes id and title from the loaded playlist, and the other
                    // metadata is copied from it before the tracks are added.
                    expander = new PlaylistBuilder(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] fullFilenames = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        expanded = expander.addTracks(fullFilenames, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Catches a builder cancelled from onStartCommand or onDestroy while build() was
            // running.
            if ((expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the playlist as loaded, and only afterwards is the
                // expanded one stored as current and broadcast.
                AudioService.onPlaylistExpanded(playlist);

                if (expanded != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expanded);
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }

                // Runs after the expanded broadcast, so the status moves from EXPANDED to SAVING
                // and then SAVED or ERROR_SAVING, with its own broadcast.
                if (shouldSave) {    // save if requested and the filename is not empty
                    savePlaylist(expanded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever is current; if nothing has been loaded yet, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches work already running on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf() without a start id asks the service to stop without waiting for
                // intents that are still queued.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent; a CANCEL arriving there does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when cancelled, failed, stale, missing or unreadable; a cancel or a failure
     * after open leaves the status at LOADING, and each other case sets its own status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new PlaylistLoader();
        try {
            if (loader != null) {
                // Taken before open so the time spent opening does not count toward the playlist's
                // age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed())
                    return result;

                // handle playlist caching time limit
                long playlistAge = now - loader.timestamp;
                // With a one-day limit, a file stamped 90,000,000 ms ago gives an age above
                // 86,400,000 and is STALE; a timestamp in the future gives a negative age and is
                // STALE too.
                if (maxAgeMilliSecs > 0L && (playlistAge < 0L || playlistAge > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return result;
                }

                result = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(result);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Writes through a new loader that wraps the playlist; while the status is SAVING, onDestroy
     * leaves that loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing the field means a later onDestroy or cancel acts on this writer, not on any
        // earlier reader.
        loader = new PlaylistLoader(playlist);
        if (loader == null)
            return;

        try {
            loader.write(this, filename);
            // SAVED is set before the broadcast, so a receiver that reads the status in response
            // already sees it.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
}
