/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step writes a status name to
 * SharedPreferences, so the static is* helpers can report progress from any component without a
 * reference to the service. Load and expand replace the static currentPlaylist. Expand and save
 * read it, so they depend on an earlier load or setCurrentPlaylist. Cancel requests are caught in
 * onStartCommand on the main thread, which sets flags that the worker checks after loading or
 * building.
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

public class Shoutcastradio_1615202198_71b721804d_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so the playlist outlives any single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread, and both touch these fields.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by ACTION_CANCEL; once set, every later load or expand handled by this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	// Actions
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.CANCEL";

	// Broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.ERROR";

	// Intent extras.
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

	public Shoutcastradio_1615202198_71b721804d_PlaylistManager() {
		// The name is given to IntentService for its worker thread.
		super("Shoutcastradio_1615202198_71b721804d_PlaylistManager");
	}

	/**
	 * Creates an Intent for loading the playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1615202198_71b721804d_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, so this intent loads the
		// file however old it is.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/*
	 * Loads the playlist. If the playlist file is older than the specified
	 * maximum age, the file is not loaded and the method returns null. Returns
	 * the playlist, or null if the file was not found or was too old.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistLoader = new PlaylistLoader();
		if (playlistLoader == null) {
			return playlist;
		}

		try {
			// The time is taken before opening the file, so age is measured from the moment the
			// load began.
			long now = System.currentTimeMillis();
			playlistLoader.open(this, filename);
			// Both early returns leave status unchanged; onHandleIntent then sees the cancelled
			// loader, or on failure sends NOT_LOADED carrying the LOADING status it set.
			if (playlistLoader.isCancelled()) {
				return playlist;
			} else if (playlistLoader.hasFailed()) {
				return playlist;
			}
			// Negative if the file's timestamp is later than now.
			long age = now - playlistLoader.lastModified;

			// Check age.
			if (0 < maxAgeMillis) {
				// With maxAgeMillis 86400000, a file modified two hours ago (age 7200000) is read,
				// while one modified 25 hours ago (age 90000000) is STALE; a negative age also
				// counts as stale.
				if (0 <= age && age <= maxAgeMillis) {
					// Within maximum age.
				} else {
					// Too old.
					playlist = null;
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
			}

			// Reached only after the age check passes, so a stale file is never parsed.
			playlist = playlistLoader.read(this);
			setStatus(PlaylistStatus.FRESH);

			// AudioService hears of the playlist before onHandleIntent broadcasts it or sets
			// currentPlaylist.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException fnfe) {
			// File not found.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			// Other error reading playlist file.
			ioe.printStackTrace();
			// FileNotFoundException is caught first, so this branch covers every other read error.
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}


	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String name = "STATUS";
		SharedPreferences prefs = cw.getSharedPreferences(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(name)) {
				status = PlaylistStatus.valueOf(prefs.getString(name,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPreferencesName() {
		return "com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615202198_71b721804d.PlaylistManager.";
	}


	/**
	 * Lets other components supply the playlist that EXPAND and SAVE work on without loading a
	 * file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/*
	 * Saves the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Check input.
		if (playlist == null || filename == null || "".equals(filename)) {
			// Status is set before broadcasting because broadcastError reads the status field into
			// the intent.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// With SAVING set, onDestroy leaves the loader alone so the write can finish.
		setStatus(PlaylistStatus.SAVING);
		// The loader is reused as the writer by wrapping the playlist to save.
		playlistLoader = new PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}

		try {
			playlistLoader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ioe) {
			// Other error writing playlist file.
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory field for broadcasts and the persisted copy for the static queries in
	 * step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

	/*
	 * Sends a broadcast PLAYLIST_SAVED intent with the filename.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void persistStatus(String keyName, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(keyName, status.name());
				// commit writes synchronously on the worker thread, so a status is visible to
				// readStatus before the next broadcast goes out.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was last set, which is why callers call setStatus first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * These queries read the persisted status, so they reflect the last step reached even after
	 * the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		// The broadcaster is created here, and every broadcast method relies on it.
		super.onCreate();

		// Init broadcaster.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel any pending loading/saving/expanding.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null
					&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Returns without changing status.
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// When the extra is absent the limit is one day (86400000 ms); createLoadIntent always
			// passes 0 instead.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);
			// A null or empty filename fails before any file is opened.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Load the playlist file.
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// If the load was cancelled, there may be a playlist in memory,
			// but broadcast loading was cancelled instead.
			if (cancelled
					|| (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander
							.isCancelled())) {
				// Checked after loadPlaylist returns, so a playlist read successfully is still
				// dropped if cancel arrived meanwhile.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// If loaded, broadcast it.
			if (playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on a successful, uncancelled load.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else {
				// Failed.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			Playlist playlist = null;
			setStatus(PlaylistStatus.EXPANDING);

			// Expand the current playlist.
			Playlist template = currentPlaylist;
			// Expanding needs a playlist already in currentPlaylist.
			if (template == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// Get parameters.
			String currentPlaylistId = template.id;
			// A missing resource id extra gives 0, which getStringArray rejects by throwing
			// Resources.NotFoundException.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
					0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving; a null filename does not, and savePlaylist then
			// reports ERROR_SAVING.
			boolean saveAfterExpanding = ("".equals(filename) ? false : intent
					.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

			// If the expand was cancelled, broadcast that and skip expanding.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, template.id);
				return;
			} else if (template != null) {
				// Expand.
				Resources res = this.getResources();
				if (res != null) {
					// The builder takes the template's id and title; its playback flags are copied
					// just below.
					playlistExpander = new PlaylistBuilder(
							template.id, template.title);
					if (playlistExpander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res
								.getStringArray(descriptionsResId);
						String[] trackTypes = res
								.getStringArray(trackTypesResId);
						playlistExpander.autoPlay = template.autoPlay;
						playlistExpander.shuffle = template.shuffle;
						playlistExpander.repeat = template.repeat;
						playlistExpander.continuous = template.continuous;
						// The four arrays are handed over together as track data, and build
						// produces the expanded playlist.
						playlist = playlistExpander.addTracks(files, titles,
								descriptions, trackTypes).build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}

			// If the expand was cancelled, broadcast that instead.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				// Covers a cancel that arrived while the tracks were being built.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylistId);
				return;
			}

			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService is given the template, not the expanded playlist, and is called
				// before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(template);

				if (playlist != null) {
					// Broadcast the expanded playlist.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replacing currentPlaylist here means a later SAVE writes the expanded
					// version.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}

				// See if we need to save.
				if (saveAfterExpanding) {
					// Runs on the same worker thread after the broadcast, so status moves from
					// EXPANDED through SAVING to SAVED or ERROR_SAVING.
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, currentPlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again when its inputs are valid; with invalid inputs it
			// changes it to ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			// Save the current playlist.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Save.
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Do nothing.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel any pending actions.
		if (intent != null) {
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while the worker is still busy.
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service runs onDestroy, which cancels the loader and expander again
				// if they are pending or running.
				stopSelf();
			}
		}
		// The cancel intent is still passed to IntentService, which queues it like any other; in
		// onHandleIntent it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
