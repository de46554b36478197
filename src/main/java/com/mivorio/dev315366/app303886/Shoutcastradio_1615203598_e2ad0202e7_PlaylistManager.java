/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread and reports each outcome as a local broadcast. Loading reads a file through
 * Playlist.PlaylistLoader, checks its age against a limit, and stores the result in a static
 * current playlist. Expand and save then work on that current playlist. Expanding rebuilds it with
 * tracks taken from four string-array resources and can save the result. Each step's
 * PlaylistStatus is held in a field and also committed to private shared preferences, where the
 * static status helpers read it; cancel requests are caught in onStartCommand so they take effect
 * while earlier work is still running.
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
 * Expands, loads and saves playlists on worker thread
 *
 */
public class Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.";
    final public static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    final public static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    final public static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    final public static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    final public static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    final public static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	final public static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	final public static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    final public static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    final public static String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    final public static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final public static String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    final public static String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    final public static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final public static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    final public static String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    final public static String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of zero or less turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses one day, 24*60*60*1000 = 86,400,000 ms.
     */
    final public static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Key under which the status name is stored in the preferences file.
     */
    private static final String STATUS = "STATUS";

    private static final String PLAYLIST_MANAGER_PREFS_NAME =  ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /**
     * The expander and loader fields are volatile because the worker thread assigns them while
     * onStartCommand and onDestroy, on the main thread, read them to cancel.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by ACTION_CANCEL, and nothing in this class clears it, so later load and expand
     * intents handled by the same instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Broadcasts read this field for their status extra, while the static getters read the
     * preferences copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Max age is set to 0, so loads started through this intent skip the freshness check.
     */
    static  Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }

    /**
     * Returns null, with no exception, when the file is missing, unreadable, stale, cancelled or
     * failed. For example, with a limit of 86,400,000 ms and a file timestamp 90,000,000 ms before
     * loadStart, age exceeds the limit, so the status becomes STALE. If the loader reports
     * cancelled or failed after open, the status is left at whatever the caller set, normally
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before opening so a cancel arriving on the main thread can mark this
        // loader cancelled mid-load.
        this.loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so age is measured from when this load started; a timestamp
                // later than this gives a negative age, which also counts as stale unless the
                // limit is zero or less.
                long loadStart = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long loadedAt = loader.timestamp;
                    long age = loadStart - loadedAt;
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = loader.read(this);
                        this.setStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the playlist here, before onHandleIntent
                        // decides whether to broadcast it or treat the load as cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static, so it outlives each service instance; a successful load or expand replaces it, and
     * expand and save read it.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The status extra comes from the field, so callers set the failing status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    /**
     * commit writes synchronously on the worker thread, so a getStatus call in another component
     * sees the new value once this returns.
     */
    private void putStatus(String status, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(status, value.name());
                prefsEditor.commit();
            }
        }
    }
    public Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super(Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While SAVING, the loader field holds the writer created in savePlaylist, so it is left alone
     * to let the write finish; a pending or running expander is cancelled in every state.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
				&& loader != null 
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing; createLoadIntent
                // always supplies 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after loadPlaylist returns, so a playlist that was read
                // in full is discarded and not made current.
                if (this.cancelled || (loader != null && loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before sending, so receivers that call
                        // getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here the status is whatever loadPlaylist left: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING after a failed open.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist loaded earlier; with none, the else branch at the end
                // reports ERROR_EXPANDING without an id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    Playlist expanded = null;
                    String playlistId = playlist.id;
                    // Missing ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that names no array, so callers must
                    // supply all four.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check because only the empty string is excluded;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterwards = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A fresh builder gets the current playlist's id and title, and the
                            // lines below copy its other metadata, so the expanded playlist keeps
                            // its identity while tracks come from the resource arrays.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] urls = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                expander.description = playlist.description;
                                expander.subtitle = playlist.subtitle;
                                expander.imageUrl = playlist.imageUrl;
                                expander.options = playlist.options;
                                expanded = expander
                                        .addTracks(urls, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel from onStartCommand during build wins even when build returned a
                    // playlist, so nothing is stored or saved.
                    if (expander != null && expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expansion; the
                        // expanded one becomes current just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterwards) {
                            // Saving runs on the same worker thread right after the broadcast, so
                            // the status moves from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever playlist is current, which is null if nothing has been loaded,
                // giving ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
	}

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The loader field is reused as the writer; onDestroy relies on the SAVING status to avoid
        // cancelling it.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

	/**
	 * These helpers read the persisted status rather than a live instance, so they work from any
	 * context; the value persists across runs and can be left over from earlier work.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			// valueOf throws IllegalArgumentException for a string that is not a constant name; in
			// this class only setStatus writes the key, and it uses name().
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while earlier intents are still being processed. The cancel intent is still passed to
     * super, so it also reaches onHandleIntent, where it does nothing.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * Lets other classes build action names that match this service's constants.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
