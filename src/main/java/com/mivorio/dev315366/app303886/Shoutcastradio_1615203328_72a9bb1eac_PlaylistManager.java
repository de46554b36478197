/*
 * Runs playlist work one request at a time on the IntentService worker thread: loading a playlist
 * file, expanding the shared playlist with tracks from string-array resources, and saving a
 * playlist to a file. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so static helpers such as isLoading can check progress from any component.
 * Each step then reports its outcome through a LocalBroadcastManager broadcast that carries that
 * status. The loaded or expanded playlist itself is handed over through a static field, which
 * expand and save read, so a load must succeed before either has anything to act on. Cancel
 * requests are caught in onStartCommand on the main thread, which flags the running loader or
 * builder.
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
 * A service that loads, expands and saves playlists.
 */
public class Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager extends IntentService {

    /**
     * Request actions dispatched by onHandleIntent; CANCEL is also intercepted earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE	= "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.SAVE";

    /**
     * Used only when a load intent has no max-age extra; 24 × 60 × 60 × 1000 gives 86,400,000.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;	// ms per day
    
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_FILES_RES_ID =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TYPES_RES_ID =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A long value; zero or less makes loadPlaylist accept a playlist of any age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries the PlaylistStatus name current when the broadcast is built, so every broadcaster
     * sets the status first.
     */
    private static final String EXTRA_STATUS =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
    		"com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Broadcast actions for local receivers; ERROR covers failed or cancelled loads, expands and
     * saves, and receivers tell these apart by the status extra.
     */
    private static final String ACTION_ERROR =
    		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED =
    		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load finishes without cancellation but yields no playlist, for example when the
     * file is missing or stale.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED =
    		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
    		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
    		"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_SAVED";
   
    /**
     * Kept in fields rather than locals so the main-thread callbacks onStartCommand and onDestroy
     * can cancel work running on the worker thread; volatile makes the worker's latest assignment
     * visible to them.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistLoader  playlistFile;
    /**
     * Set by a CANCEL request and checked by the load and expand branches.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written to preferences; the broadcasts read this copy rather than the
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty; written by the loaded and expanded broadcasts and read by expand and save.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;

	/**
	 * Preferences file that holds the status; the status key has no prefix, while getPrefix
	 * exposes this name plus a dot.
	 */
	private static final String sharedPreferencesName = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager";
	private static final String sharedPreferencesPrefKeyPrefix = sharedPreferencesName + ".";
	private static final String sharedPreferencesPrefKeyStatus = "STATUS";

