/*
 * Loads a stored playlist from a file, expands the last loaded playlist with tracks read from
 * string-array resources, and saves a playlist to a file, reporting each outcome as a local
 * broadcast. Work runs one intent at a time on the IntentService worker thread in onHandleIntent,
 * while onStartCommand handles cancel intents on the main thread by flagging the current loader or
 * builder. Status is kept both in a volatile field and in private SharedPreferences, so the static
 * readStatus helpers can query it from other components. The last loaded or expanded playlist
 * lives in a static field that EXPAND and SAVE read, so they depend on an earlier successful LOAD
 * or EXPAND, or on setLastPlaylist.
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

public class Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = 
		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.";
	private static final String PREFS_NAME =
		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Broadcast actions.
	 */
	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

	/**
	 * Extra data.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	private static final String KEY_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening. It applies only
	 * when a load intent has no max-age extra; createLoadIntent passes 0, which turns the age
	 * check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 hrs

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile;
	 * nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Keep reference to the last loaded/expanded playlist.
	 */
	private static Playlist lastPlaylist;

	/**
	 * Returns the most recently loaded or expanded playlist.
	 * @return the most recent playlist
	 */
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	/**
	 * Save a playlist as the most recently loaded or expanded playlist.
	 * @param playlist The playlist to save
	 */
	static void setLastPlaylist(final Playlist playlist) {
		Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.lastPlaylist = playlist;
	}

	/**
	 * Creates an IntentService.
	 */
	public Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager() {
		super(Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException for
	 * a string that is not a PlaylistStatus name; saveStatus only ever writes name().
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String key = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(key);
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading, and also as saving in isSaving, because an expansion can end
	 * with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}	
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Setup a local broadcast manager
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued. A cancel handled only in onHandleIntent
	 * would wait behind the running work, so cancellation happens here. The cancel intent is still
	 * passed to super and queued, where onHandleIntent just returns.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					expander.cancel();
				}
				stopSelf();
			}	    
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		
		Playlist.PlaylistLoader loader = this.loader;
		// A loader left in place while SAVING is a writer, so it is not cancelled and a write in
		// progress can finish; the expander is cancelled in every state.
		if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		Playlist.PlaylistBuilder expander = this.expander;
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist newPlaylist;
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A missing or empty filename gives ERROR_LOADING. When the filename is null,
				// broadcastError leaves out the filename extra.
				if (filename == null || ("").equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				// Any cancel flag, including one on a builder left from an earlier EXPAND on this
				// instance, turns the result into CANCELLED_LOADING, even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && (expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (newPlaylist != null) {
					if (newPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setLastPlaylist(newPlaylist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// EXTRA_STATUS says why nothing loaded, using the status loadPlaylist left
					// behind, for example STALE or NOT_FOUND.
					Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Get the most recently loaded or expanded playlist
				Playlist previousPlaylist = getLastPlaylist();
				if (previousPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String previousPlaylistId = previousPlaylist.id;
				// The resource IDs default to 0. Callers must supply all four, because
				// Resources.getStringArray throws NotFoundException for an ID that does not exist.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename passes this test, but
				// savePlaylist then rejects it and broadcasts ERROR_SAVING.
				boolean saveAfterExpanding = (! ("").equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				newPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, previousPlaylist.id);
					return;
				} else if (previousPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// The builder goes into the field before addTracks runs, so a cancel in
						// onStartCommand can reach it during the build.
						expander = new Playlist.PlaylistBuilder(previousPlaylist.id, previousPlaylist.name);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							Playlist.PlaylistBuilder pB = expander;
							// The builder takes the previous playlist's id and name, and these
							// lines copy its metadata, so the expanded playlist stands in for the
							// previous one under the same id.
							pB.description = previousPlaylist.description;
							pB.imageUrl = previousPlaylist.imageUrl;
							pB.author = previousPlaylist.author;
							pB.link = previousPlaylist.link;
							newPlaylist = pB.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, previousPlaylistId);
					return;
				}
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the previous playlist here, not the expanded one.
					AudioService.onPlaylistExpanded(previousPlaylist);
					if (newPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes the last playlist before any save, so a
						// later SAVE writes the expanded version.
						setLastPlaylist(newPlaylist);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, previousPlaylistId);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getLastPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				return;
			}
	    }
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. The loader field is replaced with a writer, and the SAVING status is what stops
	 * onDestroy from cancelling it. Success sets SAVED and broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist newPlaylist, final String filename) {
		if (newPlaylist != null && filename != null && ! ("").equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(newPlaylist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast that a playlist was saved internally
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns null when the stored file is cancelled, failed, stale, missing or unreadable, and
	 * leaves the reason in status. A cancelled or failed open keeps LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Try to load the stored playlist
				final long start = System.currentTimeMillis();
				loader.open(this, filename);
				if (! (loader.isCancelled() || loader.hasFailed())) {
					final long fileAgeMillisecs = start - loader.timestamp;
					// Example: with a max age of 86,400,000 ms and a file stamped 90,000,000 ms
					// before start, the age exceeds the limit and the file is STALE. A timestamp
					// later than start gives a negative age, which is also stale. A max age of 0
					// or less skips the check.
					if (maxAgeMillisecs > 0
						&& (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
						// Stale playlist
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					// The stored playlist was loaded successfully
					// - reuse it
					loadedPlaylist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// Give the playlist information to the audio service
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			} catch (FileNotFoundException e) {
				// No stored playlist found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// The stored playlist could not be read
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Sends the current status field, so callers set the status before calling this. The filename
	 * and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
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
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * A max age of 0 disables the staleness check, so any stored copy is reused whatever its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Broadcast actions begin with this prefix followed by "broadcast.", so receivers can build
	 * matching filters from it.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
