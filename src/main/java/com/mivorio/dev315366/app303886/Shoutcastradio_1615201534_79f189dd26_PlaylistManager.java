/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, chosen
 * by the intent action, and reports each outcome as a local broadcast. Each handled action records
 * a PlaylistStatus both in the instance field and in shared preferences under "STATUS", so the
 * static readers such as isLoading and isSaving can check progress from any ContextWrapper. LOAD
 * reads a file through Playlist.PlaylistLoader and publishes the result in the static sPlaylist.
 * EXPAND rebuilds sPlaylist from resource string arrays through Playlist.PlaylistBuilder and can
 * then save it, and SAVE writes sPlaylist to a file. CANCEL is handled in onStartCommand on the
 * calling thread, so it can stop work that is already running.
 */
package com.mivorio.dev315366.app303886;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615201534_79f189dd26_PlaylistManager extends IntentService 
{
	// current playlist, shared with the rest of the app
	private static Playlist sPlaylist;
	/**
	 * Set in onCreate, and every broadcast goes through it, so no broadcast may be sent before
	 * onCreate has run.
	 */
	private LocalBroadcastManager mBroadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read and change them on the
	 * main thread while onHandleIntent runs on the worker thread; loader is replaced on each load
	 * and each save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Set only by a CANCEL intent, then checked after a load finishes and before an expand starts.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirrors the value persisted by setStatus, and the error and not-loaded broadcasts send its
	 * name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private static final String ACTION_ROOT = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.action."; 
	public static final String ACTION_LOAD = ACTION_ROOT + "LOAD";
	public static final String ACTION_EXPAND = ACTION_ROOT + "EXPAND";
	public static final String ACTION_SAVE = ACTION_ROOT + "SAVE";
	public static final String ACTION_CANCEL = ACTION_ROOT + "CANCEL";
	
	private static final String EXTRA_ROOT = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_ROOT + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_ROOT + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_ROOT + "MAX_AGE_MILLISECS";
	
	// resource ids of the value arrays passed in
	public static final String EXTRA_FILES_RES_ID = EXTRA_ROOT + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_ROOT + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ROOT + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ROOT + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ROOT + "SAVE_AFTER_EXPANDING";
	
	// status name sent with error and not-loaded broadcasts
	public static final String EXTRA_STATUS = EXTRA_ROOT + "STATUS";
	
	/**
	 * Default age limit of one day, used only when a LOAD intent carries no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 1 * AlarmManager.INTERVAL_DAY;

	public static final String BROADCAST_ROOT = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ROOT +  "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ROOT +  "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ROOT +  "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ROOT +  "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_ROOT +  "ERROR";

	
	// should in fact only ever be 1 worker thread
	public Shoutcastradio_1615201534_79f189dd26_PlaylistManager() 
	{
		super("Shoutcastradio_1615201534_79f189dd26_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201534_79f189dd26_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 switches off the staleness check in loadPlaylist, so intents built here
		// load the file whatever its age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the loader is cancelled or failed, or when the file is stale, missing or
	 * unreadable; the status set here tells the caller which case it was. For example, with maxAge
	 * 86400000 and a file stamped two days ago, playlistAge is 172800000, which exceeds the limit,
	 * so the status becomes STALE and the method returns null without reading.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before open, so the age is measured from the start of the
				// load.
				long millisecsLoaded = System.currentTimeMillis();
				loader.open(this, filename);
				boolean cancelled = loader.isCancelled() || loader.hasFailed();
				if (! cancelled)
				{
					long playlistAge = millisecsLoaded - loader.timestamp;
					// A negative age means the timestamp lies in the future, and it is treated as
					// stale too.
					if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs) )
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent stores it
						// in sPlaylist.
						AudioService.onPlaylistLoaded(playlist);	
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return sPlaylist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager", 0);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
		{
			// Returns UNKNOWN when the key is absent; a stored string that is not an enum name
			// makes valueOf throw IllegalArgumentException.
			result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus loadingStatus = readStatus(contextWrapper);
		// Expanding counts as loading here, and isSaving below also counts it, because an expand
		// may end with a save.
		return loadingStatus == PlaylistStatus.LOADING || loadingStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus loadingStatus = readStatus(contextWrapper);
		return loadingStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus savingStatus = readStatus(contextWrapper);
		return savingStatus == PlaylistStatus.SAVING || savingStatus == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix()
	{
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		sPlaylist = playlist;
	}
	
    @Override
    public void onCreate()
    {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
    	// cancel a loader or builder that is still working, unless a save is in progress
    	if (status != PlaylistStatus.SAVING)
    	{
	    	if (loader != null && (loader.isLoading() || loader.isSaving()))
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}

    	// The builder is cancelled even while a save is in progress, unlike the loader above.
    	if (builder != null && (builder.isRunning() || builder.isPending()))
    		builder.cancel();

    	super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// A null intent returns without touching the status.
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With the extra missing, the one-day limit applies.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,  PLAYLIST_MAX_AGE_MILLISECS);
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else
			{
				Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after the load, so a CANCEL that arrives mid-load, or an
				// onDestroy that cancelled the loader, is reported as CANCELLED_LOADING even if a
				// playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (newPlaylist == null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					mBroadcastManager.sendBroadcast(broadcastIntent);
	
				}
				else
				{
					if (newPlaylist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// sPlaylist is set before the broadcast so receivers calling
						// getCurrentPlaylist see the new playlist.
						sPlaylist = newPlaylist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						mBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			Playlist newPlaylist = null;
			
			// the value arrays are passed in by resource id from the caller
			Playlist playlist = sPlaylist;
			// Expanding needs a loaded playlist to build on.
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test when the flag is set, and savePlaylist then rejects
			// it with ERROR_SAVING.
			boolean saveAfterExpanding = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if (playlist != null)
			{
				Resources res = getResources();
				if (res != null)
				{
					builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
					if (builder != null)
					{
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						
						// Playback state is copied so the expanded playlist keeps the current
						// track, shuffle, repeat and position.
						builder.currentTrack = playlist.currentTrack;
						builder.shuffle = playlist.shuffle;
						builder.repeat = playlist.repeat;
						builder.position = playlist.position;
						newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			

			// builder cancelled while expanding
			if (builder != null && builder.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else
			{
				// newPlaylist stays null when getResources returned null, which is reported as
				// ERROR_EXPANDING.
				if (newPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (newPlaylist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// sPlaylist is replaced before the broadcast, as in the load branch.
						sPlaylist = newPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						mBroadcastManager.sendBroadcast(broadcastIntent);
					}
					
					if (saveAfterExpanding)
					{
						// The save runs on the same worker thread, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(newPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			
		}
		else if (ACTION_SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever sPlaylist holds at the time this intent is handled.
			savePlaylist(sPlaylist, filename);
		}
	}
    
    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL acts at once
     * instead of waiting behind the running job. The CANCEL intent is still passed to super and
     * later reaches onHandleIntent, where no branch matches it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action))
    		{
    			cancelled = true;
    			if (loader != null)
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			if (builder != null)
    				builder.cancel();
    			// Asks the service to stop, which leads to onDestroy cancelling whatever is still
    			// running.
    			stopSelf();
    		}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Every status change goes through here so the field and the persisted copy stay in step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager", 0);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor edits = sharedPrefs.edit();
			if (edits != null)
			{
				edits.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made right afterwards sees the
				// new value.
				edits.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		mBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status carries the reason for the error to receivers.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		// file name and playlist id are only added when known
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		mBroadcastManager.sendBroadcast(broadcastIntent);
	}	
	
	/**
	 * Wraps the playlist in a new loader and writes it to the named file. The loader field is
	 * replaced, and while the status is SAVING, onDestroy leaves it running.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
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
	}

}
