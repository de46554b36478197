/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step writes a PlaylistStatus both to a field
 * and to private SharedPreferences, so static helpers such as isLoadingOrExpanding can read
 * progress from any component. A loaded or expanded playlist is kept in a static field;
 * ACTION_SAVE writes whatever that field holds, so a save only has something to write after a
 * successful load, expand or setCurrentPlaylist call. onStartCommand runs on the main thread
 * before an intent is queued, which lets ACTION_CANCEL mark the active loader or expander as
 * cancelled while the worker is still busy.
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

public class Shoutcastradio_1615202464_a7265af719_PlaylistManager extends IntentService {
	
	/** 
	 * an intent action to indicate that a "load" operation should be performed; 
	 * the extra EXTRA_FILENAME must be provided
	 */
    public static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.LOAD";

	/** 
	 * an intent action to indicate that the playlist should be expanded
	 */
    public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.EXPAND";

	/** 
	 * an intent action to indicate that the current playlist should be saved
	 * to the file named by EXTRA_FILENAME
	 */
    public static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.SAVE";

	/** 
	 * an intent action to indicate that the load, save or expansion operation should be cancelled
	 */
    public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.action.CANCEL";
    
    /**
     * Shared start of every broadcast action below; getPrefix exposes it so receivers can build
     * matching filters.
     */
    private static final String BROADCAST_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager.";
    
	/**
	 * Preferences file that holds only the persisted status under PREF_STATUS.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202464_a7265af719.PlaylistManager";
    
    public static final String PREF_STATUS = "STATUS";

	/**
	 * an intent broadcast indicating that the playlist has been loaded successfully;
	 * extra data includes EXTRA_FILENAME and EXTRA_PLAYLIST_ID
	 */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * an intent broadcast indicating that the playlist could not be loaded;
	 * extra data includes EXTRA_STATUS and EXTRA_FILENAME
	 */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * an intent broadcast indicating that the playlist has been saved; extra data includes EXTRA_FILENAME
	 */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * an intent broadcast indicating that the playlist has been expanded
	 */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * an intent broadcast indicating that a playlist operation failed or was cancelled; extra data includes EXTRA_STATUS
	 */
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";
    
    public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    
    /**
     * A long; zero or less turns off the age check in loadPlaylist, and a load intent without this
     * extra gets 86400000 (24 × 60 × 60 × 1000, one day).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four *_RES_ID extras name string-array resources that ACTION_EXPAND reads and hands to
     * addTracks together; each defaults to 0 when absent.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Added to every broadcast; it matches Intent.CATEGORY_DEFAULT.
     */
    public static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static, so it outlives each service instance and is shared with the static accessors below.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistBuilder expander;

	public Shoutcastradio_1615202464_a7265af719_PlaylistManager() {
		super("Shoutcastradio_1615202464_a7265af719_PlaylistManager");
	}
	
	/**
	 * A max age of 0 means a playlist loaded through this intent is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202464_a7265af719_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
    /**
     * Returns null whenever the file is missing, unreadable, too old, or the loader reports
     * cancellation or failure; the reason is left in status for the caller to broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	Playlist currentPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open so the age reflects when the request started, not how long
				// opening took.
				long before = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: maxAgeMillisecs 86400000 and a timestamp 90000000 ms before now
					// gives age 90000000, which is over the limit, so status becomes STALE and
					// null is returned.
					long age = before - loader.timestamp;
					// a positive maximum age rejects playlists that are too old or dated in the future
					if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						currentPlaylist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// The playlist is passed to AudioService here, before onHandleIntent
						// stores it or sends the loaded broadcast.
						AudioService.onPlaylistLoaded(currentPlaylist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return currentPlaylist;
    }

	
	/**
	 * Reads the persisted status, so it works from any component without a reference to the
	 * service; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
        	value = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return value;
    }
	
	public static String getPrefix() {
		return BROADCAST_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist current) {
		currentPlaylist = current;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise, or if the write throws,
	 * status ends as ERROR_SAVING and an error broadcast follows.
	 */
	private void savePlaylist(Playlist currentPlaylist, String filename) {
		boolean saved = false;
		if (currentPlaylist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Writing goes through a loader wrapped around the playlist, and it replaces the
			// loader field, so a later cancel reaches this loader.
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field first, since broadcastError and the not-loaded broadcast read it, then
	 * persists it for readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
    
    private void putStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
    	        edit.putString(key, status.name());
    	        // commit writes synchronously, so a readStatus call made after setStatus returns
    	        // already sees the new value.
    	        edit.commit();
    		}
    	}
    }
	
	/**
	 * Sends the status currently held in the field, so setStatus must be called before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus current = readStatus(contextWrapper); 
		return (current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus current = readStatus(contextWrapper); 
		return (current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while the status is SAVING.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Only one intent is handled at a time, in arrival order; a save queued after a load acts
		// on whatever playlist the load left in the static field.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Same one-day default as described at EXTRA_MAX_AGE_MILLISECS, used only when the
				// extra is absent.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if (cancelled || 
							(loader != null && loader.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(CATEGORY_DEFAULT);
							// Stored before sending, so a receiver calling getCurrentPlaylist
							// already gets the new playlist.
							setCurrentPlaylist(loadedPlaylist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// Reached for a stale, missing or unreadable file, or when the loader
						// stopped without throwing; EXTRA_STATUS carries which one, or LOADING if
						// status was not changed.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Status is set here and again inside savePlaylist when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist storedCurrentPlaylist = getCurrentPlaylist();
				Playlist newPlaylist = null;
				String playlistId = null;
				if (storedCurrentPlaylist != null) {
					playlistId = storedCurrentPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string rules out saving here; a null filename still sets
					// alsoSave, and savePlaylist then reports ERROR_SAVING.
					boolean alsoSave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived earlier stops the expansion before any resources are
					// read.
					if (cancelled) { 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, storedCurrentPlaylist.id);
						return;
					} else if (storedCurrentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder keeps the id and title of the current playlist, so the
							// expanded playlist replaces it under the same id.
							expander = new Playlist.PlaylistBuilder(storedCurrentPlaylist.id, storedCurrentPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = storedCurrentPlaylist.author;
								expander.artist = storedCurrentPlaylist.artist;
								expander.album = storedCurrentPlaylist.album;
								expander.genre = storedCurrentPlaylist.genre;
								// The new playlist comes from the tracks in the four resource
								// arrays plus the copied author, artist, album and genre.
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					} 
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(storedCurrentPlaylist);
						if (newPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers see the expanded
							// playlist.
							setCurrentPlaylist(newPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Runs after the expanded broadcast, so status moves from EXPANDED on to
						// SAVED or ERROR_SAVING.
						if (alsoSave) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist was loaded, so no playlist id can go in the error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing here; let onStartCommand do it
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread right away, while onHandleIntent may still be busy with an
		// earlier intent, so setting the flag and states here reaches work already running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued by the superclass; onHandleIntent then does nothing
		// for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
