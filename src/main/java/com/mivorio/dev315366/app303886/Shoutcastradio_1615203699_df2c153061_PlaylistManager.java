/*
 * An IntentService that loads, expands and saves a single playlist on its worker thread and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * status field and in SharedPreferences through setStatus, so other components can poll it through
 * the static getStatus and is… helpers. A playlist that is loaded or expanded is stored in the
 * static currentPlaylist, and later SAVE and EXPAND requests read it from there. A CANCEL intent
 * is handled in onStartCommand on the main thread: it flags the loader or expander that the worker
 * thread is using, and onHandleIntent checks those flags after the work returns.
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

public class Shoutcastradio_1615203699_df2c153061_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with the string returned by getActionPrefix, followed
     * by "action." or "broadcast.".
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.CANCEL";

    private static final String ACTIONBROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTIONBROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTIONBROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTIONBROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTIONBROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

	// Default maximum age of a cached playlist (one day)
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Static, so it is shared with callers through getCurrentPlaylist and setCurrentPlaylist and
	 * outlives any one service instance.
	 */
	private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcaster;

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistBuilder expander = null;
    private volatile Playlist.PlaylistLoader loader = null;

    /**
     * Nothing in this class resets the flag, so once a cancel arrives, any LOAD or EXPAND that
     * this instance handles afterwards reports a cancelled status.
     */
    private volatile boolean cancelled = false;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a cached file of any age is
     * accepted. The one-day default applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                Shoutcastradio_1615203699_df2c153061_PlaylistManager.ACTION_LOAD,
                null, context, Shoutcastradio_1615203699_df2c153061_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed. In each case except the last it sets a matching status. After a cancel or failure
     * the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long oldness) {
    	Playlist list = null;
        
        loader = new Playlist.PlaylistLoader();
        PlaylistStatus errorStatus = null;
        
        if (loader != null) {
	        try {
	        	long startLoad = System.currentTimeMillis();
	        	loader.open(this, filename);
    	        if (!loader.isCancelled() && !loader.hasFailed()) {
		        	// Worked example: with oldness 86,400,000 and a timestamp 90,000,000 ms before
		        	// startLoad, the age exceeds the limit and the result is STALE. A timestamp
		        	// later than startLoad gives a negative age, which is also STALE.
		        	long cacheAge = startLoad - loader.timestamp;
		        	// If negative age or too old
		        	if (oldness > 0 && (cacheAge < 0 || cacheAge > oldness)) {
			        	setStatus(PlaylistStatus.STALE);
		        		return list;
		        	}
                    // The AudioService is told about the new list before the caller broadcasts it.
                    list = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(list);
		        }
	        } 
	        catch (FileNotFoundException fnfe) {
	        	errorStatus = PlaylistStatus.NOT_FOUND;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		errorStatus = PlaylistStatus.ERROR_LOADING;
	    	}
	        if (errorStatus != null) {
	        	setStatus(errorStatus);
	        }
        }
		return list;
    }
    

    /**
     * Reads the persisted status, so it also works from components that have no reference to the
     * running service. It returns UNKNOWN when nothing has been stored yet. Enum.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPreferences =
    		contextWrapper.getSharedPreferences(
   				PREFS_NAME, Context.MODE_PRIVATE);
    	if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
    		status = PlaylistStatus.valueOf(
					sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())
			);
    	}
    	return status;
    }     

	public static String getActionPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061" + ".PlaylistManager" + ".";
	}
    
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it writes
	 * through a new loader, which replaces the field so that cancellation reaches this write.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// setStatus runs first so that the error broadcast carries ERROR_SAVING in
			// EXTRA_STATUS.
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	}

	
	/**
	 * commit is synchronous, so the stored value is already visible to getStatus by the time any
	 * broadcast that follows is sent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTIONBROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);	
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences =
			getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS is read from the status field, so callers set the status before calling this.
	 * The filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String tempListId) {
		Intent intent = new Intent();
		intent.setAction(ACTIONBROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (tempListId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, tempListId);
		}
		broadcaster.sendBroadcast(intent);	
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}    
	
    static boolean isExpanding(ContextWrapper ctx) {
    	return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

	
    static boolean isLoading(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	// EXPANDING counts as loading here, and isSaving counts it as saving too.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

	
    static boolean isSaving(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    
    public Shoutcastradio_1615203699_df2c153061_PlaylistManager() {
        super("Shoutcastradio_1615203699_df2c153061_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        
        // Get a LocalBroadcastManager for sending broadcasts
        broadcaster = LocalBroadcastManager.getInstance(this);
    }    
    
    
    /**
     * The loader is marked cancelled only if the current status is not SAVING. The expander is
     * cancelled only if it is still pending or running.
     */
    @Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING) {
	    	if (loader != null && (loader.isLoading() || loader.isSaving())) {
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
        
        super.onDestroy();
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent == null) {
    		return;
        }
        
        String action = intent.getAction();
        
        if (ACTION_LOAD.equals(action)) {
    		// LOADING is stored before validation, so getStatus shows that a request is in
    		// progress even when the filename turns out to be invalid.
    		setStatus(PlaylistStatus.LOADING);
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		long oldness = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
    		
    		if (filename == null || "".equals(filename)) {
    			setStatus(PlaylistStatus.ERROR_LOADING);
    			broadcastError(filename, null);
    			return;
    		}
    		
    		Playlist playlist = loadPlaylist(filename, oldness);
    		
    		// The expander can be left over from an earlier EXPAND in the same instance, so its
    		// cancellation also counts as cancelling this load.
    		if (cancelled || 
    				((this.loader != null) && this.loader.isCancelled()) || 
    				((this.expander != null) && this.expander.isCancelled())) {
    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    			broadcastError(filename, null);
    			return;
    		}
    		
			if (playlist != null) {
				broadcastLoadedPlaylist(playlist, filename);
			}
			else {
				// This is reached for a stale, missing or unreadable file, and for a loader that
				// failed without an exception. The broadcast carries whichever status was last
				// set.
				broadcastLoadNotPlaylist(filename);
			}
        } 
        else if (ACTION_EXPAND.equals(action)) {
        	Playlist oldList = null;
        	Playlist newList = null;
        	int trackFilesResId;
        	int trackTitlesResId;
        	int trackDescriptionsResId;
        	int trackTypesResId;
        	String filename;
        	boolean saveAfter;
    		setStatus(PlaylistStatus.EXPANDING);

        	// EXPAND builds on the playlist that the last LOAD or EXPAND stored. Without one, it
        	// fails with ERROR_EXPANDING and sends no playlist id.
        	oldList = Shoutcastradio_1615203699_df2c153061_PlaylistManager.currentPlaylist; 
        	if (oldList != null) {
	        	String oldListBuilderId = oldList.id;	    
	        	
	    		trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);	
	    		trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);	
	    		trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);	
	    		trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);	
	    		filename = intent.getStringExtra(EXTRA_FILENAME);
	    		// An empty filename disables saving. A null filename leaves the flag as sent, and
	    		// savePlaylist then rejects it with ERROR_SAVING after the expanded broadcast.
	    		saveAfter = !("".equals(filename)) &&
	    				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    		
		    	if (cancelled) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, oldList.id);
		    		return;
		    	}
		    	else {
		    		if (oldList != null) {
		    			Resources resources = getResources();
		    			if (resources != null) {
		        			// The builder keeps the old list's id and name and copies its
		        			// metadata, and the tracks come from four parallel string-array
		        			// resources.
		        			expander = new Playlist.PlaylistBuilder(oldList.id, oldList.name);
		        			if (expander != null) {
				    			String[] trackFiles = resources.getStringArray(trackFilesResId);	
				    			String[] trackTitles = resources.getStringArray(trackTitlesResId);	
				    			String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);	
				    			String[] trackTypes = resources.getStringArray(trackTypesResId);	
				    			expander.description = oldList.description;
				    			expander.artwork = oldList.artwork;
				    			expander.author = oldList.author;
				    			expander.copyright = oldList.copyright;
				    			// Makes new list but does not serialize or save new list
				    			newList = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
		        			}
		    			}
		    		}
		    	}
        	
		    	// The order is cancellation first, then a null result as an error, then success.
		    	if (expander != null && expander.isCancelled()) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, oldListBuilderId);
		    	}
		    	else if (newList == null) {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, oldListBuilderId);
		    	}
		    	else {
		    		setStatus(PlaylistStatus.EXPANDED);
		    		// AudioService receives the old list, and broadcastExpandedPlaylist then
		    		// replaces currentPlaylist with the new list.
		    		AudioService.onPlaylistExpanded(oldList);
		    		broadcastExpandedPlaylist(newList);
		    		if (saveAfter) {
		    			savePlaylist(newList, filename);
		    		}
		    	}
        	}  // Current playlist is not null
        	else {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		broadcastError(null, null);
        	}
        } 
        else if (ACTION_SAVE.equals(action)) {
    		setStatus(PlaylistStatus.SAVING);
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		// Saves whatever currentPlaylist holds at this moment. savePlaylist sets SAVING again
    		// and handles a null list or filename.
    		savePlaylist(getCurrentPlaylist(), filename);
        } 
        else if (ACTION_CANCEL.equals(action)) {
        	// Cancelling is handled in onStartCommand
        }
    }


	private void broadcastExpandedPlaylist(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTIONBROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced before sending, so a receiver that calls
			// getCurrentPlaylist gets the list named by the broadcast id.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	
	private void broadcastLoadedPlaylist(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTIONBROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As in the expand broadcast, the list is published before receivers are notified.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	
	private void broadcastLoadNotPlaylist(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTIONBROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status lets a receiver tell STALE, NOT_FOUND and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) { 
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true; 
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	// Stopping the service leads to onDestroy, which cancels the loader or expander
            	// again under its own conditions.
            	stopSelf();
            }
		}
        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId); 
     }

	
}