	/**
	 * Creates an intent that starts this service to load the playlist found in
	 * the supplied file. If the service is already performing a task this action
	 * will be queued.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context ctxt, String filename) {
		// The explicit component class means only this service receives the intent.
		Intent intent = new Intent(ACTION_LOAD, null, ctxt, Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Overrides DEFAULT_MAX_AGE_MILLISECS, which applies only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// no concern about age
		return intent;
	}
	
    public Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager() {
        super("Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager");
    }
    
    static Playlist getSharedPlaylist() { return sharedPlaylist; }
    static void setSharedPlaylist(Playlist playlist) { sharedPlaylist = playlist; }
    
    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so a caller checking either
     * one sees an expand in progress.
     */
    static boolean isLoading(ContextWrapper context) { 
    	PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);	// loading or expanding
    }
    static boolean isExpanding(ContextWrapper context) { 
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper context) { 
    	PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);	// saving or expanding
    }

    /**
     * Reads the preferences rather than a service field, so it works without a running instance;
     * with no stored value the result is UNKNOWN, and a stored string must be a PlaylistStatus
     * name for valueOf to succeed.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		if ( prefs != null && prefs.contains(sharedPreferencesPrefKeyStatus) )
			status = PlaylistStatus.valueOf(prefs.getString(sharedPreferencesPrefKeyStatus, PlaylistStatus.UNKNOWN.name()));
		return status;
    }

    /**
     * Updates the field before persisting, so a broadcast sent right after this call carries the
     * new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(sharedPreferencesPrefKeyStatus, status);
    }

    private void putStatus(String prefKey, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);		// service context IS the playlist manager
		if ( prefs != null ) {
		    SharedPreferences.Editor editor = prefs.edit();
		    if ( editor != null ) {
			    editor.putString(prefKey, status.name());
			    // commit writes synchronously, so a readStatus from another component straight
			    // afterwards sees this value.
			    editor.commit();	// commit immediately
			}
		}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any request is handled, because every branch of onHandleIntent may
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
	public void onDestroy() { 
    	// Cancel any extant tasks that are occurring
    	if ( this.status != PlaylistStatus.SAVING ) {	// let a save in progress complete
            // Only the loader is spared while saving; flagging it CANCELLED stops a load, but the
            // builder below is cancelled whatever the status.
            if ( playlistFile != null && ( playlistFile.isLoading() || playlistFile.isSaving() ) ) {
        		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
    	}
        if ( expander != null && ( expander.isRunning() || expander.isRunning() ) ) {
    		expander.cancel();
        }
		super.onDestroy(); 
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
    	// effect while onHandleIntent is still busy with an earlier request instead of waiting
    	// behind it.
    	if ( intent != null && ACTION_CANCEL.equals(intent.getAction()) ) {
    		cancelled = true;	// requested cancel
    		if ( playlistFile != null ) {
    			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if ( expander != null ) {
    			expander.cancel();
    		}
    		stopSelf();			// and stop
    	}
	 	// The cancel intent is still passed on and queued; its branch in onHandleIntent does
	 	// nothing.
	 	return super.onStartCommand(intent, flags, startId); 
	}
    
	@Override protected void 
	onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the file is touched, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An intent without the extra gets the one-day default instead of the 0 that
				// createLoadIntent supplies.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            	if ( filename == null || "".equals(filename) ) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}
            	else {
	            	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

	            	// Cancellation is checked before the result, so a partly read playlist is
	            	// never broadcast as loaded; any one of the three flags is enough.
	            	if ( cancelled || 
	            			( playlistFile != null && playlistFile.isCancelled() ) ||
	            			( expander != null && expander.isCancelled() ) ) {
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
	            	} 
	                else if ( loadedPlaylist == null ) {
	                	// The status sent here is whatever loadPlaylist left: NOT_FOUND, STALE or
	                	// ERROR_LOADING, or still LOADING if the loader reported a failure without
	                	// throwing.
	                	Intent notLoadedIntent = new Intent();
	                	notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
	                	notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
	                	notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
	                    broadcastManager.sendBroadcast(notLoadedIntent);
	                }
	                else if ( loadedPlaylist != null ) {
	                    // A loaded playlist is available 
	                    broadcastPlaylistLoaded(filename, loadedPlaylist);
	                }
            	}
            } 
            else if (ACTION_EXPAND.equals(action)) {
            	// Expansion acts upon the previously loaded shared playlist
                setStatus(PlaylistStatus.EXPANDING);

            	// Reads the playlist published by an earlier load or expand; it stays null until
            	// one of them succeeds.
            	Playlist basePlaylist = sharedPlaylist;		
    			Playlist expandedPlaylist = null;
				boolean saveAfterExpanding = false;

            	if ( basePlaylist != null ) {
                    // All four ids are read below, so each must name a string-array resource; the
                    // default of 0 is not a valid resource id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing extra gives null, which passes this test; savePlaylist then
                    // reports ERROR_SAVING for the null name.
                    if ( !"".equals(filename) ) {
                    	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                	
                	// A cancel seen before building returns at once and skips the result handling
                	// below.
                	if ( cancelled ) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, basePlaylist.id); 
                		return;
                	}
                	else {
	                	// Process the base playlist ...
                    	// Note: the unrealised playlist (expander) is retained in an instance variable
                    	// so that it can be cancelled. 
                	
                        if ( basePlaylist != null ) {
                            Resources res = this.getResources();
                            if ( res != null ) {
                            	// A new builder for each request; the base playlist is not
                            	// modified, and only its id, name and the fields copied below are
                            	// reused.
                            	expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.name);
                                if ( expander != null ) {
                            		String[] files = res.getStringArray(filesResId);
                            		String[] titles = res.getStringArray(titlesResId);
                            		String[] descriptions = res.getStringArray(descriptionsResId);
                            		String[] types = res.getStringArray(typesResId);
                            		// Maintain base playlist state
                            		expander.url	          = basePlaylist.url;
                            		expander.defaultMediaType = basePlaylist.defaultMediaType;
                            		expander.indexTrack       = basePlaylist.indexTrack;
                            		expander.webpageUri       = basePlaylist.webpageUri;
                            		// Expand the playlist ...
                            		expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                	}
                        
                    // Checked after the build, so a cancel that arrives during addTracks wins over
                    // any playlist that was built.
                    if ( expander != null && expander.isCancelled() ) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, basePlaylist.id); 	// signal cancellation to receivers
                	}
                    else if ( expandedPlaylist != null ) {
                    	// Order matters: the EXPANDED status and the broadcast, which publishes
                    	// sharedPlaylist, come before the save, which changes the status to
                    	// SAVING.
                    	setStatus(PlaylistStatus.EXPANDED);
                    	// Notify the audio service
                    	AudioService.onPlaylistExpanded(basePlaylist);
                    	// Signal that the playlist was expanded
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // Save expanded playlist to disk if requested
                	    if (saveAfterExpanding)
                	    	savePlaylist(expandedPlaylist, filename);
                	}
                	else {
                		// Reached when resources were unavailable or the builder produced no
                		// playlist.
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, basePlaylist.id);
                	}
                }
            	else {
            		// No playlist has been loaded to expand
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		// No playlist id is available, so the error carries only the status.
            		broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
                // Save the shared playlist
                setStatus(PlaylistStatus.SAVING);
            	// Publishes no new shared playlist; savePlaylist treats a null shared playlist or
            	// filename as an error.
            	savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// Handled in onStartCommand
            }
        }
    }

    /**
     * Success and every failure both end with a status and a broadcast: a null playlist, a null or
     * empty filename, or an IOException from write all fall through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist expandedPlaylist, String filename) {
		if ( expandedPlaylist != null && filename != null && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);		// could be called by expand or save
	    	// Stored in the field so onDestroy can see a write in progress; onDestroy leaves the
	    	// loader alone while the status is SAVING.
	    	playlistFile = new Playlist.PlaylistLoader(expandedPlaylist);
	    	if ( playlistFile != null ) {
		    	try {
		    		// Save playlist to disk
					playlistFile.write(this, filename);
		        	setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning here is what skips the error reporting below.
					return;		// done
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }

	/**
     * Handle a load of the playlist.
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Replaces any loader from an earlier request, so the cancel and isCancelled checks apply
        // to this load.
        playlistFile = new Playlist.PlaylistLoader();
        if ( playlistFile != null ) {
            try {
				// Sampled before open, so the time spent opening the file does not count toward
				// the age.
				long now = System.currentTimeMillis();
				playlistFile.open(this, filename);
				
				// Only use the result when loading was neither cancelled nor failed
				if ( !playlistFile.isCancelled() && !playlistFile.hasFailed() ) {
					// With the one-day default, a file stamped two hours ago gives 7,200,000 ms,
					// within 86,400,000, so it is read and marked FRESH; one stamped 25 hours ago
					// gives 90,000,000 and is STALE. A timestamp later than now gives a negative
					// age, which is STALE unless the age check is disabled.
					long age = now - playlistFile.timestamp;

		            // A max age of zero or less accepts a playlist of any age
		            if ( maxAgeMillis <= 0L || ( age >= 0L && age <= maxAgeMillis ) ) {
		        		playlist = playlistFile.read(this);
		        		setStatus(PlaylistStatus.FRESH);
		        		// Only a fresh read reaches the audio service; a stale file returns null
		        		// without being read.
		        		AudioService.onPlaylistLoaded(playlist);
		            }
		            else {
		        		setStatus(PlaylistStatus.STALE);
		            }
		        }
			} 
            catch (FileNotFoundException e) {
        		// FileNotFoundException extends IOException, so this catch must come first for a
        		// missing file to report NOT_FOUND.
        		setStatus(PlaylistStatus.NOT_FOUND);
			} 
            catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        
        return playlist;
    }

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		// The playlist itself is shared through a static field, the broadcast only carries its id
		if ( playlist != null ) {
	    	Intent loadedIntent = new Intent();
	    	loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
	    	loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	// Published before sending, so a receiver that calls getSharedPlaylist on receipt gets
	    	// this playlist.
	    	sharedPlaylist = playlist;
	    	loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		// The playlist itself is shared through a static field, the broadcast only carries its id
		if ( playlist != null ) {
	    	Intent expandedIntent = new Intent();
	    	expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
	    	expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	// Replaces the loaded playlist, so later saves and expands act on the expanded one.
	    	sharedPlaylist = playlist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        broadcastManager.sendBroadcast(expandedIntent);
		}
	}

	/**
	 * Carries no status extra; the SAVED status has already been written to the preferences.
	 */
	private void broadcastSaved(String filename) {
    	Intent savedIntent = new Intent();
    	savedIntent.setAction(ACTION_PLAYLIST_SAVED);
    	savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
	}

	/**
	 * Both identifiers are optional and left out when null, so a load error carries a filename and
	 * an expand error a playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
    	Intent errorIntent = new Intent();
    	errorIntent.setAction(ACTION_ERROR);
    	errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	errorIntent.putExtra(EXTRA_STATUS, status.name());
    	if ( filename != null )
    		errorIntent.putExtra(EXTRA_FILENAME, filename);
    	if ( playlistId != null )
    		errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Returns the preferences name followed by a dot, for keys built elsewhere; the status key in
	 * this class does not use it.
	 */
	public static String getPrefix() { return sharedPreferencesPrefKeyPrefix; }

}
