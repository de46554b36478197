/*
 * Runs as an IntentService that loads, expands and saves one process-wide playlist held in a
 * static field, handling one queued intent at a time on its worker thread. Load, expand and save
 * record their progress as a PlaylistStatus, both in a volatile field and in private
 * SharedPreferences under "STATUS", which readStatus and the is... helpers read back from any
 * ContextWrapper. Results go out as local broadcasts, so onCreate must set up the
 * LocalBroadcastManager before any intent is handled. A CANCEL intent is caught in onStartCommand
 * on the caller's thread and flags the loader, the builder and a field that the worker checks
 * between stages.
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

public class Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager extends IntentService {

	/**
	 * Static and shared by every caller. A successful load or expand replaces it, and expand and
	 * save read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because the worker thread assigns these and onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile Playlist.PlaylistBuilder builder;
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent. It is checked after loading and before expanding.
	 */
	private volatile boolean cancelled;
	
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    static void setCurrentPlaylist(Playlist list) {
		Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.currentPlaylist = list;
	}

	/**
	 * The max age of 0 tells loadPlaylist to accept a playlist of any age. Without this extra,
	 * onHandleIntent would apply a one-day default.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(PREFS_NAME + ".action.LOAD",
				null,
				ctx,
				Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored string always comes from
     * name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
        	status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * broadcastError reads the status field, so this must run before any error broadcast.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatus("STATUS", status);
    }
    
    /**
     * Returns null and sets STALE, NOT_FOUND or ERROR_LOADING when no list is read. It sets FRESH
     * only after a read succeeds. If the loader reports cancelled or done right after open, it
     * returns null and leaves the status untouched.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
    	
    	Playlist list = null;
    	
    	PlaylistStatus stat;
    	
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {
				
    			// The time is captured before open, so the time the open takes does not count
    			// toward the age.
    			long now = System.currentTimeMillis();
    			
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.isDone()) {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge and the load ends as STALE. A timestamp in the future
					// gives a negative age, which is also STALE.
					long age = now - loader.timestamp;
					
					// a non-positive maxAge accepts a playlist of any age
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return list;
					}
					
					list = loader.read(this);
					
					setStatus(PlaylistStatus.FRESH);

					// AudioService is told about the list before onHandleIntent stores it in
					// currentPlaylist and broadcasts it.
					AudioService.onPlaylistLoaded(list);
				}
				
				return list;
			} catch (FileNotFoundException e) {
				stat = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				stat = PlaylistStatus.ERROR_LOADING;
			}

    		// Reached only from one of the catch blocks.
    		setStatus(stat);
    	}
    	
    	return list;
    }
    
    
    /**
     * A null list or a null or empty filename skips the write and falls through to ERROR_SAVING.
     * An IOException during the write ends the same way. Only a successful write returns early
     * with SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist list, String filename) {
    	
    	if (list != null && filename != null && !"".equals(filename)) {
    		PlaylistStatus stat = PlaylistStatus.SAVING;
    		setStatus(stat);

    		loader = new Playlist.PlaylistLoader(list);
    		if (loader == null) {
    			return;
    		}
			try {
				loader.write(this, filename);
				stat = PlaylistStatus.SAVED;
				setStatus(stat);
				
				broadcastSaved(filename);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    private void broadcastSaved(String filename) {
		Intent local = new Intent();

		local.setAction(PREFS_NAME + ".broadcast.PLAYLIST_SAVED");
		local.addCategory(Intent.CATEGORY_DEFAULT);

		local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(local);
    }
    
    /**
     * The status extra is always present. The filename and playlist id are added only when they
     * are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent local = new Intent();

		local.setAction(PREFS_NAME + ".broadcast.ERROR");
		local.addCategory(Intent.CATEGORY_DEFAULT);
		
		local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		broadcastManager.sendBroadcast(local);
    }

    /**
     * commit() writes synchronously on the worker thread, so the status is persisted before the
     * next step runs. Its boolean result is ignored.
     */
    private void saveStatus(String key, PlaylistStatus status) {
		final String name = PREFS_NAME;
		SharedPreferences prefs = getSharedPreferences(name, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
    }
    
    /**
     * These helpers reflect the last persisted status, which outlives the service instance.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
    	return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	final PlaylistStatus stat = readStatus(wrapper);
    	return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	final PlaylistStatus stat = readStatus(wrapper);
    	return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
    }
    
    /**
     * The trailing dot lets callers append "action.LOAD" or "broadcast.ERROR" and match the
     * strings built in this class.
     */
    public static String prefsName() {
    	return PREFS_NAME + ".";
    }
    
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager";
    
	public Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager() {
		super("Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set before onHandleIntent runs, because every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {

		// The loader is flagged as cancelled only when the service is not saving, so a write
		// already underway is not marked cancelled here.
		if (status != PlaylistStatus.SAVING) {
			
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
			}
			
		}
		
		if (builder != null) {
			if (builder.isRunning() || builder.isRunning()) {
				builder.cancel();
			}
		}	
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			
			final String action = intent.getAction();

			if ((PREFS_NAME + ".action.LOAD").equals(action)) {
				PlaylistStatus stat;
				
				// LOADING is set before the filename is checked, so a rejected request still moves
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the default is 1000*60*60*24 = 86,400,000 ms, which is
				// one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (filename == null || "".equals(filename)) {
					stat = PlaylistStatus.ERROR_LOADING;
					setStatus(stat);
					broadcastError(filename, null);
					return;
				}
				
				Playlist list = loadPlaylist(filename, maxAge);
				// On cancellation, even a list that was read is not stored in currentPlaylist and
				// no LOADED broadcast is sent.
				if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
					stat = PlaylistStatus.CANCELLED_LOADING;
					setStatus(stat);
					broadcastError(filename, null);
					return;
				}
				
				// The STATUS extra carries whatever loadPlaylist set, such as STALE or NOT_FOUND,
				// so receivers can tell why nothing loaded.
				if (list == null) {
					Intent local = new Intent();
					
					local.setAction(PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED");
					local.addCategory(Intent.CATEGORY_DEFAULT);
					
					local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
					local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
					
					broadcastManager.sendBroadcast(local);
					
					return;
				}
				
				// The list is stored before the broadcast, so receivers that call
				// getCurrentPlaylist see the new list.
				Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.currentPlaylist = list;
				
				if (list != null) {
					Intent local = new Intent();
	
					local.setAction(PREFS_NAME + ".broadcast.PLAYLIST_LOADED");
					local.addCategory(Intent.CATEGORY_DEFAULT);
					
					local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
					local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", list.playlistId);
	
					broadcastManager.sendBroadcast(local);
				}
			
			} else if ((PREFS_NAME + ".action.EXPAND").equals(action)) {
				// Builds a new playlist from four parallel string-array resources and copies the
				// id, name, description, creator and URLs from the current playlist.
				PlaylistStatus stat = PlaylistStatus.EXPANDING;
				setStatus(stat);
				
				final Playlist list = currentPlaylist;
				
				if (list == null) {
					stat = PlaylistStatus.ERROR_EXPANDING;
					setStatus(stat);
					broadcastError(null, null);
					return;
				}
				
				final String playlistId = list.playlistId;
				
				// Each resource id defaults to 0 when its extra is missing, so callers must supply
				// all four.
				final int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				// This is true only when SAVE_AFTER_EXPANDING is set and the filename is not
				// empty. A null filename passes this test, but savePlaylist then reports
				// ERROR_SAVING.
				final boolean writeFile = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true : false;
				
				Playlist expandedList = null;
				
				// Checked before any resources are read, so a cancel that arrived earlier skips
				// the build entirely.
				if (cancelled) {
					stat = PlaylistStatus.CANCELLED_EXPANDING;
					setStatus(stat);
					broadcastError(null, list.playlistId);
					return;
				} else {
					Resources res = getResources();
					if (res != null) {
						builder = new Playlist.PlaylistBuilder(list.playlistId, list.name);
						if (builder != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							builder.description = list.description;
							builder.creator = list.creator;
							builder.imageUrl = list.imageUrl;
							builder.infoUrl = list.infoUrl;
							expandedList = builder.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				
				// A CANCEL on the main thread can cancel the builder while addTracks or build
				// runs, so this check comes after the build.
				if (builder != null && builder.isCancelled()) {
					stat = PlaylistStatus.CANCELLED_EXPANDING;
					setStatus(stat);
					broadcastError(null, playlistId);
					return;
				}
				
				if (expandedList != null) {
					stat = PlaylistStatus.EXPANDED;
					setStatus(stat);
					
					AudioService.onPlaylistExpanded(list);
				
					final Playlist finalList = expandedList;
					if (finalList != null) {
						Intent local = new Intent();
		
						local.setAction(PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED");
						local.addCategory(Intent.CATEGORY_DEFAULT);
		
						// The expanded list replaces currentPlaylist before PLAYLIST_EXPANDED is
						// sent.
						Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.currentPlaylist = finalList;
						
						local.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", finalList.playlistId);
		
						broadcastManager.sendBroadcast(local);
					}
					
					// Saving runs after the EXPANDED broadcast, so the status goes EXPANDED, then
					// SAVING, then SAVED or ERROR_SAVING.
					if (writeFile) {
						savePlaylist(expandedList, filename);
					}
				} else {
					stat = PlaylistStatus.ERROR_EXPANDING;
					setStatus(stat);
					broadcastError(null, playlistId);
				}
				
			} else if ((PREFS_NAME + ".action.SAVE").equals(action)) {
				// SAVING is set here before the list and filename are read. savePlaylist sets it
				// again once its inputs pass the check.
				PlaylistStatus stat = PlaylistStatus.SAVING;
				setStatus(stat);
				
				final Playlist list = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				savePlaylist(list, filename);
			
			} else if ((PREFS_NAME + ".action.CANCEL").equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
	 * instead of waiting behind work already queued for onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
				(PREFS_NAME + ".action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
