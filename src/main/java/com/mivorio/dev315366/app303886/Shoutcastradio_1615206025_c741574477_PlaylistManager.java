/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and reports each outcome as a local broadcast. The static currentPlaylist links the steps: a
 * successful load or expand replaces it, and expand and save read it, so one of those (or
 * setCurrentPlaylist) must run first. Every status change goes through setStatus. It keeps the
 * volatile field for broadcasts and commits the name to shared preferences, where the static
 * readStatus helpers read it. CANCEL is acted on in onStartCommand on the main thread, which flags
 * the current loader or expander.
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

public class Shoutcastradio_1615206025_c741574477_PlaylistManager extends IntentService {
    /**
     * Each action and broadcast name is the prefix plus a suffix; for example, ACTION_LOAD ends in
     * PlaylistManager.action.LOAD. getPackagePrefix reads no static field, so it returns the full
     * prefix even while these initializers run.
     */
    public static final String ACTION_CANCEL = getPackagePrefix() +
            "action.CANCEL";
    public static final String ACTION_EXPAND = getPackagePrefix() +
            "action.EXPAND";
    public static final String ACTION_LOAD = getPackagePrefix() +
           "action.LOAD";
    public static final String ACTION_SAVE = getPackagePrefix() +
           "action.SAVE";
    public static final String BROADCAST_ERROR = getPackagePrefix() +
            "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix() +
            "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix() +
            "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix() +
            "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix() +
            "broadcast.PLAYLIST_SAVED";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Shared by every instance in the process. A successful load or expand sets it, as does
     * setCurrentPlaylist; expand and save read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * 86,400,000 ms is 24 hours. A LOAD intent uses it only when it carries no max-age extra.
     */
    private static final long DEFAULT_TIMEOUT_MILLISECS = 86400000L;
    private LocalBroadcastManager broadcastManager;
    /**
     * These and status are volatile because onStartCommand and onDestroy touch them on the main
     * thread while onHandleIntent works on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    private static final String PREFS_NAME =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
	
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builds a LOAD request for the file with a max age of 0, so loadPlaylist skips its age check.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615206025_c741574477_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the file's playlist, or null when the open is cancelled or fails, the copy is stale,
     * or an exception is thrown. Example: with maxAgeMillis 86,400,000 and a file stamped 25 hours
     * ago, age is 90,000,000, so the status becomes STALE. A timestamp later than now gives a
     * negative age and is also STALE. A cancelled or failed open changes no status, leaving
     * LOADING from the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        try {
            if (this.loader == null) return playlist;

            long now = System.currentTimeMillis();
            this.loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // A max age of zero or less accepts the saved playlist regardless of its age.
                if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException notFound) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored name must match a
     * PlaylistStatus constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREFS_KEY_STATUS))) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getPackagePrefix() {
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477" + ".PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename, sets SAVED and broadcasts PLAYLIST_SAVED. Any of the
     * following ends at ERROR_SAVING with an error broadcast carrying the filename: a null
     * playlist, a null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if(playlist != null)
    	{
	        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
	            setStatus(PlaylistStatus.SAVING);
	            // The writer is kept in the loader field, so a CANCEL request can still mark it
	            // cancelled. onDestroy leaves it alone while the status is SAVING.
	            this.loader = new Playlist.PlaylistLoader(playlist);
	            if (this.loader == null) {
	                return;
	            }
	            try {
	                this.loader.write(this, filename);
	                setStatus(PlaylistStatus.SAVED);
	                broadcastPlaylistSaved(filename);
	                return;
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
    	}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Field and preferences are updated together. writeStatus uses commit, which writes
     * synchronously, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit;
        if ((prefs != null) && ((edit = prefs.edit()) != null)) {
            edit.putString(key, playlistStatus.name());
            edit.commit();
        }
    }

    /**
     * The current status name is always attached; filename and playlist ID are attached only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the committed status from preferences, so any component with a Context can
     * query progress. Example for isLoadingOrExpanding: LOADING or EXPANDING gives true, while
     * SAVING, UNKNOWN and every finished state give false.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
    }

    public Shoutcastradio_1615206025_c741574477_PlaylistManager() {
        super("Shoutcastradio_1615206025_c741574477_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is not marked cancelled. Otherwise a pending or
        // running loader is marked cancelled. A pending or running expander is cancelled in every
        // case.
        if ((this.status != PlaylistStatus.SAVING)) {
            if (this.loader != null) {
                if ((this.loader.isPending()) || (this.loader.isRunning())) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if ((this.expander.isPending()) || (this.expander.isRunning())) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				long timeoutMs = DEFAULT_TIMEOUT_MILLISECS;
                // LOADING is committed before the filename is checked, so readers see it even for
                // a request that then fails.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With the extra present its value is used as is, including the 0 sent by
                // createLoadIntent.
                if (intent.hasExtra(EXTRA_MAX_AGE_MILLISECS)) {
                    timeoutMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_TIMEOUT_MILLISECS);
                }
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist localPlaylist = loadPlaylist(filename, timeoutMs);
                    // A cancel that arrived while loading wins over the result. The loaded
                    // playlist is dropped, currentPlaylist keeps its old value, and
                    // CANCELLED_LOADING is broadcast as an error.
                    if ((this.cancelled) || (((this.loader != null && this.loader.isCancelled()))) || ((this.expander != null) && (this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (localPlaylist != null) {
                        if (localPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = localPlaylist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        return;
                    } else {
                        // Receivers get the status loadPlaylist left, so they can tell why nothing
                        // loaded: NOT_FOUND, STALE, ERROR_LOADING, or LOADING after a failed open.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND rebuilds currentPlaylist with tracks from four string-array resources
                // named in the intent. It keeps the id, title, description, artwork, author and
                // link.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist localPlaylist = currentPlaylist;
                if (localPlaylist != null) {
                    String playlistId = localPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than the empty string. A missing
                    // filename is null and passes this test, after which savePlaylist reports
                    // ERROR_SAVING.
                    boolean save = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expanded = null;
                    // Only the cancelled flag is checked before building; an expander cancelled
                    // during the build is caught afterwards.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, localPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistBuilder(localPlaylist.id, localPlaylist.title);
                            if (this.expander != null) {
                                // Each resource ID defaults to 0 when absent. getStringArray
                                // throws Resources.NotFoundException for an ID that names no
                                // string-array resource, so all four must be supplied.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypeRes);
                                Playlist.PlaylistBuilder builder = this.expander;
                                builder.description = localPlaylist.description;
                                builder.artwork = localPlaylist.artwork;
                                builder.author = localPlaylist.author;
                                builder.link = localPlaylist.link;
                                expanded = builder
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // This check runs even when build returned a playlist. A cancel during
                    // expansion therefore discards the result and leaves currentPlaylist
                    // unchanged.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(localPlaylist);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else {
                // Cancellation is handled in onStartCommand.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null)) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
