/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying a status name, a filename or a playlist
 * id. The static current playlist is shared across requests: a successful load or expansion
 * replaces it, expansion and saving read it, and takePendingPlaylist hands it off and clears it.
 * Every step records a PlaylistStatus both in a field and in private SharedPreferences, so other
 * components can poll progress through readStatus and the is-helpers. Cancel requests are handled
 * in onStartCommand, which sets flags that the worker checks after loading or expanding.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 */
public class Shoutcastradio_1615206214_482b09a949_PlaylistManager extends IntentService {
	
    /**
     * Request actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand before it
     * reaches the queue.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.action.CANCEL";

    /**
     * FILENAME is read from requests and also reused as an extra on the outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * 0 disables the age check in loadPlaylist; if the extra is absent, onHandleIntent defaults to
     * 86400000 ms (24 hours).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /*Extras sent with the status broadcasts*/
    static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it outlives a single service instance for as long as the process lives; read and
     * written both by the worker and by callers of the static accessors.
     */
    private static Playlist currentPlaylist = null;
 
	/**
	 * Preferences file holding the single "STATUS" key written by saveStatus and read by
	 * readStatus.
	 */
	private static final String PREFS_REGISTRATION_NAME = 
		"com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager";
    
    /*Broadcast actions sent by this service*/
    static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends with no playlist and was not cancelled; its EXTRA_STATUS gives the
     * reason, such as STALE, NOT_FOUND or ERROR_LOADING.
     */
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    
    static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Used for rejected input, failed writes and expansions, and cancellations alike; receivers
     * must read EXTRA_STATUS to tell them apart.
     */
    static final String ACTION_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.broadcast.ERROR";
        
    private LocalBroadcastManager broadcastManager;
        
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * uses these fields on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	private volatile boolean cancelled;
	
