/*
 * Runs playlist work queued as intents, one at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast. LOAD reads a playlist file through
 * Playlist.PlaylistLoader, rejects it if it is too old, and keeps it in the static
 * currentPlaylist. EXPAND builds a new playlist from currentPlaylist plus tracks taken from
 * string-array resources, and can then save it. SAVE writes currentPlaylist to a file. Every
 * status change goes through setStatus, which also stores it in shared preferences, so the static
 * is… helpers can report progress to other components without a service instance. CANCEL is
 * handled on the main thread in onStartCommand.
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
 * An {@link IntentService} subclass for loading, expanding and saving {@link Playlist} instances.
 */
public class Shoutcastradio_1615206114_51487df2b5_PlaylistManager extends IntentService
{
	// Intent actions
	private static final String LOAD = getPackagePrefix() + "action.LOAD";
	/**
	 * Action strings are built from getPackagePrefix, so they all share one namespace with the
	 * broadcast actions below.
	 */
	private static final String EXPAND = getPackagePrefix() + "action.EXPAND";
	private static final String SAVE = getPackagePrefix() + "action.SAVE";
	private static final String CANCEL = getPackagePrefix() + "action.CANCEL";

	// Broadcast actions
	private static final String PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	/**
	 * PLAYLIST_NOT_LOADED carries EXTRA_STATUS and FILENAME, while ERROR carries EXTRA_STATUS plus
	 * whichever of FILENAME and EXTRA_PLAYLIST_ID is known.
	 */
	private static final String PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR = getPackagePrefix() + "broadcast.ERROR";

	/** Intent extra params */
	// Long. To be used when loading playlists. 
	private static final String MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// String. To be used when loading and saving playlists.
	private static final String FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	// Boolean. To be used when expanding playlists.
	private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Int. Resource ID of the array of file name strings to be used when expanding a playlist.
	private static final String FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	// Int. Resource ID of the array of title strings to be used when expanding a playlist.
	private static final String TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	// Int. Resource ID of the array of description strings to be used when expanding a playlist.
	private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Int. Resource ID of the array of track type strings to be used when expanding a playlist.
	private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// String. Status name sent with error and "not loaded" broadcasts.
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	// String. Playlist ID sent with broadcasts.
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	
	
	// State
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These are volatile because onStartCommand and onDestroy write them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Set by a CANCEL intent and checked by the worker after a load finishes and before an
	 * expansion starts.
	 */
	private volatile boolean cancelRequested;
	
