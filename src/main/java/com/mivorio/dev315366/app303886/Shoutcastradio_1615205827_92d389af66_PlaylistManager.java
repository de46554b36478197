/*
 * Runs playlist work on a background queue: loading a saved playlist from a file, expanding the
 * current playlist with tracks from string-array resources, and saving it back to a file. Each
 * request arrives as an Intent. onStartCommand handles a cancel request at once and passes every
 * intent on to the queue, where onHandleIntent deals with them one at a time. Progress is written
 * to a status field and also to SharedPreferences, so other components can query it through the
 * static helpers. Results go out as local broadcasts, and the playlist that was last loaded or
 * expanded is kept in a static field that EXPAND and SAVE both read.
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

public class Shoutcastradio_1615205827_92d389af66_PlaylistManager extends IntentService {

	/**
	 * Holds the same value as the persisted status. It is volatile because onDestroy and
	 * broadcastError may read it on a different thread from the worker that sets it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance. It is set after a successful load or
	 * expansion and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written by the worker thread but cancelled from the main thread in onStartCommand and
	 * onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	
	/**
	 * Set only by a cancel request in onStartCommand and checked by the worker; nothing in this
	 * class sets it back to false.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";
	/**
	 * The action prefix without its trailing dot, used as the name of the preferences file that
	 * holds the status.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	private static final String STATUS_KEY = "STATUS";

	/*
	 * Intent actions, extras and broadcasts
	 */

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; 
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; 
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; 
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; 
	
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; 
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; 
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; 
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; 
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; 

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; 
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; 
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; 
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; 

	public Shoutcastradio_1615205827_92d389af66_PlaylistManager() {
		super("Shoutcastradio_1615205827_92d389af66_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is. Without this extra,
	 * onHandleIntent would apply its 24-hour default.
	 */
	static Intent createLoadIntent(final Context context,
			final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205827_92d389af66_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);	
		return intent;
	}
	
	/**
	 * Returns null when the loader was cancelled or failed, when the file is stale, or when it is
	 * missing. In the cancelled or failed case the status is left unchanged, so the caller's
	 * LOADING stays in place.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: a file stamped 1000 ms ago with maxAge 86400000 has age 1000 and is
					// read. A timestamp in the future gives a negative age, which is rejected
					// whenever maxAge is greater than 0.
					long playlistAge = currentTimeMillis - loader.timestamp;
					// Only accept the playlist if the caller doesn't care about its age, or if
					// it hasn't expired.
					if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// stale playlist			
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the last persisted status, so the answer reflects what was last recorded rather than
	 * whether the service is running now. Returns UNKNOWN when no status has been stored; a stored
	 * name that is not a PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			String statusValue = prefs.getString(STATUS_KEY,
					status.name());
			status = PlaylistStatus.valueOf(statusValue);
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1615205827_92d389af66_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Any error, whether a missing argument or an IOException from write, ends in ERROR_SAVING
	 * plus an error broadcast. When filename is null, the broadcast carries no filename extra.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean error = false;
		if (playlist == null || filename == null || "".equals(filename)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Uses commit rather than apply, so the status is on disk before the method returns and the
	 * static status helpers see it straight away.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(STATUS_KEY, newStatus);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void writeStatus(final String key, final PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra is taken from the field, so callers must call setStatus before this method
	 * to report the right state.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this instance, so the service has to be created before any
		// intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader that is saving is left alone; otherwise a running or pending loader is cancelled by
	 * setting its state directly, and an active expander is cancelled too.
	 */
	@Override
	public void onDestroy() {
        // don't stop the loader while we're saving, as we want to finish
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        if (expander != null && (expander.isRunning() || expander.isPending())) {
        	expander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = null;
				long maxAge = 86400000L; // 24 hours
				// The 24-hour default applies only when the intent carries no max-age extra.
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a loaded playlist is thrown
					// away if a cancel arrived during the load.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						final Intent bcIntent = new Intent();
						bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// set the current playlist so it can be expanded
						currentPlaylist = playlist;
						bcIntent.putExtra(EXTRA_FILENAME, filename);
						bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(bcIntent);
					} else {
						final Intent bcIntent = new Intent();
						bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the loader failed.
						bcIntent.putExtra(EXTRA_STATUS, status.name());
						bcIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(bcIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Takes a local copy so that the rest of the expansion works on one playlist even
				// if the static field changes.
				Playlist expandingPlaylist = currentPlaylist;
				boolean error = false;
				final String sourcePlaylistId;
				if (expandingPlaylist != null) {
					sourcePlaylistId = expandingPlaylist.id;
					// All four ids must name string-array resources. A missing extra gives 0, and
					// getStringArray then throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test; savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandingPlaylist.id);
						return;
					} else if (expandingPlaylist == null) {
						error = true;
					} else {
						final Resources resources = getResources();
						if (resources == null) {
							error = true;
						} else {
							// The new playlist keeps the source playlist's id and title, and the
							// lines below copy its remaining metadata.
							expander = new Playlist.PlaylistBuilder(expandingPlaylist.id, expandingPlaylist.title);
							if (expander == null) {
								error = true;
							} else {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
	
								Playlist.PlaylistBuilder builder = expander;
								builder.creator = expandingPlaylist.creator;
								builder.image = expandingPlaylist.image;
								builder.annotation = expandingPlaylist.annotation;
								builder.info = expandingPlaylist.info;
								playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// signal ALL listeners that this is cancelled, not just the caller
						broadcastError(null, sourcePlaylistId);
					} else if (error || playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// signal ALL listeners that there's been an error, not just the caller
						broadcastError(null, sourcePlaylistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the source playlist, while listeners and
						// currentPlaylist receive the newly built one.
						AudioService.onPlaylistExpanded(expandingPlaylist);
						if (playlist != null) {
							final Intent bcIntent = new Intent();
							bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// set the current playlist
							currentPlaylist = playlist;
							bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(bcIntent);
						}
						if (saveAfter) {
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// signal ALL listeners that there's been an error, not just the caller
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whichever playlist was last loaded or expanded; if there is none,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// already handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation for any
				// loader or expander that is still pending.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
