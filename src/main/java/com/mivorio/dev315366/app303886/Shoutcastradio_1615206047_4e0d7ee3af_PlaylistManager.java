/*
 * Runs playlist work as an Android IntentService: loading a playlist file, expanding the current
 * playlist with tracks from string-array resources, and saving it, each requested by an Intent
 * action and handled one at a time on the service's worker thread. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static helpers can
 * report progress without a service instance. Results go out as local broadcasts carrying the
 * filename, playlist id or status name. The current playlist lives in a static field, so expanding
 * or saving needs a prior load or setCurrentPlaylist call.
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

public class Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager extends IntentService {
	/**
	 * In the shown code this preferences file holds only the value under STATUS_KEY.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager";
	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String STATUS_KEY = "STATUS";
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

	/**
	 * Static, so it outlives any one service instance and is shared with callers; it stays null
	 * until a load, an expand or setCurrentPlaylist sets it.
	 */
	private static Playlist _playlist = null;

	private LocalBroadcastManager broadcaster;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread. Nothing here resets cancelled once it is set.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile boolean cancelled;

	public Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager() {
		super("Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is read.
	 * Without this extra, onHandleIntent would fall back to 86,400,000 ms (24 h).
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, playlistFilename);
		long maxAge = 0;
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return load;
	}

	static Playlist getCurrentPlaylist() {
		return _playlist;
	}

	static void setCurrentPlaylist(Playlist value) {
		_playlist = value;
	}

	/**
	 * EXPANDING counts as loading here, while isBusy counts SAVING and EXPANDING but not LOADING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. Enum.valueOf throws IllegalArgumentException
	 * if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY))
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	/**
	 * The field feeds this instance's broadcasts; the stored copy serves the static readers.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader is doing the write, so it is left to run. Otherwise a pending
		// or running loader is marked cancelled, and any pending or running builder is cancelled
		// either way.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning()))
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Set before validation, so an empty filename ends in ERROR_LOADING rather than
			// leaving an older status in place.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist playlist = loadPlaylist(filename, maxAge);
			// Any cancellation wins: even a playlist that was read is dropped and
			// CANCELLED_LOADING is sent. A null result sends the not-loaded broadcast, whose
			// status can be NOT_FOUND, STALE or ERROR_LOADING. It stays LOADING when the loader
			// failed without throwing.
			if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist == null)
				broadcastPlaylistNotLoaded(filename);
			else
				broadcastPlaylistLoaded(playlist, filename);

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the current playlist, so a load or setCurrentPlaylist must come
			// first.
			final Playlist incomplete = getCurrentPlaylist();
			if (incomplete == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = incomplete.id;
			Playlist playlist = null;
			// These four array resource ids go together to addTracks. A missing extra reads as 0.
			final int resourceFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int resourceTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int resourceDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int resourceTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename still reads the flag, and
			// savePlaylist then stops with ERROR_SAVING.
			final boolean saveAfterExpanding = ("".equals(filename)
					? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, incomplete.id);
				return;
			} else if (incomplete != null) {
				final Resources resources = getResources();
				if (resources != null) {
					// The builder is kept in a field so onStartCommand or onDestroy can cancel it
					// while addTracks runs on this thread.
					expander = new Playlist.PlaylistBuilder(incomplete.id, incomplete.name);
					expander.description = incomplete.description;
					expander.author = incomplete.author;
					expander.artwork = incomplete.artwork;
					expander.category = incomplete.category;
					playlist = expander.addTracks(resources.getStringArray(resourceFilesId), resources.getStringArray(resourceTitlesId), resources.getStringArray(resourceDescriptionsId), resources.getStringArray(resourceTrackTypesId)).build();
				}
			}
			// Checked after the build because a cancel can arrive from the main thread during it.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the incomplete playlist, while broadcastPlaylistExpanded makes
				// the built one current.
				AudioService.onPlaylistExpanded(incomplete);
				broadcastPlaylistExpanded(playlist);
				// The save runs after the expanded broadcast, so receivers get EXPANDED before
				// SAVED or a save error.
				if (saveAfterExpanding)
					savePlaylist(playlist, filename);
			}

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is current. A null playlist or filename gives ERROR_SAVING.
			final Playlist playlist = getCurrentPlaylist();
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);

		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so cancellation
		// reaches work already in progress. The cancel intent is still passed to super and queued,
		// where onHandleIntent does nothing with it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileTask != null)
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Order matters: open first, then check for cancellation or failure, then check the age, and
	 * only then read the contents.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		fileTask = new Playlist.PlaylistLoader();
		if (fileTask == null)
			return null;
		Playlist playlist = null;
		try {
			// Taking the time before open keeps the open's own duration out of the age.
			final long now = System.currentTimeMillis();
			fileTask.open(this, filename);
			if (fileTask.isCancelled() || fileTask.hasFailed()) {
				return null;
			}
			long age = now - fileTask.timestamp;
			// Example: maxAge 60,000 and a timestamp 100,000 ms old give age 100,000 > 60,000, so
			// the status is STALE and null is returned. A timestamp in the future gives a negative
			// age and is also stale.
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = fileTask.read(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears about a load only after a successful read.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * This replaces fileTask with a loader wrapping the playlist. The SAVING status set first
	 * keeps onDestroy from cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		fileTask = new Playlist.PlaylistLoader(playlist);
		if (fileTask == null)
			return;
		try {
			fileTask.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The status name tells receivers which step failed. The filename and playlist id are added
	 * only when not null.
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
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set just before sending, so receivers calling getCurrentPlaylist see the new
			// playlist.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Carries the status so receivers can tell NOT_FOUND from STALE or a load error.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes to storage before returning, which is acceptable here because callers run on
	 * the worker thread.
	 */
	private void saveStatus(String tag, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(tag, value.name());
				editor.commit();
			}
		}
	}
}
