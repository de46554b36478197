/*
 * Runs playlist loading, expanding and saving as a background IntentService. Each job is requested
 * by an Intent action and answered by a local broadcast. onHandleIntent takes one intent at a time
 * on a worker thread: LOAD goes to loadPlaylist, EXPAND to a PlaylistBuilder fed from string-array
 * resources, and SAVE to savePlaylist, and an EXPAND can chain into a save. The current playlist
 * sits in a static field shared by all instances. Every status change is persisted to shared
 * preferences, so the static query methods work without a service instance. CANCEL is caught in
 * onStartCommand on the main thread and reaches the running job through volatile fields.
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

public class Shoutcastradio_1615202239_31b89c85a9_PlaylistManager extends IntentService
{
	private static final String PACKAGE_NAME = "com.mivorio.dev315366.app303886";

	/**
	 * Name of the shared-preferences file where setStatus persists the status and readStatus reads
	 * it back.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = PACKAGE_NAME + ".Shoutcastradio_1615202239_31b89c85a9.PlaylistManager";
	/**
	 * Every action and broadcast name below is built on this prefix, which getActionPrefix
	 * returns.
	 */
	public static final String ACTION_PREFIX = PACKAGE_NAME + ".Shoutcastradio_1615202239_31b89c85a9.PlaylistManager.";

	// Actions:
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcasts:
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extra data:
	private static final String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * A value of 0 or less turns off the age check; when the extra is absent, the LOAD branch uses
	 * 86,400,000 ms, that is 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string; see the EXPAND branch.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	public static final String STATUS_KEY = "STATUS";
	/**
	 * Shared by every instance and outlives the service. It is written after a successful load or
	 * expand and by setLoadedPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * In-memory copy of the last status, which broadcastError and the NOT_LOADED broadcast report.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent in onStartCommand and read by onHandleIntent between steps; nothing
	 * in this class clears it.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	public Shoutcastradio_1615202239_31b89c85a9_PlaylistManager()
	{
		// The name passed to IntentService labels its worker thread.
		super("Shoutcastradio_1615202239_31b89c85a9_PlaylistManager");
	}

	/**
	 * Max age 0 turns off the staleness check, so an existing file is read whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**
	 * Returns null on cancel, failure, staleness or an exception, with the reason left in status.
	 * The new loader is stored in the field so the cancel paths can reach it. Example: now 10,000,
	 * loader.timestamp 4,000 and max 5,000 give an age of 6,000, so status becomes STALE and null
	 * is returned. A negative age, meaning a timestamp after now, is also stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis)
	{
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before open() so time spent opening the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);

				// A cancelled or failed open falls through with result null and status unchanged.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long ageMillis = now - loader.timestamp;
					if (maxAgeInMillis > 0
							&& (ageMillis < 0L || ageMillis > maxAgeInMillis))
					{
						setStatus(PlaylistStatus.STALE);
						return result;
					}

					result = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			}
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Returns UNKNOWN when no status was ever saved. A stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY))
		{
			String statusName = prefs.getString(STATUS_KEY, savedStatus.name());
			savedStatus = PlaylistStatus.valueOf(statusName);
		}
		return savedStatus;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Replaces the playlist that later EXPAND and SAVE intents act on.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast.
	 * Status stays SAVING while the write runs, which keeps onDestroy from cancelling this loader.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null
				|| filename == null
				|| "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}
		try
		{
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Status changes in this class go through here, so the field and the preferences copy stay in
	 * step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

    private void broadcastPlaylistSaved(String filename)
    {
    	Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * commit() writes synchronously; when called from onHandleIntent, that happens on the worker
     * thread.
     */
    private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers set the status first. filename and playlistId are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
    {
    	Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
        	broadcast.putExtra(Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
        	broadcast.putExtra(Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * These read the persisted status, so they report whatever status was last saved, even with no
	 * service running.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before any intent is handled, and every broadcast method needs this
		// instance.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; otherwise a pending or running loader is marked
		// cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING
			&& loader != null
			&& (loader.isPending() || loader.isRunning()))
			
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null
			&& (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is set before the filename is checked, so a bad request still goes from
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
				// Checked after loading because a CANCEL can arrive while loadPlaylist runs. The
				// flag, the loader state and the builder state each count, and any one of them
				// turns even a successfully read playlist into CANCELLED_LOADING.
				if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (loadedPlaylist != null)
				{
					if (loadedPlaylist != null)
					{
						// Playlist loaded
				    	Intent broadcast = new Intent();
				        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        // The static is set before the broadcast is sent, so receivers calling
				        // getLoadedPlaylist see the new playlist.
				        Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.loadedPlaylist = loadedPlaylist;
				        broadcast.putExtra(EXTRA_FILENAME, filename);
				        broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.playlistId);
				        broadcaster.sendBroadcast(broadcast);
					}
				}
				else
				{
					// Not loaded
			    	Intent broadcast = new Intent();
			        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			        // The status tells receivers why, e.g. STALE or NOT_FOUND; a failed open that
			        // threw nothing leaves it at LOADING.
			        broadcast.putExtra(EXTRA_STATUS, status.name());
			        broadcast.putExtra(EXTRA_FILENAME, filename);
			        broadcaster.sendBroadcast(broadcast);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;

				// EXPAND works on the playlist in the static field, so a LOAD or setLoadedPlaylist
				// must come first.
				Playlist playlist = getLoadedPlaylist();
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlistId = playlist.playlistId;

				// All four IDs must be supplied: the default 0 is not a valid resource ID, and
				// getStringArray throws Resources.NotFoundException for it.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes this test because "".equals(null) is false;
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				Playlist expandedPlaylist = null;
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.playlistId);
					return;
				}
				else if (playlist != null)
				{
	    			Resources res = getResources();
	        		if (res != null)
	        		{
	    				// The builder keeps the source playlist's id and cacheKey, and the header
	    				// fields are copied over before the tracks from the four arrays are added.
	    				expander = new Playlist.PlaylistBuilder(playlist.playlistId, playlist.cacheKey);
	        			if (expander != null)
	        			{
	        				final String[] urls = res.getStringArray(filesResId);
	        				final String[] titles = res.getStringArray(titlesResId);
		        			final String[] descriptions = res.getStringArray(descrResId);
		        			final String[] trackTypes = res.getStringArray(typesResId);
		        			expander.title = playlist.title;
		        			expander.description = playlist.description;
		        			expander.url = playlist.url;
		        			expander.type = playlist.type;
	        				expandedPlaylist = expander.addTracks(urls, titles, descriptions, trackTypes).build();
	        			}
	        		}
				}

				// A cancel that reached the builder during addTracks or build wins over a built
				// result.
				if (expander != null
					&& expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null)
				{
					// Playlist expanded
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					if (expandedPlaylist != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Shoutcastradio_1615202239_31b89c85a9_PlaylistManager.loadedPlaylist = expandedPlaylist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.playlistId);
						broadcaster.sendBroadcast(broadcast);
					}

					// The save runs within the same intent, so status goes EXPANDED, then SAVING,
					// then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, filename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist.playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever getLoadedPlaylist returns; a null playlist there ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistToSave = getLoadedPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach a job the
	 * worker thread is still running. The CANCEL intent is still passed to super and queued, and
	 * onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (ACTION_CANCEL.equals(intent.getAction()))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf() stops the service, and its onDestroy also cancels any pending or
				// running builder.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
