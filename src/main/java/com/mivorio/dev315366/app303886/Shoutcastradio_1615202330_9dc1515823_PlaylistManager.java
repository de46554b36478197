/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist from a file, expands
 * the current playlist with tracks from string-array resources, and saves it back to a file. The
 * intent action picks the branch in onHandleIntent, and each outcome is reported as a local
 * broadcast that carries the filename, the playlist id or the status name. The status is kept both
 * in a volatile field and in private shared preferences, so the static query helpers can read it
 * without a service instance. The loaded or expanded playlist lives in a static field shared
 * across the process. A cancel intent is handled in onStartCommand on the main thread and flags
 * the loader and builder that the worker thread is using.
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

/**
 * IntentService handles queued intents one at a time on one worker thread, so load, expand and
 * save requests never overlap each other. Only onStartCommand and the lifecycle callbacks run on
 * the main thread.
 */
public class Shoutcastradio_1615202330_9dc1515823_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with the string getActionPrefix returns. The extra
     * keys below use a shorter prefix that does not match it.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.CANCEL";
    /**
     * These are sent through LocalBroadcastManager, so only receivers in this process get them,
     * and each carries the DEFAULT category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds a PlaylistStatus name written by setStatus, which getStatus parses back with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager";
    /**
     * Static so the playlist outlives the service instance between requests. Load and expand
     * replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set only by a cancel intent, and checked after a load and before an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Stays UNKNOWN until the first setStatus call; sendErrorBroadcast and the not-loaded
     * broadcast report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1615202330_9dc1515823_PlaylistManager() {
        super("Shoutcastradio_1615202330_9dc1515823_PlaylistManager");
    }

    /**
     * Without the max-age extra, onHandleIntent uses 86400000 ms (one day), so intents from this
     * factory accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202330_9dc1515823_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null in several cases: when the loader reports cancelled or failed (status stays
     * LOADING), when the file is stale (STALE), when it is missing (NOT_FOUND), or on another
     * IOException (ERROR_LOADING). The caller relies on that status to explain the null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The clock is read before open() runs, so the time spent loading does not count
                // toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    return null;
                }
                // Example: with maxAgeMillis 86400000 and a timestamp 36000000 ms old, the age is
                // within range and the file is read. A timestamp in the future gives a negative
                // age and counts as stale too.
                long age = currentTimeMillis - this.loader.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = this.loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service is notified here, before the caller sets the current playlist
                // and broadcasts.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e2) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e3) {
                e3.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than the field, so callers see the last state written by
     * any instance. It returns UNKNOWN when the preferences or the key are absent.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains(PREF_STATUS)) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or an empty or null filename fails at once with ERROR_SAVING. Otherwise the
     * playlist is wrapped in a new loader that is stored in the field, and the SAVING status keeps
     * onDestroy from cancelling it mid-write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(intent);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
                return;
            }
        }
    }

    /**
     * The field is updated first, then the preference is written with commit, which is
     * synchronous. Once this returns, the static getters in other components see the new state.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(PREF_STATUS, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which step failed. Filename and
     * playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Both query helpers go through getStatus, so they reflect the persisted value, not this
     * instance's field.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, and every broadcast path in this class needs it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Pending work is cancelled, except a save that is in progress
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A running builder is cancelled whatever the status, unlike the loader above.
        if (this.builder != null && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so isLoadingOrExpanding is true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist loaded = loadPlaylist(filename, maxAgeMillis);
                    // A cancellation seen after the load wins over the result. Any playlist that
                    // was read is dropped and is not made current.
                    if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.builder != null && this.builder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The playlist is made current before the broadcast, so receivers
                            // calling getCurrentPlaylist already see it.
                            setCurrentPlaylist(loaded);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached when the load returned null without cancellation. The status
                        // name tells receivers why, for example STALE or NOT_FOUND.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist original = getCurrentPlaylist();
                if (original != null) {
                    String playlistId = original.id;
                    // Each id must name a string array resource, because all four are passed to
                    // getStringArray below.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off here. A null filename still passes, and
                    // savePlaylist then ends with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded;
                    // A cancel that arrived before this request starts stops it before any
                    // resources are read or a builder is created.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, original.id);
                        expanded = null;
                        return;
                    } else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.builder = new Playlist.PlaylistBuilder(original.id, original.title);
                            if (this.builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The constructor receives only the id and title, so the rest of
                                // the original metadata is copied onto the builder by hand.
                                this.builder.artist = original.artist;
                                this.builder.artwork = original.artwork;
                                this.builder.album = original.album;
                                this.builder.genre = original.genre;
                                expanded = this.builder.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // A cancel from onStartCommand or onDestroy during the build wins over the
                    // built result.
                    if (this.builder != null && this.builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service gets the original playlist. The expanded one then
                        // replaces it as current before the broadcast goes out.
                        AudioService.onPlaylistExpanded(original);
                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            setCurrentPlaylist(expanded);
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // Saving runs after the expanded broadcast, moving the status from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // No playlist has been loaded, so the error carries neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a missing filename makes savePlaylist end with
                // ERROR_SAVING and an error broadcast.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // A cancel intent has already been acted on in onStartCommand, so nothing more
                // happens for it here.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches work in progress
     * instead of waiting behind it. The cancel intent is still passed to super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.builder != null) {
                this.builder.cancel();
            }
            // Asks the system to stop the service, which leads to onDestroy and its own
            // cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
