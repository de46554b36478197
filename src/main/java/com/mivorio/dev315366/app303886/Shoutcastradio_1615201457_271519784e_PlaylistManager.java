/*
 * Runs playlist work on the IntentService's single worker thread: it loads a playlist from a file,
 * expands the current playlist with tracks taken from string-array resources, and saves a playlist
 * to a file. Each step records a PlaylistStatus both in a field and in private SharedPreferences
 * named PREFIX, so the static helpers can read progress through any ContextWrapper. Results go out
 * as local broadcasts whose extras carry the filename, the playlist id and the status name. Expand
 * and save both read the static current playlist, so a load or a setCurrentPlaylist call must come
 * first. Cancel intents are caught in onStartCommand on the main thread, which sets volatile flags
 * that the worker checks.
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

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1615201457_271519784e_PlaylistManager extends IntentService
{
	
	// Intent actions
	private static final String A_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.LOAD";
	private static final String A_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.EXPAND";
	private static final String A_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.SAVE";
	private static final String A_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.CANCEL";
	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	private static final String B_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String B_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String B_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String B_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String B_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.ERROR";
	
	// Intent extras
	private static final String X_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	/**
	 * These hold string-array resource ids. A missing extra reads as 0, which is not a valid
	 * resource id.
	 */
	private static final String X_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String X_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String X_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String X_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String X_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The age limit is in milliseconds. A value of 0 or less turns off the staleness check in
	 * loadPlaylist.
	 */
	private static final String X_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String X_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	private static final String X_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

	/**
	 * The worker thread writes this field and onDestroy reads it on the main thread, hence
	 * volatile. broadcastError and broadcastNotLoaded copy its name into the status extra.
	 */
	private volatile PlaylistStatus			status;
	private volatile Playlist.PlaylistLoader			loader;
	private volatile Playlist.PlaylistBuilder			builder;
	/**
	 * Only onStartCommand sets this, and nothing clears it, so it stays true for the rest of this
	 * service instance's life.
	 */
	private volatile boolean				cancelled;
	/**
	 * It is static, so it outlives individual service instances, and callers share it through
	 * getCurrentPlaylist.
	 */
	private static Playlist			currentPlaylist;
	
	private LocalBroadcastManager	broadcastManager;
	
	/**
	 * The worker thread needs a name. Status starts as UNKNOWN in memory only; the preferences are
	 * untouched until setStatus runs.
	 */
	public Shoutcastradio_1615201457_271519784e_PlaylistManager()
	{
		super(Shoutcastradio_1615201457_271519784e_PlaylistManager.class.getSimpleName());
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * The max age is set to 0, so the file is read whatever its timestamp. The 24-hour default in
	 * onHandleIntent applies only to intents that lack this extra.
	 */
	static Intent createLoadIntent(Context context, String filename)
   	{
		Intent intent = new Intent(	A_LOAD, null, context,
									Shoutcastradio_1615201457_271519784e_PlaylistManager.class);

		intent.putExtra(X_FILENAME, filename);
		intent.putExtra(X_MAX_AGE_MILLISECS, 0l);
		return intent;		
   	}
	
	/**
	 * Opens the file to get its timestamp and reads the body only if it is fresh. Example: with
	 * maxAge 86,400,000 and a file written 25 hours ago, the age is 90,000,000, which exceeds
	 * maxAge, so the status becomes STALE and null is returned. A future timestamp gives a
	 * negative age and also counts as stale. On a cancelled or failed open, the status is left at
	 * the caller's LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (null != loader)
		{
			try
			{
				long currentTime = System.currentTimeMillis();
				loader.open(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long dataTimestamp = loader.timestamp;
					long playlistAge = currentTime - dataTimestamp;

					if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified here, before broadcastLoaded makes this the
						// current playlist.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
   	/**
   	 * Reads the persisted value, so it reflects the last setStatus call of any instance, even one
   	 * already destroyed. A missing key gives UNKNOWN.
   	 */
   	static PlaylistStatus getStatus(ContextWrapper context)
   	{
   		PlaylistStatus status = PlaylistStatus.UNKNOWN;
   		SharedPreferences props = context.getSharedPreferences(	PREFIX,
   																Context.MODE_PRIVATE);
   		
   		if (null != props && props.contains(STATUS))
   		{
   			status = PlaylistStatus.valueOf(props.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
   		}
   		
   		return status;
   	}
   	
    public static String getPrefix()
	{
		return PREFIX + ".";
	}

	/**
	 * This is also the SharedPreferences file name. putStatus and getStatus must both use it to
	 * see the same value.
	 */
	private static final String		PREFIX	= "com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager";
    private static final String		STATUS	= "STATUS";

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null or empty filename gives ERROR_SAVING without writing. The write goes through a loader
	 * that wraps the playlist, and replacing the loader field means onDestroy checks this write
	 * loader.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (null == playlist
				|| null == filename
				|| "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (null != loader)
			{
				try
				{
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();				
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field and the preferences in step. Because commit is synchronous, a getStatus call
	 * made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(STATUS, status);
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new	Intent();

		broadcastIntent.setAction(B_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(X_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}	
	
	/**
	 * commit blocks until the value is on disk, which here happens on the worker thread.
	 */
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences props = getSharedPreferences(	PREFIX,
														Context.MODE_PRIVATE);
		
		if (null != props)
		{
			SharedPreferences.Editor editor = props.edit();
			
			if (null != editor)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Runs on the worker thread one intent at a time in arrival order, so a save queued after a
	 * load sees the currentPlaylist that load set.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			final String action = intent.getAction();
			
			if (A_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(X_FILENAME);
				// That is 86,400,000 ms, used only when the extra is absent.
				final long dayMillis = 24 * 60 * 60 * 1000;
				final long maxAge = intent.getLongExtra(X_MAX_AGE_MILLISECS,
														dayMillis);
				
				if (null == filename || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
				
					// Three cancellation sources are combined here. Cancellation wins over a
					// loaded playlist, so a playlist already read is dropped without
					// broadcastLoaded and currentPlaylist stays unchanged.
					boolean isCancelled = cancelled
							|| (null != loader && loader.isCancelled())
							|| (null != builder && builder.isCancelled());
				
					if (isCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null != playlist)
					{
						broadcastLoaded(filename, playlist);
					}
					else
					{
						// Covers the stale, not-found, read-error and failed-loader cases; the
						// status extra tells receivers which one occurred.
						broadcastNotLoaded(filename);					
					}
				}
			}
			else if (A_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
	
				// Later steps use this local copy even if setCurrentPlaylist replaces the static
				// field in the meantime.
				Playlist oldPlaylist = currentPlaylist;
				String currentPlaylistId = null;
				
				if (null != oldPlaylist)
				{
					currentPlaylistId = oldPlaylist.id;
				}
				
				final int trackFiles =
								intent.getIntExtra(X_FILES_RES_ID, 0);
				final int trackTitles =
								intent.getIntExtra(X_TITLES_RES_ID, 0);
				final int trackDescriptions =
								intent.getIntExtra(X_DESCRIPTIONS_RES_ID, 0);
				final int trackTypes =
								intent.getIntExtra(X_TRACK_TYPES_RES_ID, 0);
				final String playlistFilename =
								intent.getStringExtra(X_FILENAME);
				// Saving needs the flag to be true and the filename not to be empty. A null
				// filename passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = 
						!"".equals(playlistFilename)
						&& intent.getBooleanExtra(X_SAVE_AFTER_EXPANDING,
						false);
				Playlist playlist = null;
					
				if (null == oldPlaylist)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						// Returns early, so no further status change or broadcast follows.
						return;
					}
					else
					{
						Resources resources;
						
						if (null !=
										(resources =
												getResources()))
						{
							// The new playlist keeps the old id, title and metadata; only the
							// tracks come from the four resource arrays, which are passed to
							// addTracks together.
							builder = new Playlist.PlaylistBuilder(oldPlaylist.id,
											oldPlaylist.title);
							
							if (null != builder)
							{
								String[] files = resources.getStringArray(trackFiles);
								String[] titles = resources.getStringArray(trackTitles);
								String[] descriptions = resources.getStringArray(trackDescriptions);
								String[] types = resources.getStringArray(trackTypes);
								builder.description = oldPlaylist.description;
								builder.category = oldPlaylist.category;
								builder.author = oldPlaylist.author;
								builder.imageUrl = oldPlaylist.imageUrl;
								playlist = builder
											.addTracks(files, titles, descriptions, types)
											.build();
							}
						}
					}

					// Only the builder is checked here; the cancelled flag was checked before
					// building.
					boolean isCancelled = null != builder && builder.isCancelled();
					
					if (isCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);					
					}
					else if (null != playlist)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the old playlist, while broadcastExpanded then
						// makes the new one current.
						AudioService.onPlaylistExpanded(oldPlaylist);
						broadcastExpanded(playlist);
						
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, playlistFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				}
			}
			else if (A_SAVE.equals(action))
			{
				// SAVING is set here and again inside savePlaylist. While it holds, onDestroy
				// leaves the loader running.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
								intent.getStringExtra(X_FILENAME));
			}
			else if (A_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * The status name is always included, but the filename and id only when they are non-null, so
	 * receivers must cope with missing extras.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new	Intent();

		broadcastIntent.setAction(B_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(X_STATUS, this.status.name());
		
		if (null != filename)
		{
			broadcastIntent.putExtra(X_FILENAME, filename);
		}
		
		if (null != playlistId)
		{
			broadcastIntent.putExtra(X_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastExpanded(Playlist playlist)
	{
		if (null != playlist)
		{
			Intent broadcastIntent = new	Intent();

			broadcastIntent.setAction(B_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before sending, so receivers that call
			// getCurrentPlaylist see it.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(X_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastLoaded(String filename, Playlist playlist)
	{
		if (null != playlist)
		{
			Intent broadcastIntent = new	Intent();

			broadcastIntent.setAction(B_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			broadcastIntent.putExtra(X_FILENAME, filename);
			broadcastIntent.putExtra(X_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastNotLoaded(String filename)
	{
		Intent broadcastIntent = new	Intent();

		broadcastIntent.setAction(B_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(X_STATUS, this.status.name());
		broadcastIntent.putExtra(X_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// This runs before any intent is handled, so every broadcast helper has a manager to use.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A pending or running load is marked cancelled unless the status is SAVING; the builder
		// is cancelled if it is pending or running.
		if (PlaylistStatus.SAVING != status
				&& null != loader
				&&	(loader.isPending()
					|| loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (null != builder &&	(builder.isPending()
								|| builder.isRunning()))
		{
			builder.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread as the intent arrives, so the flags are set while any
		// current job is still running. The intent is still passed to super and so also reaches
		// onHandleIntent, where A_CANCEL does nothing.
		if (null != intent
				&& A_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (null != loader)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (null != builder)
			{
				builder.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return PlaylistStatus.EXPANDING == getStatus(context);
	}

	/**
	 * These read the persisted status, so a value such as EXPANDING stays until the next setStatus
	 * call, even after the service is gone.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return PlaylistStatus.LOADING == status
				|| PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return PlaylistStatus.SAVING == status
				|| PlaylistStatus.EXPANDING == status;
	}
}
