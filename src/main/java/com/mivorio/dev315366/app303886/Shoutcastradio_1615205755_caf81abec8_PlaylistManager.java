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
 * Loads, expands and saves playlists on a background thread. Loading is started with the intent
 * from createLoadIntent.
 * 
 */
public class Shoutcastradio_1615205755_caf81abec8_PlaylistManager extends IntentService
{
	/**
	 * Returns an intent to start the PlaylistManager IntentService
	 * 
	 * @param context
	 * @param filename
	 *            Name of the file to be loaded
	 * @return The load intent
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		final String action = "com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.LOAD";
		Intent intent = new Intent(action, null, context,
				Shoutcastradio_1615205755_caf81abec8_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a load started from
		// this intent uses the file however old it is.
		intent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return intent;
	}

	/**
	 * Returns the saved status from the previously run service. The service sets the status as it
	 * runs.
	 * 
	 * 
	 * @return The status saved in shared preferences, or UNKNOWN if there was none
	 */
	static PlaylistStatus getSavedStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager",
				Context.MODE_PRIVATE);
		// The file name here must match the one used in saveStatus, or the saved status is never
		// found and UNKNOWN is always returned.
		if (prefs != null && prefs.contains(STATUS))
		{
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name, so stored values must only ever be written through saveStatus.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns the current playlist, or null if there is none
	 * 
	 * @return
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the name prefix of this manager
	 * 
	 * @return
	 */
	public static String getPrefsPrefix()
	{
		return "com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.";
	}

	/**
	 * Returns true if the manager has been expanding
	 * 
	 * @param context
	 * @return True if expanding
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getSavedStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if it's possible a playlist is being loaded
	 * 
	 * @param context
	 * @return True if loading
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getSavedStatus(context);
		// EXPANDING counts as loading because a finished expansion can still go on to save, and
		// the caller cannot tell which stage it has reached.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if it's possible a playlist is being saved
	 * 
	 * @param context
	 * @return True if saving
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getSavedStatus(context);
		// EXPANDING counts as saving too, since an expand request may save the expanded playlist
		// before it finishes.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Sets the current playlist, so that other classes can access the playlist in memory
	 * 
	 * @param playlist
	 *            Playlist object, or null if none
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Creates the service with a named worker thread.
	 */
	public Shoutcastradio_1615205755_caf81abec8_PlaylistManager()
	{
		super("Shoutcastradio_1615205755_caf81abec8_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Releases the resources used by the PlaylistManager
	 */
	@Override
	public void onDestroy()
	{
		// Cancel a load (unless saving) or an expansion that is still in progress
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Processes the Intent. This runs on a worker thread, not the main thread, so blocking of the
	 * main activity does not occur.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.LOAD")
					.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent
						.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				final long maxAge = intent
						.getLongExtra(
								"com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				Playlist playlist = null;
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked before the null result, so a cancelled load reports
					// CANCELLED_LOADING and not PLAYLIST_NOT_LOADED.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						broadcastPlaylistLoaded(fileName, playlist);
					}
					else
					{
						// The status already set by loadPlaylist (STALE, NOT_FOUND or
						// ERROR_LOADING) travels in this broadcast and tells receivers why nothing
						// was loaded.
						broadcastPlaylistNotLoaded(fileName);
					}
				}
			}
			else if (("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.EXPAND")
					.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getCurrentPlaylist();
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// The id is read before expansion so error broadcasts further down can still
					// name the source playlist.
					String playlistId = playlist.id;
					final int bundleFilesResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int bundleTitlesResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int bundleDescriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int bundleTrackItemsResId = intent
							.getIntExtra(
									"com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String fileName = intent
							.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
					// An empty file name turns off saving after expansion, but a missing one does
					// not; savePlaylist then rejects the null name with ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(fileName) ? false : intent
							.getBooleanExtra(
									"com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					Playlist expandedPlaylist = null;
					// Check if the load was cancelled
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							// Expand playlist on background thread
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander != null)
							{
								// A resource id of 0, used when an extra is missing, makes
								// getStringArray throw Resources.NotFoundException.
								String[] sourceUrlPlaylistFilenames = resources
										.getStringArray(bundleFilesResId);
								String[] sourceUrlTitles = resources.getStringArray(bundleTitlesResId);
								String[] sourceUrlDescriptions = resources
										.getStringArray(bundleDescriptionsResId);
								String[] genreIds = resources.getStringArray(bundleTrackItemsResId);
								Playlist.PlaylistBuilder expanderWithSettings = expander;
								expanderWithSettings.baseUrl = playlist.baseUrl;
								expanderWithSettings.imageUrl = playlist.imageUrl;
								expanderWithSettings.description = playlist.description;
								expanderWithSettings.genre = playlist.genre;
								expandedPlaylist = expanderWithSettings
										.addTracks(sourceUrlPlaylistFilenames, sourceUrlTitles,
												sourceUrlDescriptions, genreIds).build();
							}
						}
					}

					// Check if we have been cancelled
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						// A null result covers both missing resources and a failed build, and both
						// are reported as ERROR_EXPANDING.
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);

							// Pass the original playlist to the AudioService
							AudioService.onPlaylistExpanded(playlist);

							broadcastPlaylistExpanded(expandedPlaylist);

							// Saving runs after the expanded broadcast, so receivers may already
							// be using the expanded playlist while it is still being written.
							if (saveAfterExpanding)
							{
								savePlaylist(expandedPlaylist, fileName);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			}
			else if (("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.SAVE")
					.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				String fileName = intent
						.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				// The save takes whichever playlist is current when this intent is handled, which
				// may be an expanded one set by an earlier intent.
				final Playlist playlistToSave = getCurrentPlaylist();
				savePlaylist(playlistToSave, fileName);
			}
			else if (("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.CANCEL")
					.equals(action))
			{
				// Nothing to do here; onStartCommand handles the cancel request.
			}
		}
	}

	/**
	 * Handle stop messages
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// There is a stop service request pending
		if (intent != null
				&& ("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.CANCEL")
						.equals(intent.getAction()))
		{
			// Flag the cancellation, stop any running load or expansion and stop the service
			cancelled = true;
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued to onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			errorIntent.putExtra(
					"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			errorIntent.putExtra(
					"com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Broadcasts that a playlist was saved
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Makes the expanded playlist current and broadcasts its id
	 */
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist replaces the current one before the broadcast, so receivers
			// that call getCurrentPlaylist get it.
			currentPlaylist = playlist;
			intent.putExtra(
					"com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", // NON-NLS
					playlist.id); // NON-NLS
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Makes the loaded playlist current and broadcasts its file name and id
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent loadedIntent = new Intent();
			loadedIntent.setAction("com.mivorio.dev315366.app303886"
					+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The loaded playlist is made current before the broadcast is sent, so receivers see
			// it.
			currentPlaylist = playlist;
			loadedIntent.putExtra(
					"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
			loadedIntent.putExtra(
					"com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID",
					playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	/**
	 * Broadcasts that a playlist has not been loaded
	 */
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notLoadedIntent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
		notLoadedIntent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(notLoadedIntent);
	}

	/**
	 * Loads a playlist file
	 * 
	 * @param filename
	 *            Name of the file to be loaded
	 * @param maxAge
	 *            Max age (in milliseconds) of the file for it to be considered as loadable. If the
	 *            file is older, null is returned, otherwise the playlist is loaded. A max age of 0
	 *            or less always loads the file
	 * @return Loaded Playlist object or null if there was a problem
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is read before loading, so a slow load does not raise the measured age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = now - loader.timestamp;
					// A negative age, from a timestamp in the future, also counts as stale, but
					// only when a max age is in force.
					if (maxAge > 0 && (age < 0 || age > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (final FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		final boolean hasFilename = !(filename == null || "".equals(filename));
		if (playlistToSave == null || !hasFilename)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader also means a later onDestroy checks this save loader rather
			// than an earlier load.
			loader = new Playlist.PlaylistLoader(playlistToSave);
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
			catch (IOException e)
			{
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Saves the status of this manager to SharedPreferences
	 * 
	 * @param key
	 *            Key to status
	 * @param status
	 *            Status
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886"
				+ ".Shoutcastradio_1615205755_caf81abec8.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so another context reading the status right after
				// this returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sets the current status of the manager, and saves it to the application shared preferences
	 * 
	 * @param status
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// The field is set first because broadcastError and broadcastPlaylistNotLoaded read it
		// when they build their intents.
		saveStatus(STATUS, status);
	}

	private static final String STATUS = "STATUS";

	/**
	 * Once set this is never cleared, so every later load or expand handled by this instance
	 * reports itself as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile Playlist.PlaylistLoader loader;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives the service and can be reached by other classes between intents.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
}
