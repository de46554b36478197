/*
 * Runs playlist jobs on the IntentService worker thread, one at a time: it loads a stored playlist
 * from a file, expands the current playlist with tracks from string-array resources, and writes a
 * playlist back to a file. Each step records a PlaylistStatus in private shared preferences, so
 * the static query helpers can read progress from any component, and each result goes out as a
 * local broadcast. The loaded or expanded playlist lives in a static field that the expand and
 * save actions read, so either action needs a prior load or a setCurrentPlaylist call. Cancel
 * intents are handled in onStartCommand, and the handlers check the flags it sets.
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

public class Shoutcastradio_1615205944_3f90a36632_PlaylistManager extends IntentService {

	// Intent actions
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.CANCEL";

	// Intent extras
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Intent Broadcasts
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.ERROR";

	private static final String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
	 * broadcast report it as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The running loader and builder are kept in fields so that onStartCommand and onDestroy, on
	 * the main thread, can cancel the job the worker thread is running; volatile makes those
	 * cross-thread writes visible.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Nothing in this class clears this flag, so once set it holds for the rest of this instance's
	 * life.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	/**
	 * Static so the playlist survives this service being destroyed once its queue is empty, and is
	 * shared with later instances.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1615205944_3f90a36632_PlaylistManager() {
		super("Shoutcastradio_1615205944_3f90a36632_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; a load intent that lacks this
	 * extra gets the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205944_3f90a36632_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns null after a cancelled or failed open, a stale file, a missing file or a read error.
	 * In the first case the status stays as the caller left it (LOADING).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		this.playlistFile = new Playlist.PlaylistLoader();
		if (this.playlistFile == null) {
			return null;
		}

		PlaylistStatus state = PlaylistStatus.UNKNOWN;

		try {
			long now = System.currentTimeMillis();
			this.playlistFile.open(this, filename);
			if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
				return null;
			}

			// Example: with maxAgeMillisecs 86400000 and a timestamp taken 90000000 ms ago, age
			// exceeds the limit and the result is STALE. A timestamp in the future gives a
			// negative age, which also counts as stale.
			long age = (now - this.playlistFile.timestamp); // age of the stored playlist in ms
			if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = this.playlistFile.read(this);
			// FRESH is stored before AudioService is told, so anything it queries already sees the
			// new status.
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			state = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			state = PlaylistStatus.ERROR_LOADING;
		}
		// On success or STALE the local state is still UNKNOWN, so the status already written is
		// kept.
		if (state != PlaylistStatus.UNKNOWN) {
			setStatus(state);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if
	 * the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

		public static String getPrefix() {
			return PREFIX + ".";
		}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty input is rejected before SAVING is recorded. On an IOException, control falls
	 * past the try to the error status and error broadcast.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		this.playlistFile = new Playlist.PlaylistLoader(playlist);
		if (this.playlistFile == null) {
			return;
		}

		try {
			this.playlistFile.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes the preferences synchronously, so the static query helpers see the new status
	 * as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends whatever status is current, so callers set the error or cancel status before calling
	 * this.
	 */
	private void broadcastError(final String filename, String playlistId) {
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

		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, so both checks are true
	 * during an expand.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs before any intent is handled, so the broadcaster is ready for every
		// handler.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// cancel any file loading or writing
		if (status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isPending() || this.playlistFile.isRunning())) {
			this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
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
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Without the extra, a stored playlist older than 86400000 ms (one day) is treated
				// as stale.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after the load returns: the instance flag, a loader that
				// onStartCommand marked cancelled, or a builder cancelled during an earlier
				// expand.
				if (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// The status sent here tells receivers why nothing loaded: STALE, NOT_FOUND,
				// ERROR_LOADING, or LOADING when the open was cancelled or failed.
				if (playlist == null) {
					Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(i);

				} else {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);

						// The static playlist is replaced before the broadcast, so receivers
						// calling getCurrentPlaylist get the new one.
						currentPlaylist = playlist;

						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(i);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist inputPlaylist = currentPlaylist;
				if (inputPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String pid = inputPlaylist.id;

				// getStringArray throws Resources.NotFoundException for an id that does not exist,
				// such as the default 0, so callers supply all four array ids.
				int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean save = false; // save the playlist after expanding it?
				// The save flag is read only when the filename is not empty. A null filename still
				// passes this test, and savePlaylist then records ERROR_SAVING.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Playlist expandedPlaylist = null;
				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				} else if (inputPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The builder takes the input playlist's id and name, and then its folder
						// and album fields, so the expanded playlist keeps them.
						this.expander = new Playlist.PlaylistBuilder(inputPlaylist.id, inputPlaylist.name);
						if (this.expander != null) {
							String[] files = resources.getStringArray(filesArrayResId);
							String[] titles = resources.getStringArray(titlesArrayResId);
							String[] descriptions = resources.getStringArray(descriptionsArrayResId);
							String[] trackTypes = resources.getStringArray(trackTypesArrayResId);

							this.expander.folderName = inputPlaylist.folderName;
							this.expander.albumName = inputPlaylist.albumName;
							this.expander.albumArtist = inputPlaylist.albumArtist;
							this.expander.albumArtUri = inputPlaylist.albumArtUri;
							expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// The builder can be cancelled from the main thread while tracks are being added,
				// so this check comes after build.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, pid);
					return;
				}

				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService gets the input playlist, before the static field is replaced
					// with the expanded one.
					AudioService.onPlaylistExpanded(inputPlaylist);

					if (expandedPlaylist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = expandedPlaylist;

						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(i);
					}

					// Saving runs after the expanded broadcast, so the status moves from EXPANDED
					// to SAVING and then to SAVED or ERROR_SAVING.
					if (save) {
						savePlaylist(expandedPlaylist, filename);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, pid);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current, and savePlaylist reports an error when none
				// is set.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a job
		// already running on the worker thread instead of waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.playlistFile != null) {
					// The loader's state is set directly, and the loader and handlers read it
					// through isCancelled.
					this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