	/**
	 * Starts as UNKNOWN in each instance, while the persisted copy may still hold the last value
	 * from an earlier instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    
    /**
     * Passing 0L explicitly matters: without the extra, the load would fall back to the 24-hour
     * limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, 
    			Shoutcastradio_1615206214_482b09a949_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// no age limit
    	return intent;
    }
    
    
    /**
     * Opens the file, rejects it as STALE when a positive limit is set and its timestamp is out of
     * range, and otherwise reads it and marks it FRESH. Example: limit 86400000, file written
     * 90000000 ms ago, age exceeds limit, returns null. A timestamp in the future gives a negative
     * age and is also stale. If the loader is cancelled or failed after open, null is returned and
     * the status is left as set by the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {

    	this.loader = new Playlist.PlaylistLoader();              

    	if (this.loader == null) {
    		return null;
    	}
    	
    	Playlist playlist = null;
    	PlaylistStatus badStatus = PlaylistStatus.UNKNOWN;
    	
		try {
			// Captured before open so the age is measured from when the request began.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long ageInMilliseconds = now - loader.timestamp;
				if (maxAgeInMilliseconds > 0) {
					if (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMilliseconds) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				}
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent broadcasts the result.
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException fnf) {
			badStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			badStatus = PlaylistStatus.ERROR_LOADING;
		}

		// badStatus stays UNKNOWN on the success and stale paths, so only real failures overwrite
		// FRESH or STALE here.
		if (badStatus != PlaylistStatus.UNKNOWN) {
			setStatus(badStatus);
		}
		
		return playlist;
    }
    
    
    /**
     * Keeps the field and the persisted copy in step; commit writes synchronously, so readStatus
     * sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus("STATUS", this.status);
    }

    
	private void saveStatus(String statusKey, PlaylistStatus status) {
    	SharedPreferences settings = 
    		getSharedPreferences(PREFS_REGISTRATION_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
				// Stored by enum name; readStatus turns it back with valueOf, so renaming a
				// constant breaks reading values already stored.
				editor.putString(statusKey, status.name());
				editor.commit();
    		}
    	}
    }

    
    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
    	
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences settings = cw.getSharedPreferences(PREFS_REGISTRATION_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
    		if(settings.contains("STATUS")){
    			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}

    	return status;
    	
    }

    
	/**
	 * Sends the instance's current status, so callers must call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistID) {
		
    	Intent err = new Intent();
    	err.setAction(ACTION_ERROR);
    	err.addCategory(Intent.CATEGORY_DEFAULT);
     	err.putExtra(EXTRA_STATUS, status.name());
     	
     	if (null != filename)
     		err.putExtra(EXTRA_FILENAME, filename);
     	
     	if (null != playlistID)
     		err.putExtra(EXTRA_PLAYLIST_ID, playlistID);

     	broadcastManager.sendBroadcast(err);
		
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1615206214_482b09a949_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	
    /**
     * Matches the start of the ACTION constants' strings, not the EXTRA ones, which use a shorter
     * prefix.
     */
    public static String getPrefix() {
    	return "com.mivorio.dev315366.app303886.Shoutcastradio_1615206214_482b09a949.PlaylistManager.";
    }
    
    
	private void broadcastSaved(String filename) {
		
    	Intent intent = new Intent();
    	intent.setAction(ACTION_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	intent.putExtra(EXTRA_FILENAME, filename);
    	
    	broadcastManager.sendBroadcast(intent);
    	
	}

	
	/**
	 * Null or empty input fails at once with ERROR_SAVING; otherwise the status goes SAVING, then
	 * SAVED with a saved broadcast, or ERROR_SAVING with an error broadcast. The loader field is
	 * replaced by one wrapping the playlist, and onDestroy leaves it running while the status is
	 * SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) {
			return;
		}
		
		try {
			this.loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	}

	
    /**
     * These helpers read the persisted status, so they work from any component with a context,
     * whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper cw) {
    	return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = readStatus(cw);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = readStatus(cw);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    
    public Shoutcastradio_1615206214_482b09a949_PlaylistManager() {
        // The name is given to the worker thread IntentService creates.
        super("Shoutcastradio_1615206214_482b09a949_PlaylistManager");
    }

    
	@Override
	public void onCreate() {
		super.onCreate();
		// Local broadcasts reach only receivers registered with LocalBroadcastManager in this
		// process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		
		// cancel any load or expansion that is still running
		if (status != PlaylistStatus.SAVING 
			&& loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (builder != null && (builder.isExpanding() || builder.isPending())) {
			builder.cancel();
		}
		
		super.onDestroy();
	}


	@Override
    protected void onHandleIntent(Intent intent) {
        
    	if (intent == null) {
        	return;
        }
    	
        final String action = intent.getAction();
        
        if (ACTION_LOAD.equals(action)) {

        	// Persisted before input is checked, so even a rejected request overwrites the
        	// previous status.
        	setStatus(PlaylistStatus.LOADING);
        	
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); //default to 24hrs
        	if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
        	}
        	
            Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);

			// The cancelled flag is never reset in an instance, so any load still queued after a
			// cancel runs but reports CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled())
				|| (builder != null && builder.isCancelled())) {
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);
            	return;
            }
			
            if (playlist == null) {
                
            	Intent err = new Intent();
            	err.setAction(ACTION_PLAYLIST_NOT_LOADED);
            	err.addCategory(Intent.CATEGORY_DEFAULT);
             	err.putExtra(EXTRA_STATUS, status.name());
            	err.putExtra(EXTRA_FILENAME, filename);
             	broadcastManager.sendBroadcast(err);
                    
            } else {
            	
            	Intent broadcastIntent = new Intent();
             	broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
             	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         	    // Set before sending so receivers that call getCurrentPlaylist see the new
         	    // playlist.
         	    setCurrentPlaylist(playlist);
         	    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
             	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
             	broadcastManager.sendBroadcast(broadcastIntent);

            }

        } else if (ACTION_EXPAND.equals(action)) {

        	setStatus(PlaylistStatus.EXPANDING);
        	
        	final Playlist playlist = getCurrentPlaylist();

        	
        	// Expansion works on the current playlist, so a successful load must come first.
        	if (playlist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, null);
        		return;
        	}

            final String playlistID = playlist.id;

            // All four resource ids are required; a missing extra gives 0, which getStringArray
            // cannot resolve.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    		final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    		final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    		
    		final String expandedPlaylistFilename = 
    			intent.getStringExtra(EXTRA_FILENAME);
    		
    		// A null filename passes this test; savePlaylist then rejects it and broadcasts
    		// ERROR_SAVING.
    		final boolean saveAfterExpand = 
    			!"".equals(expandedPlaylistFilename) 
    			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
   		
    		Playlist expanded = null;

        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlist.id);
            	return;
        	} else if (playlist != null) {
        		Resources res = getResources();
            	if (res != null) {
            		builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
            		if (builder != null) {
		        		final String[] files = res.getStringArray(filesResId);
		        		final String[] titles = res.getStringArray(titlesResId);
		        		final String[] descriptions = res.getStringArray(descsResId);
		        		final String[] trackTypes = res.getStringArray(typesResId);
		        		// The builder is seeded with the current playlist's tracks before
		        		// addTracks gets the resource arrays.
		        		builder.files = playlist.files;
		        		builder.titles = playlist.titles;
		        		builder.descriptions = playlist.descriptions;
		        		builder.trackTypes = playlist.trackTypes;
		        		expanded = builder.addTracks(files, titles, descriptions, trackTypes).build();
            		}            		
            	}		        		
        	}
        	
        	// builder.cancel() from onStartCommand or onDestroy is noticed here, after build
        	// returns.
        	if (builder != null && builder.isCancelled()) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistID);
            	return;    		
        	}

            if (expanded != null) {

            	setStatus(PlaylistStatus.EXPANDED);
             	AudioService.onPlaylistExpanded(playlist);
        		
        		if (expanded != null) {
	            	Intent broadcastIntent = new Intent();
	             	broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
	             	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	         	    // The expanded playlist replaces the current one before the broadcast goes
	         	    // out.
	         	    setCurrentPlaylist(expanded);
	             	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
	             	broadcastManager.sendBroadcast(broadcastIntent);
        		}
        		// Status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING; the save result comes
        		// as a separate broadcast.
        		if (saveAfterExpand) {
	        		this.savePlaylist(expanded, expandedPlaylistFilename);
        		} 
        	
            } else {
            	
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistID);
            	
            }

        } else if (ACTION_SAVE.equals(action)) {
        	
        	setStatus(PlaylistStatus.SAVING);

        	// A null current playlist makes savePlaylist report ERROR_SAVING.
        	Playlist playlistToSave = getCurrentPlaylist();
        	
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);

   			this.savePlaylist(playlistToSave, filename);
        	
        } else if (ACTION_CANCEL.equals(action)) {

        	// cancellation is handled in onStartCommand
        	
        }

    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while the worker is busy instead of
		// waiting in the queue. The intent is still passed to super and later reaches the empty
		// CANCEL branch.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Clears the shared playlist, so later expand or save requests fail until another load
     * succeeds.
     */
    static Playlist takePendingPlaylist() {
        Playlist playlist = getCurrentPlaylist();
        setCurrentPlaylist(null);
        return playlist;
    }
}
