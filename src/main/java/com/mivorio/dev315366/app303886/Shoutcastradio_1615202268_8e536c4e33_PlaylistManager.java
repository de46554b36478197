/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread and reports each outcome as a local broadcast. Every step records a status, both in a
 * volatile field and in private shared preferences, so static helpers such as readStatus and
 * isLoading can query it from other components without a service instance. A playlist that is
 * loaded or expanded is kept in a static field, which setLoadedPlaylist can also replace; later
 * expand and save requests read it from there. Cancel requests arrive through onStartCommand on
 * the main thread, and the worker sees them through volatile flags and the loader and expander
 * states.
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

public class Shoutcastradio_1615202268_8e536c4e33_PlaylistManager extends IntentService {
	/**
	 * ACTION_CANCEL is handled in onStartCommand before the intent is queued, so it can take
	 * effect while an earlier request is still running on the worker thread.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.action.SAVE";

	/**
	 * If EXTRA_MAX_AGE_MILLISECS is absent, onHandleIntent uses 86400000 ms (24 hours);
	 * createLoadIntent puts 0, which loadPlaylist treats as no age limit.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These actions are sent only through LocalBroadcastManager, so only receivers in this process
	 * get them, and each carries CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
	 * the worker thread; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader; // current playlist loader
	private volatile Playlist.PlaylistBuilder expander; // current playlist expander
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status; // current operation status
	/**
	 * Static, so the playlist outlives this service instance between requests and can be reached
	 * by the static accessors.
	 */
	private static Playlist loadedPlaylist; // reference to last/current playlist

	//----------------------------------------------------------------------------------------------
	// Prefix to identify this class
	//----------------------------------------------------------------------------------------------
	public static String getPrefix() {
		// The returned prefix ends with a dot; persistStatus and readStatus strip that last
		// character to get the preferences file name.
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202268_8e536c4e33.PlaylistManager.";
	}

	//----------------------------------------------------------------------------------------------
	// Create an intent for loading a playlist
	//----------------------------------------------------------------------------------------------
	static Intent createLoadIntent(final Context context, final String filename) {
		// A max age of 0 turns off the freshness check in loadPlaylist, so any readable file is
		// read whatever its timestamp.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202268_8e536c4e33_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * The status is written with a synchronous commit, so once this returns, readStatus in another
	 * component sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

	public Shoutcastradio_1615202268_8e536c4e33_PlaylistManager() {
		super("Shoutcastradio_1615202268_8e536c4e33_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is running the loader's state is left untouched; otherwise a pending or
		// running loader is marked cancelled. The expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued. Because super is still called, the
		// cancel intent is also queued and later reaches onHandleIntent, where it does nothing.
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
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename skips loading entirely and broadcasts an error carrying
				// the ERROR_LOADING status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after loadPlaylist returns and takes priority over
					// its result. A playlist that was read is then not broadcast, although
					// loadPlaylist may already have passed it to AudioService.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null result carries the status left by loadPlaylist, such as STALE or
						// NOT_FOUND, so receivers can tell why nothing was loaded.
						if (playlist == null) {
							final Intent successIntent = new Intent();
							successIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							successIntent.addCategory(Intent.CATEGORY_DEFAULT);
							successIntent.putExtra(EXTRA_STATUS, status.name());
							successIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(successIntent);
						} else {
							broadcastPlaylistLoaded(filename, playlist);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// The static field is read once into a local, so the whole expand step works on
				// the same playlist even if the field changes meanwhile.
				final Playlist existingPlaylist = loadedPlaylist;
				if (existingPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final Resources resources = getResources();
					final String playlistId = existingPlaylist.id;
					// The four resource ids name string arrays that are read and handed together
					// to addTracks.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename still passes this test,
					// and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this request ran ends the expansion before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.id);
						return;
					} else if (existingPlaylist != null && resources != null) {
						// The builder takes the existing playlist's id and name, and its details,
						// flags, options and extras are then copied onto it, so the new tracks are
						// added alongside those values.
						expander = new Playlist.PlaylistBuilder(existingPlaylist.id, existingPlaylist.name);
						if (expander != null) {
							final String[] fileEntries = resources.getStringArray(filesResId);
							final String[] titleEntries = resources.getStringArray(titlesResId);
							final String[] descriptionEntries = resources.getStringArray(descriptionsResId);
							final String[] trackTypeEntries = resources.getStringArray(trackTypesResId);

							expander.details = existingPlaylist.details;
							expander.flags = existingPlaylist.flags;
							expander.options = existingPlaylist.options;
							expander.extras = existingPlaylist.extras;

							playlist = expander.addTracks(fileEntries, titleEntries, descriptionEntries, trackTypeEntries).build();
						}
					}

					// A cancel from onStartCommand or onDestroy while addTracks or build was
					// running shows up here as a cancelled expander.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// AudioService is given existingPlaylist, the one read before expansion.
						// broadcastPlaylistExpanded then stores the expanded playlist in
						// loadedPlaylist, and the save writes the local expanded playlist.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(existingPlaylist);
						broadcastPlaylistExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename); // internally sets save status
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever loadedPlaylist holds at this moment; if it is null, savePlaylist
				// reports ERROR_SAVING.
				final Playlist existingPlaylist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(existingPlaylist, filename); // internally sets save status
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * The writing loader is stored in the shared field, and because the status is SAVING,
	 * onDestroy leaves it running.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so a file's age is measured from when the call
				// started. Example: with a max age of 86400000 and a timestamp 25 hours old,
				// millisecsOld is 90000000, so the file is STALE and is not read.
				final long nowMilliseconds = System.currentTimeMillis();
				loader.open(this, filename);

				// If playlist was loaded successfully and was not cancelled
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// If newer than max age
					final long millisecsOld = nowMilliseconds - loader.timestamp;
					// A negative age, meaning a timestamp in the future, also counts as STALE
					// unless the max age is 0 or less. If the loader was cancelled or failed, the
					// status stays LOADING and null is returned.
					if (maxAgeMilliseconds <= 0 || (millisecsOld >= 0 && millisecsOld <= maxAgeMilliseconds)) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it is caught first; a
				// missing file is reported as NOT_FOUND without a stack trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void persistStatus(final String key, final PlaylistStatus status) {
		// The preferences file name is the class prefix without its trailing dot, the same name
		// that readStatus uses.
		final SharedPreferences settings = getSharedPreferences(getPrefix().substring(0, getPrefix().length()-1), Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(getPrefix().substring(0, getPrefix().length()-1), Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				// Stored values come from persistStatus using name(), so valueOf turns them back
				// into constants; with no stored key, the result is UNKNOWN.
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here, and isSaving also counts it as saving, so during
		// expansion both isLoading and isSaving return true.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Notify others that the playlist was loaded
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		// A null playlist sends nothing. The static field is updated before sending, so receivers
		// that call getLoadedPlaylist get the new playlist.
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Notify others that the playlist was expanded
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Notify others that the playlist was saved
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Notify others that an error occurred
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// EXTRA_STATUS carries the status that the caller has just set, so receivers can tell
		// which stage failed or was cancelled; the filename and playlist id are added only when
		// they are not null.
		final Intent successIntent = new Intent();
		successIntent.setAction(BROADCAST_ERROR);
		successIntent.addCategory(Intent.CATEGORY_DEFAULT);
		successIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			successIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			successIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(successIntent);
	}

}
