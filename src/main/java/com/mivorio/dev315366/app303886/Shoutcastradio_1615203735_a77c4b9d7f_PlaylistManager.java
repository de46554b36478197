/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread and reports each
 * outcome to the app through local broadcasts. Load, expand and save intents are handled one at a
 * time in onHandleIntent. Cancel is acted on earlier, in onStartCommand on the main thread,
 * through volatile fields the worker polls. The last loaded or expanded playlist sits in a static
 * field shared with package code. Each status change is mirrored to SharedPreferences so that
 * static readers can query it, and an expand job needs a current playlist to exist first.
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

public class Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives each service instance, because the service stops when its queue
	 * empties and later expand or save jobs read it in a new instance.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker; setStatus also copies it to preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader of whichever load or save ran last, so cancel and onDestroy can reach the
	 * job in progress.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;

	/**
	 * Set only by a cancel intent and never reset, so a later load or expand in the same instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go only to receivers in this app process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if ( status != PlaylistStatus.SAVING ) {
			// A loader that is saving is left to finish.
			
			if ( playlistLoader != null ) {
				if ( playlistLoader.isPending() || playlistLoader.isRunning() ) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		// The expander is cancelled whatever the status is, unlike the loader above.
		if ( playlistExpander != null ) {
			if ( playlistExpander.isPending() || playlistExpander.isRunning() ) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}



	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	
	/**
	 * Extras use a shorter prefix than actions and broadcasts, so receivers must use these
	 * constants rather than build keys from getActionPrefix().
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	
    public Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager() {
        super("Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager");
    }



	private static final String PREF_KEY = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager";
    
	/**
	 * The value stored under this key is the enum constant's name.
	 */
	private static final String PREF_STATUS = "STATUS";

    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		
		return ( st == PlaylistStatus.EXPANDING );
	}

	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		
		// Expanding also counts as loading here.
		return ( st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING );  
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus st = readStatus(context);
		
		return ( st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING );  
	}


	/**
	 * Reads preferences instead of the field so any context can ask, and a status persists after
	 * the service stops; with no key stored it returns UNKNOWN, and valueOf throws
	 * IllegalArgumentException on a name that is not a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;

    	SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

    	if (prefs != null && prefs.contains(PREF_STATUS)) {
    		String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
    }
    
	
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.EXTRA_FILENAME, filename);
		
		// Max age 0 turns off the staleness check in loadPlaylist, which needs a value above zero,
		// whereas an intent without this extra gets the one-day default.
		intent.putExtra(Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic.
				final long defaultMaxAge = 1000 * 60 * 60 * 24;		// 1 day max age for cached content by default
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultMaxAge);
				
				// A null or empty filename ends the job at once with ERROR_LOADING and an error
				// broadcast.
				if ( filename != null && !"".equals(filename) ) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				}
				else {
					playlist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Cancellation is checked after loading, so a cancel that arrives mid-load
				// discards even a successful result.
				if ( cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled()) ) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if ( playlist != null ) {
					if ( playlist != null ) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// Status here says why loading gave nothing, for example STALE, NOT_FOUND or
					// ERROR_LOADING as set in loadPlaylist.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				
				return;
			}
			
			// Builds a new playlist from four string-array resources, keeping the current
			// playlist's id, title and metadata.
			if ( ACTION_EXPAND.equals(action) ) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;

				Playlist current_playlist = getCurrentPlaylist();
				
				if ( current_playlist == null ) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String id = current_playlist.id;
				
				// All four ids must be supplied, since 0 is not a valid resource id and
				// getStringArray throws Resources.NotFoundException for it.
				final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty name; a null filename passes this test but
				// savePlaylist then fails it with ERROR_SAVING.
				final boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if ( cancelled ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current_playlist.id);
					return;
				} else if ( current_playlist != null ) {
					Resources resources = getResources();
					
					if ( resources != null ) {
						// Kept in a field so a cancel handled on the main thread can reach it
						// during addTracks and build.
						playlistExpander = new Playlist.PlaylistBuilder(current_playlist.id, current_playlist.title);
						
						if ( playlistExpander != null ) {
							String[] files = resources.getStringArray(files_res_id);
							String[] titles = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(descriptions_res_id);
							String[] playlistTypes = resources.getStringArray(track_types_res_id);
							
							playlistExpander.description = current_playlist.description;
							playlistExpander.author = current_playlist.author;
							playlistExpander.imageUrl = current_playlist.imageUrl;
							playlistExpander.link = current_playlist.link;
							
							playlist = playlistExpander.addTracks(files, titles, descriptions, playlistTypes).build();
						}
					}
				}
				
				// Cancellation wins over success, so a playlist built after a cancel is dropped.
				if ( playlistExpander != null && playlistExpander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if ( playlist != null ) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the playlist as it was before expanding;
					// setCurrentPlaylist below then swaps in the expanded one.
					AudioService.onPlaylistExpanded(current_playlist);
					
					if ( playlist != null ) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					
					// Runs on the same worker job, so status goes EXPANDED, then SAVING, then
					// SAVED or ERROR_SAVING.
					if ( save_after_expanding ) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
				
				return;
			}
			
			if ( ACTION_SAVE.equals(action) ) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves whatever playlist is current; if none exists, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				
				savePlaylist(playlist, filename);
				
				return;
			}

			// Nothing to do here, because onStartCommand has already acted on this intent before
			// it was queued.
			if ( ACTION_CANCEL.equals(action) ) {
				
				// Cancellation is handled in onStartCommand().
				
				return;
			}

		}
		
	}
	
	
	/**
	 * Runs on the main thread when the intent arrives, so a cancel reaches a job still running on
	 * the worker instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ( ACTION_CANCEL.equals(action) ) {
				cancelled = true;
				
				if ( playlistLoader != null ) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if ( playlistExpander != null ) {
					playlistExpander.cancel();
				}
				
				this.stopSelf();
			}
		}

		// The superclass still queues every intent, cancel included, which is why onHandleIntent
		// has an empty branch for it.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Returns null when the loader is cancelled or failed, when the file is stale, missing or
	 * unreadable, and sets the status that explains it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
	
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		
		if ( playlistLoader != null ) {
			try {
				final long current_time = System.currentTimeMillis();
				
				playlistLoader.open(this, filename);
				
				if ( playlistLoader.isCancelled() || playlistLoader.hasFailed() ) {
					return playlist;
				}
				
				// Example: a file saved two days ago gives age 172,800,000 ms, above the default
				// 86,400,000, so it is STALE; a saved time in the future gives a negative age and
				// is STALE too.
				final long age = current_time - playlistLoader.savedTime;
				
				if ( maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs) ) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				
				playlist = playlistLoader.read(this);
				
				setStatus(PlaylistStatus.FRESH);
				
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}



	private void savePlaylist(Playlist playlist, String filename) {
		if ( playlist == null || filename == null || "".equals(filename) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
		}
		
		// Replacing the field lets onDestroy see this writer, and while status is SAVING it leaves
		// the writer to finish.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		
		if ( playlistLoader == null ) return;
		
		try {
			playlistLoader.write(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}



	/**
	 * The field feeds broadcast extras and the preference feeds the static readers, so both are
	 * updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor prefsEd = prefs.edit();

			if (prefsEd != null) {
				prefsEd.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				prefsEd.commit();
			}
		}
	}
	
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(intent);
	}

	
	/**
	 * The extra carries the current status, so each caller sets the failure status before calling
	 * this.
	 */
	private void broadcastError(String failed_filename, String failed_playlist_id) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if ( failed_filename != null ) intent.putExtra(EXTRA_FILENAME, failed_filename);
		if ( failed_playlist_id != null ) intent.putExtra(EXTRA_PLAYLIST_ID, failed_playlist_id);
		
		broadcaster.sendBroadcast(intent);
	}

}
