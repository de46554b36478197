/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. The current step is also saved as a status string
 * in shared preferences, so the static helpers can read it without a reference to the service.
 * Load and expand set the static currentPlaylist, and expand and save read it, so a load (or
 * setCurrentPlaylist) must come first. A CANCEL intent is handled on the main thread in
 * onStartCommand, where it sets volatile flags and cancels the loader and expander that the worker
 * thread is using.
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

public class Shoutcastradio_1615202091_a582b5c50f_PlaylistManager extends
		IntentService {

	// broadcast intent actions
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Sent when a load finishes without a playlist (stale, not found, read error, or a cancelled
	 * or failed open), with the STATUS and FILENAME extras.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Sent for cancellations, bad arguments and expand or save failures; it always carries STATUS,
	 * and carries FILENAME or PLAYLIST_ID only when they are non-null.
	 */
	private static final String ACTION_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.ERROR";

	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// intent filter actions
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.LOAD";

	/**
	 * Expands currentPlaylist, so it needs an earlier successful LOAD or a setCurrentPlaylist
	 * call; with no current playlist it ends in ERROR_EXPANDING.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.EXPAND";

	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.SAVE";

	/**
	 * Acted on in onStartCommand rather than onHandleIntent, so it can take effect while an
	 * earlier request is still running on the worker thread.
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.action.CANCEL";

	// extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

	/**
	 * A value of 0 or less turns off the staleness check; when the extra is absent the default is
	 * 24 hours, 24*60*60*1000 = 86,400,000 ms.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The four *_RES_ID extras name string-array resources that the expand step reads; any missing
	 * extra falls back to 0.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Honoured only when FILENAME is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// the current loaded playlist. Set after loading and expanding and used in the saving process
	private static Playlist currentPlaylist;
	/**
	 * Written on the main thread by CANCEL and read by the worker thread, hence volatile; nothing
	 * resets it, so it stays set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, copied into ERROR and NOT_LOADED broadcasts; the static
	 * getters read the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for the current load or save so that onStartCommand and onDestroy can mark
	 * it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Assigned in onCreate; every broadcast here goes through it, so the broadcasts stay inside
	 * the app process.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The name is passed to IntentService for its worker thread.
	 */
	public Shoutcastradio_1615202091_a582b5c50f_PlaylistManager() {
		super("Shoutcastradio_1615202091_a582b5c50f_PlaylistManager");
	}

	/**
	 * Puts a max age of 0, so loads started from this intent skip the staleness check and never
	 * end as STALE.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202091_a582b5c50f_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, fileName);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

		return i;
	}

	/**
	 * Load a playlist.
	 * 
	 * @param filename
	 *            the file with the playlist data
	 * @param maxAgeMs
	 *            the maximum age of the file before it's
	 *            considered too old
	 * @return the loaded playlist or null if playlist loading failed
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		// loading status is set in onHandleIntent()
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The timestamp is taken before opening, so the time spent opening does not count
				// toward the file's age.
				long verificationTimestamp = System.currentTimeMillis();
				loader.open(this, filename);
				// If the open is cancelled or fails, playlist stays null and the status is left at
				// LOADING, as set in onHandleIntent.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMs = verificationTimestamp - loader.timestamp;
					// Example: with maxAgeMs 86,400,000 and a file stamped 25 hours ago, ageMs is
					// 90,000,000, so the result is STALE; a timestamp in the future gives a
					// negative ageMs and is also STALE.
					if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);

						// The audio service is told before onHandleIntent sends the LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise it returns the last value written
	 * by setStatus, even after the service has stopped.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxtWrapper) {
		// read status from shared preferences
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name must match the one in putStatus, or this reads a different file.
		SharedPreferences prefs = ctxtWrapper.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a string that is not a constant name;
			// putStatus only ever writes name() values.
			status = PlaylistStatus.valueOf(statusString);
		}

		return status;
	}

	public static String getKeyPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager.";
	}

	/**
	 * The field is static, so a playlist set here is seen by the next EXPAND or SAVE in any
	 * service instance.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * A null playlist or a null or empty fileName goes straight to ERROR_SAVING, followed by an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist pl, String fileName) {
		// save the current playlist
		// check parameters
		if (pl != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the loader field, but onDestroy leaves it alone while the status is SAVING,
			// so the write can finish.
			loader = new Playlist.PlaylistLoader(pl);

			if (loader == null) {
				return;
			}

			try {
				loader.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);

				// Returning on success means the ERROR_SAVING lines below run only after an
				// IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * The field is set before the prefs write, so any broadcast sent afterwards carries the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		// Set playlist status. Saved locally for convenience, and written to shared
		// prefs so it can be retrieved from an activity
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(i);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202091_a582b5c50f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit() writes synchronously on the worker thread, so getStatus already sees
				// the new status when any later broadcast arrives.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so callers must call setStatus before calling this.
		i.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null) {
			i.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxtWrapper) {
		return getStatus(ctxtWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Like the other static helpers, this reads the persisted status and can be called from an
	 * activity.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctxtWrapper) {
		PlaylistStatus status = getStatus(ctxtWrapper);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxtWrapper) {
		PlaylistStatus status = getStatus(ctxtWrapper);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs before any start command, so broadcastManager is ready by the time
		// onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancels only work that is still running or pending.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isRunning() || loader.isPending()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread for each queued intent, one at a time in arrival order; LOADING,
	 * EXPANDING or SAVING is persisted before any work starts.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				Playlist pl = null;
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				if (fileName != null && !"".equals(fileName)) {
					// After the load, a cancel from any of three sources (the service flag, the
					// loader or the expander) wins, giving CANCELLED_LOADING even when a playlist
					// was read.
					pl = loadPlaylist(fileName, maxAgeMs);

					// check if task has been cancelled
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (pl != null) {
							if (pl != null) {
								Intent completionIntent = new Intent();
								completionIntent.setAction(ACTION_PLAYLIST_LOADED);
								completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only on success, so a failed load
								// keeps the previous playlist for later EXPAND or SAVE requests.
								currentPlaylist = pl;
								completionIntent.putExtra(EXTRA_FILENAME, fileName);
								completionIntent.putExtra(EXTRA_PLAYLIST_ID, pl.playlistId);

								broadcastManager.sendBroadcast(completionIntent);
							}
						} else {
							Intent errorIntent = new Intent();
							errorIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// At this point status is STALE, NOT_FOUND, ERROR_LOADING, or still
							// LOADING after a cancelled or failed open.
							errorIntent.putExtra(EXTRA_STATUS, status.name());
							errorIntent.putExtra(EXTRA_FILENAME, fileName);

							broadcastManager.sendBroadcast(errorIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
					// A null or empty filename is rejected without trying a load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist expandedPl = null;
				setStatus(PlaylistStatus.EXPANDING);
				// A snapshot of the shared playlist, taken once, so later changes to
				// currentPlaylist do not affect this expansion.
				Playlist pl = currentPlaylist;
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String playlistFilename = null;
				boolean saveAfterExpanding = false;

				if (pl != null) {
					playlistId = pl.playlistId;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// A null filename passes the empty-string test below, so save-after-expand can
					// still be requested; savePlaylist then reports ERROR_SAVING.
					playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					saveAfterExpanding = !"".equals(playlistFilename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point skips building entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.playlistId);
						return;
					} else {
						// retrieve the original playlist metadata
						if (pl != null) {
							// retrieve resources
							Resources resources = getResources();

							if (resources != null) {
								// Stored in the field before building so that a CANCEL arriving
								// meanwhile can reach it.
								expander = new Playlist.PlaylistBuilder(pl.playlistId, pl.version);

								if (expander != null) {
									// get array of files and array of titles, descriptions and track types from the resource IDs seen in the Intent
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);

									// set playlist build parameters
									Playlist.PlaylistBuilder builder = expander;
									// Icon URLs and flags come from the source playlist; the
									// tracks come from the four resource arrays passed to
									// addTracks.
									builder.highQualityIconUrl = pl.highQualityIconUrl;
									builder.lowQualityIconUrl = pl.lowQualityIconUrl;

									builder.trusted = pl.trusted;
									builder.locked = pl.locked;

									// expand the playlist
									expandedPl = builder.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// check if task has been cancelled
					if (expander != null && expander.isCancelled()) {
						// A cancel during the build wins, even when build returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPl != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// The audio service gets the pre-expansion playlist pl, while
							// currentPlaylist and the broadcast get expandedPl.
							AudioService.onPlaylistExpanded(pl);

							// broadcast that the playlist has now been expanded.
							if (expandedPl != null) {
								Intent completionIntent = new Intent();
								completionIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								completionIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPl;
								completionIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPl.playlistId);

								broadcastManager.sendBroadcast(completionIntent);
							}

							// check if we need to save the expanded playlist
							if (saveAfterExpanding) {
								// Runs after the EXPANDED broadcast, so receivers see EXPANDED
								// first and then SAVED or ERROR.
								savePlaylist(expandedPl, playlistFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again itself, then moves to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Save the playlist
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread, so a cancel can reach work that the worker thread is doing in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// Setting this flag makes the next cancellation check in onHandleIntent take the
				// cancelled branch.
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// do a clean shutdown
				stopSelf();
			}
		}

		// CANCEL is still passed on, so the base class queues it for onHandleIntent, which ignores
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
