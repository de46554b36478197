/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome as a local broadcast. It also writes a PlaylistStatus to shared preferences so other
 * components can poll it through the static is-helpers without binding. A load reads a file
 * through PlaylistLoader, checks its age, notifies AudioService and stores the result in a static
 * current playlist. An expand appends tracks from string-array resources to that current playlist
 * through PlaylistBuilder and can then save it; a save writes the current playlist. Cancel intents
 * set volatile flags on the main thread, and the worker checks them after each step.
 */
package com.mivorio.dev315366.app303886;

import static com.mivorio.dev315366.app303886.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615202551_3464a7eb36_PlaylistManager extends IntentService {
	
	// Default maximum age in milliseconds of a loaded playlist
	private static final long DEFAULT_PLAYLIST_TIME_LIMIT = 1000*60*60*24;
	
	private static final String ACTION_PREFIX =
			"com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36."
					+ "PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String EXTRA_PREFIX =
			"com.mivorio.dev315366.app303886."
					+ "PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
			"extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +
			"extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +
			"extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +
			"extra.MAX_AGE_MILLISECS";
	public static final String ACTION_BROADCAST_PREFIX =
			"com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36."
					+ "PlaylistManager.broadcast.";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED =
			ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX +
			"PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX +
			"PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX +
			"ERROR";
	/**
	 * Same string as ACTION_PREFIX minus its trailing dot, used as the preferences file name.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
			ACTION_PREFIX.length() - 1);
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static, so it outlives each service instance within the process; load and expand replace it
	 * only on success.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy read or change them on the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1615202551_3464a7eb36_PlaylistManager() {
		super("Shoutcastradio_1615202551_3464a7eb36_PlaylistManager");
	}
	
	static Intent newLoadIntent(Context context, String playlistFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFileName);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded this
		// way is accepted at any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, or when open was cancelled or
	 * failed, leaving the reason in status. Example: a timestamp two days old against the one-day
	 * default gives 172,800,000 > 86,400,000, so STALE. A future timestamp gives a negative age
	 * and is also STALE.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The clock is read before open, so time spent opening does not count toward the
				// file's age.
				long currentTimeMillisecs = System.currentTimeMillis();
				playlistFile.open(this, playlistFileName);
				// On a cancelled or failed open, no status is set here and null is returned; the
				// caller checks the cancel flags itself.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					if (maxAgeMillisecs > 0) {
						long ageMillisecs = currentTimeMillisecs -
								playlistFile.timestamp;
						if (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) {
							setStatus(STALE);
							return null;
						}
					}
					playlist = playlistFile.read(this);
					setStatus(FRESH);
					// AudioService is told before the caller stores the playlist as current.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		/*
		 * The status is stored in the shared preferences, so it can be read without
		 * asking a running service.
		 */
		PlaylistStatus status = UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException for a name that is not a constant; putStatus
			// only ever writes name() values.
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS,
					UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		// A null or empty file name is rejected with ERROR_SAVING; when the name is null, the
		// error broadcast omits the filename extra.
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(ERROR_SAVING);
			broadcastError(playlistFileName, null);
		} else {
			setStatus(SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, playlistFileName);
					setStatus(SAVED);
					broadcastSaved(playlistFileName);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}
	}
	
	/**
	 * Keeps the field and the stored preference in step, so readStatus in another component sees
	 * the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == LOADING || status == EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == SAVING || status == EXPANDING;
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously on the calling worker thread, so the status is
				// stored before the following broadcast is sent.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever setStatus last stored, which is why every caller sets the status before
		// broadcasting.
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
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect at once instead of waiting behind queued loads or expands. The cancel intent is
		// still passed to super and reaches onHandleIntent, where it does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping triggers onDestroy, which cancels any loader or builder still pending
				// or running.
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
				setStatus(LOADING);
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// An absent extra means the one-day limit, while newLoadIntent sends 0 to skip the
				// check.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_TIME_LIMIT);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(ERROR_LOADING);
					broadcastError(playlistFileName, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
					// Cancellation is checked first, so even a successfully read playlist is
					// discarded and CANCELLED_LOADING is reported.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if (playlist == null) {
						// Here status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
						// open failed without an exception.
						Intent responseIntent = new Intent();
						responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						responseIntent.putExtra(EXTRA_STATUS, status.name());
						responseIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						broadcastManager.sendBroadcast(responseIntent);
					} else {
						Intent responseIntent = new Intent();
						responseIntent.setAction(ACTION_PLAYLIST_LOADED);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set the current playlist actively
						setCurrentPlaylist(playlist);
						responseIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(responseIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String savedPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this check. With the flag set, savePlaylist then
					// gets null and reports ERROR_SAVING after the expand succeeded.
					boolean saveAfterExpanding = (!"".equals(savedPlaylistFileName)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// Only the manager's own cancel flag is checked before building; the builder's
					// flag is checked after build below.
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistExpander = new Playlist.PlaylistBuilder(playlist.id,
										playlist.name);
								if (playlistExpander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(
											descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Seeding the builder with the current playlist's arrays makes
									// addTracks append the resource tracks after the existing
									// ones.
									playlistExpander.files = playlist.files;
									playlistExpander.titles = playlist.titles;
									playlistExpander.descriptions = playlist.descriptions;
									playlistExpander.trackTypes = playlist.trackTypes;
									expandedPlaylist = playlistExpander.addTracks(files,
											titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Checked after build, so a cancel that arrives during addTracks reports
					// CANCELLED_EXPANDING even when a playlist was built.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist == null) {
							setStatus(ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (expandedPlaylist != null) {
								Intent responseIntent = new Intent();
								responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set the expanded playlist as the current one
								setCurrentPlaylist(expandedPlaylist);
								responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(responseIntent);
							}
							// The save runs on the same worker thread and sends its own saved or
							// error broadcast after the expanded one.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, savedPlaylistFileName);
							}
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again or overwrites it with ERROR_SAVING when the
				// playlist or file name is missing.
				setStatus(SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, playlistFile holds the writer, and it is left alone so a
		// save in progress is not marked cancelled.
		if (status != SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		// The builder is cancelled whatever the status, so an expand interrupted by shutdown stops
		// at its next cancel check.
		if (playlistExpander != null && (playlistExpander.isPending()
				|| playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
}
