/*
 * Runs a one-at-a-time background worker that loads a saved playlist, expands the current one from
 * string-array resources, or saves it, and reports each outcome as a local broadcast. Each status
 * change is kept in a field and also written to shared preferences under "STATUS", so the static
 * helpers can read it from any context. Loaded and expanded playlists go into a static field, and
 * EXPAND and SAVE act on whatever that field holds, so a LOAD or setPlaylist must come first.
 * CANCEL requests skip the queue in onStartCommand and set flags that the queued work checks.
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

public class Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager extends IntentService {
    /**
     * Static, so callers and later service instances share it; replaced after each successful load
     * or expand, before the matching broadcast is sent.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * Set only by a CANCEL request on the main thread and read on the worker thread, hence
     * volatile; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each expansion so onStartCommand and onDestroy can cancel the one in progress
     * from another thread.
     */
    private volatile Playlist.PlaylistBuilder builder;
    private volatile PlaylistStatus status;
    /**
     * Replaced for each load or save, so a cancel reaches only the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Returns the playlist only when the file opens and its stored timestamp is young enough;
     * returns null for stale, missing, unreadable or cancelled files. Example: maxAgeMillis
     * 86400000 and a timestamp two hours old gives ageMillis 7200000, so the playlist is read and
     * marked FRESH; a timestamp in the future makes ageMillis negative and counts as STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        Playlist loaded = null;
        try {
            // The clock is read before opening, so the age is measured from when the request
            // began.
            long currentTimeMillis = System.currentTimeMillis();
            this.loader.open(this, fileName);
            // Returns without setting a status, so it stays LOADING; onHandleIntent then checks
            // for cancellation.
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
                return null;
            }
            // A saved playlist older than maxAgeMillis (when positive) counts as stale
            long ageMillis = currentTimeMillis - this.loader.timestamp;
            if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                loaded = this.loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // The audio service is told of the playlist before onHandleIntent stores it and
                // broadcasts.
                AudioService.onPlaylistLoaded(loaded);
                return loaded;
            }
            setStatus(PlaylistStatus.STALE);
            return null;
        } catch (FileNotFoundException e) {
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException e2) {
            playlist = null;
            e2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    /**
     * The name is passed to IntentService. Status starts UNKNOWN only in memory; preferences keep
     * the last value written by any earlier instance until the first setStatus.
     */
    public Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager() {
        super("Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A null playlist or a null or empty name fails at once with ERROR_SAVING; otherwise the write
     * ends with SAVED and a PLAYLIST_SAVED broadcast, or ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.write(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Every change goes to both the field and preferences, so the static queries match what this
     * instance reports.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        persistStatus("STATUS", playlistStatus);
    }

    /**
     * Sends the current status name, so setStatus must run first to give receivers the right error
     * kind; null arguments simply leave those extras out.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the status can be read back as soon as this returns, at the
     * cost of blocking the worker thread.
     */
    private void persistStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager", Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor edit = statusPrefs.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * An absent key gives UNKNOWN; a stored string that names no PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager", Context.MODE_PRIVATE);
        return (statusPrefs == null || !statusPrefs.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = getStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus current = getStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", fileName);
        // A max age of 0 makes loadPlaylist accept the file at any age; without this extra
        // onHandleIntent would use one day.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Shared start of this class's action and broadcast names; the extra keys use a shorter
     * prefix.
     */
    public static String getPrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any intent is handled, since every result path sends through it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending load is marked cancelled, but not while status is SAVING, so a save
        // in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.builder != null && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
                // 86400000 ms is one day, used when the sender gives no max age.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || filename.equals("")) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, maxAgeMillis);
                // Cancellation wins over the result: even a successfully read playlist is dropped
                // and reported as CANCELLED_LOADING.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.builder != null && this.builder.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loaded != null) {
                    if (loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Stored before the broadcast, so receivers calling getPlaylist see the
                        // new playlist.
                        currentPlaylist = loaded;
                        loadedIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcaster.sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING when opening failed.
                    notLoadedIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
                    this.broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expanded;
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a current playlist; without one the branch ends with
                // ERROR_EXPANDING and no ids.
                Playlist current = getPlaylist();
                if (current != null) {
                    Playlist built;
                    String playlistId = current.id;
                    // Each resource id falls back to 0 when the extra is absent.
                    int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
                    // An empty name turns saving off, but a null name still passes this test and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips the whole expansion.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        expanded = null;
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the current id and title; the metadata fields
                            // below are copied over so the expanded playlist keeps them.
                            this.builder = new Playlist.PlaylistBuilder(current.id, current.title);
                            if (this.builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistBuilder playlistBuilder = this.builder;
                                playlistBuilder.artist = current.artist;
                                playlistBuilder.artwork = current.artwork;
                                playlistBuilder.album = current.album;
                                playlistBuilder.genre = current.genre;
                                built = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                built = null;
                            }
                        } else {
                            built = null;
                        }
                        expanded = built;
                    } else {
                        built = null;
                        expanded = built;
                    }
                    // A builder cancelled during build gives CANCELLED_EXPANDING; an uncancelled
                    // build that produced nothing gives ERROR_EXPANDING. Both carry the playlist
                    // id.
                    if (this.builder == null || !this.builder.isCancelled()) {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The audio service is passed the playlist as it was before expansion;
                            // the expanded one is stored just below.
                            AudioService.onPlaylistExpanded(current);
                            Intent expandedIntent;
                            if (expanded != null) {
                                expandedIntent = new Intent();
                                expandedIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                currentPlaylist = expanded;
                                expandedIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                this.broadcaster.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                // The status then moves from EXPANDED to SAVING, and on to SAVED
                                // or ERROR_SAVING.
                                savePlaylist(expanded, fileName);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the static field holds; when nothing has been loaded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is done in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy, so a cancel takes effect before
     * earlier queued work finishes; loader and builder may be null when nothing has started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests act at once instead of waiting in the work queue
        if (intent != null && "com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.builder != null) {
                this.builder.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent still goes to super and is queued, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
