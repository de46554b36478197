/*
 * Runs playlist work one request at a time on the IntentService worker thread: LOAD reads a
 * playlist file, EXPAND builds a larger playlist from the current one plus string-array resources,
 * and SAVE writes the current playlist to a file. Results go to AudioService, to a static
 * current-playlist slot that EXPAND and SAVE later read, and to listeners through local
 * broadcasts. Each step records a PlaylistStatus both in memory and in a private SharedPreferences
 * file, so other components can poll progress through the static is... helpers. A CANCEL request
 * is seen on the main thread in onStartCommand while a worker-thread request may still be running,
 * which is why the shared fields are volatile.
 */
package com.mivorio.dev315366.app303886;

import static com.mivorio.dev315366.app303886.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615205924_780a2a3976_PlaylistManager extends IntentService {
    private static final String PACKAGE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976";
    private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";
    /**
     * Action and broadcast names use PACKAGE plus ".PlaylistManager." while extras use
     * EXTRA_PREFIX, a different string, so senders and receivers must use these constants rather
     * than rebuilding the names.
     */
    public static String getActionPrefix() {
        return PACKAGE + ".PlaylistManager.";
    }
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Extra keys shared by incoming requests and outgoing broadcasts; EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID appear in both directions, and EXTRA_STATUS carries a PlaylistStatus name.
     */
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * All of these are sent through LocalBroadcastManager, so a receiver must register with the
     * same local manager in this process to get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * The preferences file holds a single key, PREF_STATUS, whose value is a PlaylistStatus
     * constant name written by saveStatus.
     */
    static final String PREFS_FILE = PACKAGE + ".PlaylistManager";
    static final String PREF_STATUS = "STATUS";
    
    /**
     * Create an intent to load a playlist regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 makes loadPlaylist skip the age test, since it accepts any file when
        // maxAge <= 0.
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205924_780a2a3976_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * These fields are written on the worker thread in onHandleIntent and read or changed on the
     * main thread in onStartCommand and onDestroy.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; the broadcast helpers copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1615205924_780a2a3976_PlaylistManager() {
        super("Shoutcastradio_1615205924_780a2a3976_PlaylistManager");
    }

    /**
     * Returns a playlist only when the file opens, is neither cancelled nor failed, and passes the
     * age test; it returns null for a stale file (STALE), a missing file (NOT_FOUND), an I/O error
     * (ERROR_LOADING), or a cancelled or failed open, where the status stays as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with maxAge 86400000 and loader.startTime one hour before start,
                    // age is 3600000, which is within range, so the file is read; a startTime
                    // later than start gives a negative age and the file is treated as STALE.
                    long age = start - loader.startTime;
                    if (maxAge <= 0 || ((age >= 0) && (age <= maxAge))) {
                        playlist = loader.read(this);
                        setStatus(FRESH);
                        // AudioService gets the playlist here, before onHandleIntent decides
                        // whether to broadcast it or report a cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        } 
        return playlist;
    }

    /**
     * Process-wide current playlist shared by every service instance and by callers of the static
     * accessors; the loaded and expanded broadcast helpers replace it, and EXPAND and SAVE read
     * it.
     */
    private static Playlist playlist;

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1615205924_780a2a3976_PlaylistManager.playlist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return playlist;
    }

    /**
     * Any null playlist, null or empty file name, or IOException ends in ERROR_SAVING plus an
     * error broadcast carrying the file name, which may be null; only a completed write sets SAVED
     * and sends the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saveOk = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, fileName);
                    setStatus(SAVED);
                    sendSavedBroadcast(fileName);
                    saveOk = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saveOk) {
            setStatus(ERROR_SAVING);
            sendErrorBroadcast(fileName, null);
        }
    }

    /**
     * Returns UNKNOWN until a status has been stored; otherwise it maps the stored name back with
     * valueOf, which throws if the string is not a constant name, so only saveStatus should write
     * this key.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Keeps the in-memory field and the stored value in step; the commit in saveStatus finishes
     * before this returns, so a poll from another component right afterwards sees the new status.
     */
    private void setStatus(PlaylistStatus status ) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == SAVING || status == EXPANDING;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing is left alone while the status is SAVING, so a save under way
        // is not marked cancelled when the service is destroyed.
        if (status != SAVING) {
            // cancel the loader's unfinished work unless a save is in progress
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander!= null && (expander.isRunning() || expander.isCancelled())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL reaches a request
        // that is already inside onHandleIntent; the intent is still passed to super and later
        // reaches onHandleIntent, where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that loaded just
                    // before a cancel is still reported as CANCELLED_LOADING and is not broadcast,
                    // though AudioService has already received it.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        sendPlaylistLoadedBroadcast(playlist, filename);
                    } else {
                        // The status sent here says why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed after opening.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // Expansion works from the static current playlist; if none is set, it goes
                // straight to ERROR_EXPANDING.
                Playlist playlist = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.playlist;
                Playlist expanded = null;
                String base = null;
                if (playlist != null) {
                    base = playlist.id;
                    // All four ids must name string-array resources, since each is passed to
                    // getStringArray below; an absent extra gives 0.
                    int fileRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String destFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null destination name still passes this test, so savePlaylist then rejects
                    // it and reports ERROR_SAVING after the expansion succeeds.
                    if (!"".equals(destFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before this request was handled stops the expansion
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder takes its id, name, title, description, track type and
                            // source from the current playlist, and its tracks from the four
                            // arrays, passed to addTracks in the order files, titles,
                            // descriptions, types.
                            expander = new PlaylistBuilder(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(fileRes);
                                String[] titles = res.getStringArray(titleRes);
                                String[] descriptions = res.getStringArray(descRes);
                                String[] types = res.getStringArray(typeRes);
                                expander.title = playlist.title;
                                expander.description = playlist.description;
                                expander.trackType = playlist.trackType;
                                expander.source = playlist.source;
                                expanded = expander.addTracks(files, titles, descriptions, types).build();
                            }

                        }
                    }
                    // A cancelled builder wins over any result it produced, matching how LOAD
                    // treats cancellation.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, base);
                    } else if (expanded != null) {
                        setStatus(EXPANDED);
                        // Order matters: AudioService first, then the broadcast, whose helper also
                        // replaces the static playlist with the expanded one, then the optional
                        // save of that same expanded playlist.
                        AudioService.onPlaylistLoaded(expanded);
                        if (expanded != null) {
                            sendExpandedPlaylistBroadcast(expanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, destFilename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        sendErrorBroadcast(null, base);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    sendErrorBroadcast(null, base);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // SAVE writes whatever playlist is current at the moment the request is handled,
                // not when it was sent.
                Playlist playlist = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.playlist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // MODE_PRIVATE keeps the status file inside this app; commit writes synchronously on the
        // calling thread.
        SharedPreferences prefs = getSharedPreferences(
                Shoutcastradio_1615205924_780a2a3976_PlaylistManager.PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    /**
     * Sent only after a successful write, carrying the file name that was written.
     */
    private void sendSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Load and save errors pass a file name, and expand errors pass a playlist id; the status is
     * read from the field, so callers must call setStatus before sending.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    /**
     * The static current playlist is replaced before sending, so a receiver calling
     * getCurrentPlaylist sees the newly loaded one.
     */
    private void sendPlaylistLoadedBroadcast(Playlist playlist, String file) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Shoutcastradio_1615205924_780a2a3976_PlaylistManager.playlist = playlist;
            broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_FILENAME, file);
            broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Like the loaded broadcast, this replaces the current playlist before sending, but it carries
     * only the playlist id and no file name.
     */
    private void sendExpandedPlaylistBroadcast(Playlist expanded) {
        if (expanded != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Shoutcastradio_1615205924_780a2a3976_PlaylistManager.playlist = expanded;
            broadcastIntent.putExtra(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
}
