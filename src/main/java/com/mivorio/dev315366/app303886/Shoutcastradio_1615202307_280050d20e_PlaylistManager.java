/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Progress is kept as a
 * PlaylistStatus in a field and in private shared preferences, so the static helpers isLoading,
 * isExpanding and isBusy can query it from any ContextWrapper. The current playlist lives in a
 * static field that a load or an expand replaces, and that expand and save read, so those actions
 * need an earlier load or a setLoadedPlaylist call. Cancel intents are intercepted in
 * onStartCommand on the main thread, where they can flag work that is already running.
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

public class Shoutcastradio_1615202307_280050d20e_PlaylistManager extends IntentService

{
	/**
	 * Broadcast names share this prefix with the actions, and getActionPrefix exposes it so code
	 * outside the class can match them.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202307_280050d20e.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String PLAYLIST_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String PLAYLIST_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String STATUS = "STATUS";
	/**
	 * Static, so it is shared across service instances and outlives onDestroy within the process.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * Set in onStartCommand on the main thread and read on the worker thread, so volatile makes
	 * the write visible; nothing in this class resets it to false.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
/**
 * Volatile for the same reason: onStartCommand and onDestroy reach these from the main thread
 * while onHandleIntent may be using them.
 */
private volatile Playlist.PlaylistLoader loader;
private volatile Playlist.PlaylistBuilder expander;

	private LocalBroadcastManager broadcaster;
	
	
	public Shoutcastradio_1615202307_280050d20e_PlaylistManager() {
		super("Shoutcastradio_1615202307_280050d20e_PlaylistManager");
	
	}
	
	
	/**
	 * A max age of 0 turns off the staleness check; an intent that lacks this extra gets the
	 * 24-hour default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1615202307_280050d20e_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, reading throws, the file is stale, or the loader
	 * reports cancelled or failed; in that last case the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before open, so the time spent opening does not add to the file's age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with the default max age of 86,400,000 ms and a timestamp 25 hours
					// old, the age is 90,000,000 ms, so the status becomes STALE and nothing is
					// read.
					long ageMillis = now - loader.timestamp;
					// a positive max age rejects playlists that are older or dated in the future
					if (maxAgeMillis > 0
							&& (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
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
	 * Reads the value that saveStatus writes and returns UNKNOWN when the key is absent; valueOf
	 * throws IllegalArgumentException if the stored text is not an enum name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus plstatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper
				.getSharedPreferences(
						"com.mivorio.dev315366.app303886.Shoutcastradio_1615202307_280050d20e.PlaylistManager",
						Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS)) {
				String status = sharedPreferences.getString(STATUS,
						PlaylistStatus.UNKNOWN.name());
				plstatus = PlaylistStatus.valueOf(status);
			}
		}

		return plstatus;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING; success returns early so that path is skipped.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null here, and sendErrorBroadcast then leaves out the filename extra.
		sendErrorBroadcast(filename, null);
	}

	/**
	 * The field feeds the status extra of broadcasts, and the preference serves the static
	 * queries.
	 */
	private void setStatus(PlaylistStatus plstatus) {
		status = plstatus;
		saveStatus(STATUS, plstatus);
	}
	
	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus plstatus) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615202307_280050d20e.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, plstatus.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// afterwards sees the new value.
				editor.commit();
			}
		}
	}
	


	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why the action failed, for example NOT_FOUND or
		// CANCELLED_EXPANDING.
		intent.putExtra(PLAYLIST_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(PLAYLIST_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}

	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * All three queries reread preferences on each call; isLoading also counts EXPANDING, and
	 * isBusy counts SAVING and EXPANDING but not LOADING.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus plstatus = readStatus(contextWrapper);
		return plstatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus plstatus = readStatus(contextWrapper);
		return plstatus == PlaylistStatus.LOADING
				|| plstatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is handled, so the send methods can rely on the
		// broadcaster.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus plstatus = readStatus(contextWrapper);
		return plstatus == PlaylistStatus.SAVING
				|| plstatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left alone so its file write finishes; a pending or running load
		// is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(PLAYLIST_FILENAME);
				// 24 * 60 * 60 * 1000 gives 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000L);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Checked after loadPlaylist returns, so a playlist read before the cancel is
					// discarded, and the FRESH status it set is replaced by CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent piItent = new Intent();
								piItent.setAction(BROADCAST_PLAYLIST_LOADED);
								piItent.addCategory(Intent.CATEGORY_DEFAULT);
								loadedPlaylist = playlist;
								piItent.putExtra(PLAYLIST_FILENAME, filename);
								piItent.putExtra(PLAYLIST_ID,
										playlist.id);
								broadcaster.sendBroadcast(piItent);
							}

						} else {
							// The status extra gives the reason, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							Intent piItent = new Intent();
							piItent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							piItent.addCategory(Intent.CATEGORY_DEFAULT);
							piItent.putExtra(PLAYLIST_STATUS, status.name());
							piItent.putExtra(PLAYLIST_FILENAME, filename);
							broadcaster.sendBroadcast(piItent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the playlist left by the last load or setLoadedPlaylist
				// call.
				Playlist simplePlaylist = loadedPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = "";

				if (simplePlaylist != null) {
					playlistId = simplePlaylist.id;
					// A missing extra yields 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(PLAYLIST_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, simplePlaylist.id);
						return;
					} else if (simplePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistBuilder(simplePlaylist.id, simplePlaylist.title);
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Playback flags and artwork are copied so that the expanded
								// playlist keeps the simple playlist's settings.
								this.expander.repeat = simplePlaylist.repeat;
								this.expander.autoPlay = simplePlaylist.autoPlay;
								this.expander.shuffle = simplePlaylist.shuffle;
								this.expander.artwork = simplePlaylist.artwork;
expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A null expander counts as not cancelled, so a null resources object ends in
					// ERROR_EXPANDING through the null expandedPlaylist.
					if (this.expander == null || !this.expander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(simplePlaylist);

							if (expandedPlaylist != null) {
								Intent piItent = new Intent();
								piItent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								piItent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing the static playlist means a later SAVE writes the
								// expanded version.
								loadedPlaylist = expandedPlaylist;
								piItent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(piItent);
							}

							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever the static field holds; if nothing was loaded, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(PLAYLIST_FILENAME);
				Playlist simplePlaylist = loadedPlaylist;
				savePlaylist(simplePlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread at once, even while onHandleIntent is busy, which
		// is how a cancel reaches work already underway; stopSelf then leads to onDestroy.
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

		// The cancel intent is still queued here, and onHandleIntent ignores it when it reaches
		// the front.
		return super.onStartCommand(intent, flags, startId);
	}

}