	// This lets us keep the currently loaded or expanded Playlist in memory.
	private static Playlist currentPlaylist;
	// Broadcast manager that allows us to easily broadcast Intents locally instead of system-wide
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1615206114_51487df2b5_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1615206114_51487df2b5_PlaylistManager");
	}
	
	public static String getPackagePrefix()
	{
		// The trailing dot lets action names be appended directly; readStatus and saveStatus drop
		// it to form the preferences file name.
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615206114_51487df2b5.PlaylistManager.";
	}

	// Convenience method for loading
	static Intent createLoadIntent(Context context, String filePath)
	{
		// An explicit intent, so it is delivered to this service only.
		Intent intent = new Intent(LOAD, null, context, Shoutcastradio_1615206114_51487df2b5_PlaylistManager.class);
		intent.putExtra(FILENAME, filePath);
		// A max age of zero disables the age check when loading
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when the file opened, was not cancelled or failed, and passed the
	 * age check; otherwise it returns null and the status says why, except after cancel or
	 * failure, where it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				long currentTimeMillis = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
        			// Age is measured from the moment the load began. With a one-day limit
        			// (86400000), a timestamp two hours old gives an age of 7200000, which is
        			// FRESH; 25 hours is STALE. A timestamp in the future gives a negative age,
        			// which is rejected unless the limit is zero or less.
        			long age = currentTimeMillis - loader.timestamp;
        			if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
        			{
        				playlist = loader.read(this);
        				setStatus(PlaylistStatus.FRESH);
		                // AudioService hears about the playlist here, before onHandleIntent sends
		                // the PLAYLIST_LOADED broadcast.
		                AudioService.onPlaylistLoaded(playlist);
        			}
        			else
        			{
        			    setStatus(PlaylistStatus.STALE);
        			}
				}
			} 
			catch (FileNotFoundException fnfe)
			{
			    // This catch must stay before the IOException one, because FileNotFoundException
			    // is a subclass of it.
			    setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			    setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	// Convenience method to read from a saved preference
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		// The file name must match the one in saveStatus. The stored value is an enum name written
		// by saveStatus, so renaming a PlaylistStatus constant would make valueOf throw for values
		// already saved.
		SharedPreferences savedValues = cw.getSharedPreferences(getPackagePrefix().substring(0, getPackagePrefix().length() - 1), MODE_PRIVATE);
		if (savedValues != null && savedValues.contains("STATUS"))
		{
			value = PlaylistStatus.valueOf(savedValues.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return value;
	}

	// Keeps the given playlist in memory
	static void setCurrentPlaylist(Playlist playlist)
	{
		// The static field outlives any one service instance for as long as the process runs, so
		// callers can read or replace the playlist between jobs.
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null filename or an empty filename skips the write and falls through
		// to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field here is what lets onDestroy see a save in progress; it
			// leaves that loader alone because status is SAVING.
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
				// The early return keeps a successful save from reaching the error path below.
				return;
	        }
	        catch (IOException ioe)
	        {
				ioe.printStackTrace();
	        }
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field is assigned first and then saved. commit writes synchronously, so readStatus
		// sees the new value as soon as this returns.
		saveStatus("STATUS", this.status = status);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		// With this category on the intent, a receiver's IntentFilter must list CATEGORY_DEFAULT
		// to match.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent); 
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
        SharedPreferences savedValues = getSharedPreferences(getPackagePrefix().substring(0, getPackagePrefix().length() - 1), MODE_PRIVATE);
        if (savedValues != null)
        {
        	SharedPreferences.Editor editor = savedValues.edit();
        	if (editor != null)
        	{
		        editor.putString(key, status.name());
        		editor.commit();
        	}
        }
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status was set just before each call, for example ERROR_SAVING or
		// CANCELLED_EXPANDING, so receivers learn the reason.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(FILENAME, filename);			
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);				
		}
		broadcastManager.sendBroadcast(broadcastIntent); 
	}
	
	// Returns the playlist currently kept in memory
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These helpers read the stored status, which keeps its last value after the service stops.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method depends on this field, which the service lifecycle sets before
		// any onHandleIntent call.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

    /**
     * Runs when the queue empties or after stopSelf. It cancels a pending or running builder in
     * every case, but cancels the loader only when no save is in progress.
     */
    @Override
    public void onDestroy()
    {
    	// Note that we do not set the loader state to CANCELLED if we are saving.
	    if (status != PlaylistStatus.SAVING)
	    {
	        if (loader != null && (loader.isPending() || loader.isRunning()))
	        {
	            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
	    }
	    if (builder != null && (builder.isPending() || builder.isRunning()))
	    {
	        builder.cancel();
	    }
	    super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect at once rather than waiting behind the current job. The CANCEL intent is still
        // passed to super and later reaches onHandleIntent, which ignores it.
        if (intent != null && CANCEL.equals(intent.getAction()))
        {
        	// Flag the running work as cancelled.
        	cancelRequested = true;
        	if (loader != null)
        	{
        		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        	if (builder != null)
        	{
        		builder.cancel();
        	}
            // Stop the service.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				// Defaults to one day
				final long maxAgeInMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
					// A cancellation overrides whatever status loadPlaylist set, even if a
					// playlist was read.
					if (cancelRequested || ((loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The in-memory playlist is replaced only on a successful load.
						currentPlaylist = playlist;
						loadedIntent.putExtra(FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
						broadcastManager.sendBroadcast(loadedIntent);
					}
					else
					{
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is STALE, NOT_FOUND or ERROR_LOADING, or it is still LOADING
						// when the loader reported cancel or failure without an exception.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// Reached when the FILENAME extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// The static is read once into a local, so a setCurrentPlaylist call from another
				// thread cannot change the source halfway through the work.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null)
				{
					final String sourcePlaylistId = sourcePlaylist.playlistId;
					final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// This is false when the flag is absent or the filename is empty. A missing
					// filename still passes here, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					
					Playlist playlist = null;
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.playlistId);
						return;
					}
					else if (sourcePlaylist != null)
					{
						// Get the resources
						final Resources resources = getResources();
						if (resources != null)
						{
							// Create the builder
							builder = new Playlist.PlaylistBuilder(sourcePlaylist.playlistId, sourcePlaylist.name);
							if (builder != null)
							{
								// Get the string arrays from the resources
								final String[] fileNames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copy the source playlist's fields.
								builder.files = sourcePlaylist.files;
								builder.titles = sourcePlaylist.titles;
								builder.descriptions = sourcePlaylist.descriptions;
								builder.trackTypes = sourcePlaylist.trackTypes;
								playlist = builder.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
					// The builder can be cancelled from the main thread by onStartCommand or
					// onDestroy while addTracks and build run.
					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the source playlist, not the expanded one.
						AudioService.onPlaylistExpanded(sourcePlaylist);
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the optional save, so the expanded
						// playlist is what gets written.
						currentPlaylist = playlist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
						broadcastManager.sendBroadcast(expandedIntent);
						if (saveAfterExpanding)
						{
							// savePlaylist moves the status on from EXPANDED to SAVING and then to
							// SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				}
				else
				{
					// There is no source playlist, so a successful LOAD or a setCurrentPlaylist
					// call must come before EXPAND.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
		        // Writes whatever currentPlaylist holds at this point; a null playlist ends in
		        // ERROR_SAVING.
		        savePlaylist(Shoutcastradio_1615206114_51487df2b5_PlaylistManager.currentPlaylist, intent.getStringExtra(FILENAME));
			}
			else if (CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}
}
