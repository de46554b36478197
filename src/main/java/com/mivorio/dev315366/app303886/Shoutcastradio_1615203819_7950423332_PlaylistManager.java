/*
 * Runs playlist jobs (load from file, expand from resources, save to file) one at a time on an
 * IntentService worker thread and reports each outcome as a local broadcast. onHandleIntent
 * dispatches on the intent action: loading and saving go through a PlaylistLoader, and expanding
 * fills a PlaylistBuilder from four string-array resources. Every state change passes through
 * setStatus, which keeps the in-memory status and also persists it to shared preferences, so
 * readStatus and the isLoading, isSaving and isExpanding helpers can query it from any context.
 * The static currentPlaylist is shared state: expand and save read it, and successful load and
 * expand broadcasts replace it. Cancel intents are acted on in onStartCommand by setting flags
 * that the worker checks after each step.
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

public class Shoutcastradio_1615203819_7950423332_PlaylistManager extends IntentService 
{
	/**
	 * Request actions and broadcast actions share this prefix, while extras use the shorter
	 * extra_prefix, so receivers must match the full strings exactly.
	 */
	private static final String action_prefix = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.";
	private static final String extra_prefix = "com.mivorio.dev315366.app303886.PlaylistManager.";
	private static final String ACTION_LOAD = action_prefix + "action.LOAD";
	private static final String ACTION_EXPAND = action_prefix + "action.EXPAND";
	private static final String ACTION_SAVE = action_prefix + "action.SAVE";
	private static final String ACTION_CANCEL = action_prefix + "action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	static final String ACTION_PLAYLIST_LOADED = action_prefix + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = action_prefix + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = action_prefix + "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = action_prefix + "broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = action_prefix + "broadcast.ERROR";

	static final String EXTRA_FILENAME = extra_prefix + "extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = extra_prefix + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = extra_prefix + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = extra_prefix + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = extra_prefix + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = extra_prefix + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_PLAYLIST_ID = extra_prefix + "extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = extra_prefix + "extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = extra_prefix + "extra.STATUS";

	/**
	 * Key under which writeStatus stores the status name and readStatus reads it back.
	 */
	private static final String statusKey = "STATUS";

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy cancel these objects while onHandleIntent may
	 * be using them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder builder;
	private volatile boolean cancelRequested;

	/**
	 * Static so the playlist outlives each service instance, because the IntentService stops once
	 * its queue is empty.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Mirrors the persisted status, and it is the value broadcasts report in EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	

	public Shoutcastradio_1615203819_7950423332_PlaylistManager() 
	{
		super("Shoutcastradio_1615203819_7950423332_PlaylistManager");
	}


	static Intent createLoadIntent(Context context, String fileNameToLoad)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203819_7950423332_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileNameToLoad);
		// A max age of 0 makes loadPlaylistFile accept a file of any age, because it treats any
		// value <= 0 as no limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Loads a playlist
	 * @param fileName file name
	 * @param maxAgeInMilliseconds the maximum age in milliseconds
	 * @return the playlist, or null if it is stale or could not be loaded
	 */
	private Playlist loadPlaylistFile (String fileName, long maxAgeInMilliseconds)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();

		if (loader == null)
		{
			return null;
		}

		try {
			long now = System.currentTimeMillis();

			loader.open(this,  fileName);

			if (!loader.isCancelled() && !loader.hasFailed())
			{
				// Age is measured from the loader's timestamp to the time taken before opening.
				// For example, now = 1,000,000 and timestamp = 900,000 give age 100,000, which
				// passes the one-day default of 86,400,000.
				long age = now - loader.timestamp;

				// A negative age (a timestamp later than now) fails the range test and counts as
				// STALE unless the limit is <= 0.
				if (maxAgeInMilliseconds <= 0 || (0 <= age && age <= maxAgeInMilliseconds))
				{
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the playlist before the caller broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			// Returns null with NOT_FOUND set, so the caller broadcasts PLAYLIST_NOT_LOADED
			// carrying that status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}


		return playlist;
	}

	private void savePlaylist (Playlist playlist, String fileName)
	{
		// A null playlist, or a null or empty file name, skips the write and falls through to
		// ERROR_SAVING below.
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);

			if (loader != null)
			{
				try {
					loader.write(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
					// Returning here keeps the success path from reaching the error status and
					// broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	public static String getActionPrefix()
	{
		return action_prefix;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332." + "PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains(statusKey))
		{
			// A missing key keeps UNKNOWN; a stored string that is not a constant name makes
			// valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(preferences.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}


	static boolean isExpanding (ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading (ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading here, and as saving in isSaving, because an expand job may
		// also save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving (ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();	
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{	
		// While a save is in progress, the loader is not marked cancelled, so the write is not
		// interrupted by this path.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isRunning() || loader.isPending())
				{
					loader.state = LoaderState.CANCELLED;
				}
			}
		}

		if (builder!= null && (builder.isRunning() || builder.isPending()))
		{
			builder.cancel();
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
				// Set before validating the name so that status readers see LOADING even if the
				// request fails at once.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_FILENAME);
				// defaults to one day
				long maxAgeInMilliseconds = intent.getLongExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					Playlist playlist = loadPlaylistFile(fileName, maxAgeInMilliseconds);

					// A cancel overrides the load result, so a playlist that was read successfully
					// is still reported as CANCELLED_LOADING.
					if (cancelRequested || (loader != null && loader.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else
					{
						if (playlist != null)
						{
							// On success this broadcast also replaces currentPlaylist.
							broadcastPlaylistLoaded(playlist, fileName);
						}
						else
						{
							// A null playlist covers the STALE, NOT_FOUND and ERROR_LOADING cases;
							// receivers tell them apart through EXTRA_STATUS.
							broadcastPlaylistNotLoaded(fileName);			
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist, taken so the job works on one object even if
				// currentPlaylist is replaced meanwhile.
				Playlist incomingPlaylist = currentPlaylist;

				if (incomingPlaylist != null)
				{
					Playlist playlist = null;
					String incomingPlaylistId = incomingPlaylist.id;

					int filesResourceId = intent.getIntExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileNameToSave = intent.getStringExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_FILENAME);
					// An empty name disables saving; a null name still passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileNameToSave) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Checked before any resources are read, so a job cancelled while queued does
					// no building.
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, incomingPlaylistId);
						return;
					}
					else if (incomingPlaylist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							builder = new PlaylistBuilder(incomingPlaylist.id, incomingPlaylist.title);

							if (builder != null)
							{
								String [] files = resources.getStringArray(filesResourceId);
								String [] titles = resources.getStringArray(titlesResourceId);
								String [] descriptions = resources.getStringArray(descriptionsResourceId);
								String [] trackTypes = resources.getStringArray(trackTypesResourceId);

								// The new playlist keeps the incoming id, title, description,
								// author, image URL and category, and gets tracks from the four
								// resource arrays.
								PlaylistBuilder playlistBuilder = builder;
								playlistBuilder.description = incomingPlaylist.description;
								playlistBuilder.author = incomingPlaylist.author;
								playlistBuilder.imageUrl = incomingPlaylist.imageUrl;
								playlistBuilder.category = incomingPlaylist.category;
								playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, incomingPlaylistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the incoming playlist, while the broadcast below
						// carries the newly built one and stores it as currentPlaylist.
						AudioService.onPlaylistExpanded(incomingPlaylist);
						broadcastPlaylistExpanded(playlist);

						// The save runs after the expanded broadcast, so receivers see EXPANDED
						// before SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, fileNameToSave);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, incomingPlaylistId);
					}
				}
				else
				{
					// Without a current playlist there is no id to report, so the error broadcast
					// carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves the shared currentPlaylist, not a playlist passed in the intent.
				savePlaylist(currentPlaylist, intent.getStringExtra(Shoutcastradio_1615203819_7950423332_PlaylistManager.EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Handled here because IntentService runs queued intents one at a time, so a cancel
			// reaching onHandleIntent would only run after the job it is meant to stop.
			if (ACTION_CANCEL.equals(action))
			{
				cancelRequested = true;

				if (loader != null)
				{
					loader.state = LoaderState.CANCELLED;
				}

				if (builder != null)
				{
					builder.cancel();
				}

				stopSelf();
			}
		}

		// The superclass still queues the cancel intent, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		// Memory and preferences are updated together so that broadcasts and readStatus agree.
		status = newStatus;
		writeStatus(statusKey, newStatus);
	}

	private void writeStatus (String key, PlaylistStatus newStatus)
	{
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332." + "PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)
			{
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Always carries the current status name; the filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so receivers calling getCurrentPlaylist find
			// the loaded playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			localBroadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded (String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status lets receivers distinguish a stale file from a missing one or a read error.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the shared playlist with the expanded one, so a later save intent writes
			// the expanded tracks.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			localBroadcastManager.sendBroadcast(intent);
		}
	}
}
