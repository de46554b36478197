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

/**
 * Service that loads, expands and saves the playlist in the background and reports its progress
 * through local broadcasts.
 */
public class Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager extends IntentService {

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, used as the default max age when
	 * a load intent carries no EXTRA_MAX_AGE.
	 */
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	/**
	 * Action for "load" intents to the service. Add extra EXTRA_FILENAME to the Intent to specify
	 * the filename of the playlist to load.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.LOAD";
	/**
	 * Action for "expand" intents to the service. Add extras EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID,
	 * EXTRA_DESCRIPTIONS_RES_ID and EXTRA_TRACK_TYPES_RES_ID to the Intent to specify the IDs of the
	 * string-array resources holding the playlist item details to add to the playlist. Add extra
	 * EXTRA_FILENAME to specify the filename where the playlist should be saved.
	 * Add extra EXTRA_SAVE_AFTER_EXPANDING to specify whether the playlist should be
	 * saved to the specified file.
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.EXPAND";
	/**
	 * Action for "save" intents to the service. Add extra EXTRA_FILENAME to the
	 * Intent to specify the filename where the playlist should be saved.
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.SAVE";
	/**
	 * Action for "cancel" intents to the service. Handled in onStartCommand.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.action.CANCEL";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Name of the shared preferences file holding the service status.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager";
	/**
	 * Playlist managed by the service.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Current status of the service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * PlaylistLoader used if the currently executing intent is a load or save request.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * PlaylistBuilder used if the currently executing intent is an expand request.
	 */
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Whether the user cancelled the current load or expand action
	 */
	private volatile boolean cancelled;

