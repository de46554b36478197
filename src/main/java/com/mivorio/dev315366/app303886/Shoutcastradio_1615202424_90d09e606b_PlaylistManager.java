/*
 * Runs playlist loading, saving and expansion on the IntentService worker thread, chosen by the
 * action of each queued intent, and reports each outcome through local broadcasts. Every step
 * records a PlaylistStatus both in a field and in shared preferences, so the static readStatus,
 * isLoading, isBusy and isExpanding helpers can query progress from any context. The static
 * current playlist links the actions: a successful load or expansion replaces it, and save and
 * expand read from it. A cancel intent is handled in onStartCommand on the main thread, so it can
 * flag the running loader or expander before earlier queued intents finish.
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

public class Shoutcastradio_1615202424_90d09e606b_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread assigns these in onHandleIntent while onStartCommand and
	 * onDestroy read them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a cancel intent; onHandleIntent checks it after a load finishes and before an
	 * expansion starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value setStatus persisted; error and not-loaded broadcasts carry its name
	 * so receivers can tell which step failed.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Source for the save and expand actions, replaced by broadcastLoaded and broadcastExpanded,
	 * so it is shared across service instances.
	 */
	private static Playlist currentPlaylist;

	/**
	 * An IntentService must always have a constructor that calls the super
	 * constructor. The string supplied to the super constructor is used to give
	 * a name to the IntentService's background thread.
	 */
	public Shoutcastradio_1615202424_90d09e606b_PlaylistManager() {
		super("Shoutcastradio_1615202424_90d09e606b_PlaylistManager");
	}

	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202424_90d09e606b.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202424_90d09e606b.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202424_90d09e606b.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202424_90d09e606b.PlaylistManager.action.EXPAND";
	private static final String PREFS_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202424_90d09e606b.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager";

	public static final String ACTION_PLAYLIST_LOADED = PREFS_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = PREFS_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = PREFS_PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = PREFS_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = PREFS_PREFIX + ".broadcast.ERROR";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	public static final String STATUS_PREF_KEY = "STATUS";

	/**
	 * 24 hours (24 × 60 × 60 × 1000); used only when a load intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

	/**
	 * Creates an intent for action ACTION_LOAD with the given parameters. A
	 * maximum age of 0 lets the playlist be loaded regardless of its age.
	 *
	 * @param context
	 *            The context in which this action will be performed.
	 * @param filename
	 *            The filename of the playlist to load.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202424_90d09e606b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Must be a long, because onHandleIntent reads it with getLongExtra; an int extra would
		// not match and the 24-hour default would apply instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a handle to the broadcast manager
		this.broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	/**
	 * Reads the last stored status from the shared preferences.
	 *
	 * @return the status
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_PREFIX,
																MODE_PRIVATE);
		if (null != prefs && prefs.contains(STATUS_PREF_KEY)) {
			String statusName = prefs.getString(STATUS_PREF_KEY,
												PlaylistStatus.UNKNOWN.name());
			// The stored text is mapped back with valueOf, so it must be a name written by
			// writeStatus; an absent key leaves UNKNOWN.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * @return The name prefix used by the PlayList Manager, ending with a dot
	 */
	public static String getPreferencesPrefix() {
		// The trailing dot lets callers append their own key names to the prefix.
		return PREFS_PREFIX + ".";
	}

	/**
	 * @param playlist
	 *            the currentPlaylist to set
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1615202424_90d09e606b_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Opens the file to learn its timestamp and reads the tracks only if the file is young enough.
	 * With maxAgeMillis 86400000, a file written 2 hours ago (diff 7200000) is read and marked
	 * FRESH; one 25 hours old, or with a timestamp in the future, gives STALE and null. A
	 * cancelled or failed open returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (null == this.loader) {
			return playlist;
		}
		try {
			// Captured before opening, so the age is measured from when loading began, not after
			// the file is read.
			long timeNowMillis = System.currentTimeMillis();
			this.loader.open(this, filename);

			if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
				long diff = timeNowMillis - this.loader._playlistTimestamp;
				if (maxAgeMillis <= 0 || (diff >= 0 && diff <= maxAgeMillis)) {
					playlist = this.loader.read(this);
					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist play_list, String filename) {
		// A null playlist or a null or empty filename ends with ERROR_SAVING and an error
		// broadcast, and nothing is written.
		if ((play_list == null) || (filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING must be set before the write, because onDestroy leaves the loader running while
		// this status is set.
		setStatus(PlaylistStatus.SAVING);

		this.loader = new Playlist.PlaylistLoader(play_list);

		if (null == this.loader) {
			return;
		}

		try {
			this.loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * @param status
	 *            the status to set
	 */
	private void setStatus(PlaylistStatus status) {
		// Field and preference are updated together so that broadcast receivers and the static
		// status helpers see the same value.
		this.status = status;
		writeStatus(STATUS_PREF_KEY, status);
	}

	/**
	 * @param filename
	 *            the filename the playlist was saved as
	 */
	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Stores the given status under the given key.
	 *
	 * @param key
	 * @param status
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_PREFIX,
														MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows it is sent.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status as an error.
	 *
	 * @param filename
	 *            optional filename to include
	 * @param playlistId
	 *            optional playlist id to include
	 */
	private void broadcastError(String filename, String playlistId) {
		// Create a new Intent object
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (null != filename)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		if (null != playlistId) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(localIntent);
	}

	@Override
	public void onDestroy() {
		// A running load is marked cancelled when the service is destroyed, but not while saving,
		// so a write in progress is allowed to complete.
		if ((this.status != PlaylistStatus.SAVING) && (null != this.loader)
			&& (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((null != this.expander) && (this.expander.isPending() || this.expander.isRunning())) {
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Missing max age falls back to 24 hours; newLoadIntent sends 0, which disables
				// the age check.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
																DEFAULT_MAX_AGE_MILLISECS);

				if ((null == filename) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist play_list = loadPlaylist(filename, maxAgeMillis);

				// Checked even when a playlist came back, so a cancelled load reports
				// CANCELLED_LOADING and does not replace the current playlist.
				if (this.cancelled
					|| ((null != this.loader) && this.loader.isCancelled())
					|| ((null != this.expander) && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Null covers stale, missing, unreadable, failed or cancelled-open files; the
				// broadcast's status extra tells them apart.
				if (play_list == null) {
					broadcastNotLoaded(filename);
					return;
				}

				// This will normally resolve to true. It is only here
				// so that we are defensive about possible changes in the
				// above logic
				if (play_list != null) {
					broadcastLoaded(filename, play_list);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves the static current playlist, so a load, expansion or setCurrentPlaylist
				// must have provided one first.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing because all the work for this has already been
				// done in onStartCommand above
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist play_list = currentPlaylist;
				if (null == play_list) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expanded_play_list = null;
				String playlist_id = (null != play_list) ? play_list.id : null;
				// All four ids default to 0, so the caller must supply valid string-array
				// resources for files, titles, descriptions and track types.
				int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
																0);
				int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
															0);
				boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
														false);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: an empty filename turns save off; a null filename keeps it on, and
				// savePlaylist then reports ERROR_SAVING.
				save = (!"".equals(filename)) && save;

				// A cancel that arrived before expansion started skips building entirely.
				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, play_list.id);
					return;
				} else if (null != play_list) {
					Resources resources = getResources();
					if (null != resources) {
						// The builder copies id, title and metadata from the current playlist and
						// adds tracks taken from the four resource arrays.
						this.expander = new Playlist.PlaylistBuilder(
																		play_list.id,
																		play_list.title);

						if (null != this.expander) {
							this.expander.description = play_list.description;
							this.expander.imageUrl = play_list.imageUrl;
							this.expander.author = play_list.author;
							this.expander.link = play_list.link;
							expanded_play_list = this.expander
								.addTracks(resources.getStringArray(files_res_id),
									resources.getStringArray(titles_res_id),
									resources.getStringArray(descriptions_res_id),
									resources.getStringArray(track_types_res_id))
								.build();
						}
					}
				}

				// A cancel during the build wins over its result, so a built list is discarded and
				// CANCELLED_EXPANDING is reported.
				if ((null != this.expander) && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlist_id);
					return;
				}

				if (expanded_play_list != null) {
					this.setStatus(PlaylistStatus.EXPANDED);

					// AudioService is given play_list, the playlist as it was before expansion.
					AudioService.onPlaylistExpanded(play_list);

					if (expanded_play_list != null) {
						// Also makes the expanded list current, so a later save action writes it.
						broadcastExpanded(expanded_play_list);
					}
					if (save) {
						// Runs after the expanded broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(expanded_play_list, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			}
		}

	}

	private void broadcastExpanded(Playlist expanded_play_list) {
		// Create a new Intent object
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers that call getCurrentPlaylist see the expanded list.
		currentPlaylist = expanded_play_list;
		localIntent.putExtra(EXTRA_PLAYLIST_ID,
								expanded_play_list.id);
		// Broadcast the Intent
		this.broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Makes the loaded playlist current and broadcasts it.
	 *
	 * @param filename
	 * @param play_list
	 */
	private void broadcastLoaded(final String filename, Playlist play_list) {
		// Create a new Intent object
		Intent localIntent = new Intent();
		// Set the action
		localIntent.setAction(ACTION_PLAYLIST_LOADED);
		// Add the category DEFAULT
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers that call getCurrentPlaylist get this playlist.
		currentPlaylist = play_list;
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localIntent.putExtra(EXTRA_PLAYLIST_ID, play_list.id);
		// Broadcast the Intent
		this.broadcastManager.sendBroadcast(localIntent);
		return;
	}

	private void broadcastNotLoaded(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, this.status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
		// effect while the worker is still busy. The cancel intent is still passed to super,
		// queued, and handled as a no-op.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the running task and stop the service
				this.cancelled = true;

				if (null != this.loader) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (null != this.expander) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status, so the answer reflects the last status written even when no
	 * service instance is running.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		boolean result = (status == PlaylistStatus.EXPANDING);
		return result;
	}

	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// Expansion counts as loading here.
		boolean result = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
		return result;
	}

	static boolean isBusy(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// Saving and expanding count as busy; loading does not.
		boolean result = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
		return result;
	}

}