	/**
	 * Sends local broadcasts to notify any listening activities of status updates.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Constructor.
	 */
	public Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager() {
		super("Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file created here
		// loads however old it is.
		intent.putExtra(EXTRA_MAX_AGE, 0l);
		return intent;
	}

	/**
	 * Loads a playlist.
	 *
	 * @param filename  Filename of the playlist to load.
	 * @param maxAgeInMillisecs Maximum age for the file (default one day). -1 for unlimited.
	 * @return Playlist loaded, or null if an error occurred, the file is stale or the user cancelled the load request.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}

		Playlist playlist = null;
		try {
			long loadStart = System.currentTimeMillis();
			loader.open(this, filename);
			//Only read the playlist if the load was not cancelled and an error did not occur
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Age of the saved file relative to the start of this load; a negative value means
				// the file timestamp is in the future.
				long loadDiff = loadStart - loader.timestamp;
				// Only a positive max age is enforced, so 0 and -1 both mean unlimited. With the
				// one-day default, a file saved 90,000,000 ms ago is stale.
				if (maxAgeInMillisecs > 0 && (loadDiff < 0 || loadDiff > maxAgeInMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					playlist = null;
				} else {
					//Load playlist
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the new playlist before the PLAYLIST_LOADED
					// broadcast goes out from onHandleIntent.
					AudioService.onPlaylistLoaded(playlist);
				}
			} else {
				playlist = null;
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the status of the service from shared preferences. This can be used by calling components to
	 * check the status of the service.
	 *
	 * @param context Context
	 * @return Current PlaylistManager status, or UNKNOWN if there is a problem
	 * fetching the status.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			// valueOf throws if the stored name matches no PlaylistStatus constant, so renaming a
			// constant breaks status read back from older preferences.
			status = PlaylistStatus.valueOf(
					sp.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
		return status;
	}

	public static String getPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615201515_6e7aa522b8.PlaylistManager.";
	}

	/**
	 * Sets the current playlist. This can be used by callers that want to perform an operation on
	 * the playlist without proceeding through the service.
	 *
	 * @param playlist Playlist to set as the current playlist.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist to the given filename. If the playlist or the filename is
	 * missing, the method fails and an error is broadcast.
	 *
	 * @param playlist     Playlist to save to the specified file
	 * @param filename     Filename of the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Any previous loader is replaced, so a cancel sent during the save marks this save's
		// loader.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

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

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The status is also persisted so that other components can read it via readStatus while
		// the service runs on its worker thread.
		saveStatus("STATUS", status);
	}

	/**
	 * Broadcast to listening activities that a playlist has been saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if(null != spe) {
				spe.putString(key, status.name());
				// commit() writes before returning, so a readStatus call made right after sees the
				// new value.
				spe.commit(); //Do this synchronously.
			}
		}
	}

	/**
	 * Broadcast an error.
	 *
	 * @param filename Playlist filename, if applicable.
	 * @param playlistId Playlist ID, if applicable.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(getPrefix() + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before this call, so callers must call setStatus first.
		broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Looks up preferences to determine whether the PlaylistManager is currently expanding. This
	 * utility method can be used by calling components to check the status of the service.
	 *
	 * @param context Context
	 * @return true if the PlaylistManager is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Looks up preferences to determine whether the PlaylistManager is currently loading or
	 * expanding. This utility method can be used by calling components to check the status of
	 * the service.
	 *
	 * @param context Context
	 * @return true if the PlaylistManager is loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Looks up preferences to determine whether the PlaylistManager is currently saving or
	 * expanding. This utility method can be used by calling components to check the status of
	 * the service.
	 *
	 * @param context Context
	 * @return true if the PlaylistManager is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Handles creation of the service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Handles service destruction.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is never cancelled on destroy, so the file is not left half written;
		// loads are cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles an intent asking the service to perform an action.
	 *
	 * @param intent Intent describing the requested action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max-age extra falls back to one day, while createLoadIntent passes 0 for
			// no limit.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, MILLISECS_PER_DAY);

			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAge);

				/* If the user cancelled the load or the expand, bail out. */
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

					/* If no playlist was loaded, report it. */
				} else if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_STATUS, status.name());
					broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_FILENAME, filename);
					//Send the broadcast to any registered activities
					broadcastManager.sendBroadcast(broadcast);
				} else {
					/* Publish the loaded playlist. */
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist becomes current before the broadcast, so receivers
						// can fetch it with getCurrentPlaylist.
						Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.setCurrentPlaylist(playlist);
						broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_FILENAME, filename);
						broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
						//Send the broadcast to any registered activities
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.getCurrentPlaylist();
			// Keeps the playlist as it was before expanding; AudioService receives this one, not
			// the expanded result.
			Playlist loaded = playlist;
			String playlistId = null;
			if (playlist != null) {
				playlistId = playlist.id;
			}
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving; a null filename still allows it, and savePlaylist
			// then reports ERROR_SAVING.
			boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			String[] titles = null;
			String[] files = null;
			String[] descriptions = null;
			String[] trackTypes = null;

			if (playlist == null) {
				/* If there's no playlist to expand, abort. */
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			/* If the user cancelled the expand, report it and drop the playlist. */
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				playlist = null;
				return;
			} else {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
					if (expander == null) {
						playlist = null;
					} else {
						// A missing resource ID extra defaults to 0, which getStringArray rejects
						// with an exception.
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.imageUrl = playlist.imageUrl;
						expander.copyright = playlist.copyright;
						playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				} else {
					playlist = null;
				}
			}

			// A cancel that arrives while building wins over the built result and returns before
			// any save.
			if (expander != null && expander.isCancelled()){
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} else {
				setStatus(PlaylistStatus.EXPANDED);

				/* Let the AudioService know that the loaded playlist has been expanded. */
				AudioService.onPlaylistExpanded(loaded);

				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the current one before receivers are told
					// about it.
					Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.setCurrentPlaylist(playlist);
					broadcast.putExtra(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
					//Send the broadcast to any registered activities
					broadcastManager.sendBroadcast(broadcast);
				}

				//If the Intent indicates that the user would like to save the playlist, save
				//it now.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again unless its input is rejected, in which case the
			// status becomes ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(Shoutcastradio_1615201515_6e7aa522b8_PlaylistManager.getCurrentPlaylist(), filename);
		} else if (ACTION_CANCEL.equals(action)) {
			//Cancel requests are handled in onStartCommand.
		}
	}

	/**
	 * Handles a request to start the service. Cancel requests are handled here right away; every
	 * intent is then passed on to the IntentService, which processes it in onHandleIntent(intent).
	 *
	 * @param intent  Intent
	 * @param flags   Flags
	 * @param startId StartId
	 * @return Result of the IntentService's onStartCommand
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread while onHandleIntent may be busy on the worker thread;
				// the volatile flag and the loader and builder states let the running work notice
				// the cancel.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The cancel intent is still handed to the IntentService below and queued, where
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
