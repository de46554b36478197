/*
 * Runs playlist work on a background worker thread: loading a saved playlist file, expanding the
 * shared current playlist with tracks from string-array resources, and saving it back to a file.
 * Each request arrives as an intent and is handled in onHandleIntent, which reports the outcome
 * through local broadcasts. Progress is also written to shared preferences so that other
 * components can query it with the static status helpers. The static currentPlaylist is the state
 * shared across requests: a successful load or expand replaces it, and a save writes it out.
 * Cancel requests are intercepted in onStartCommand, before they would otherwise wait in the
 * queue.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615199540_d957b402c8_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every request and by outside callers through getCurrentPlaylist and
	 * setCurrentPlaylist; it is set only after a successful load or expand, and a save reads it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand sets them on the main thread while
	 * onHandleIntent reads them on the IntentService worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStatus status;
	
	private LocalBroadcastManager localBroadcastManager;

	protected static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager";
	
	// Actions and broadcasts use the full prefix, extras use the short one
	protected static final String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.";
	protected static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND"; 
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
	 * when maxAgeMillis is above zero.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615199540_d957b402c8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	public Shoutcastradio_1615199540_d957b402c8_PlaylistManager() {
		super("Shoutcastradio_1615199540_d957b402c8_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * While saving, the loader is left alone so that an in-progress write is not flagged as
	 * cancelled; the expander is cancelled in every status.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {			

			if(playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isLoading())) {
				playlistLoader.state = LoaderState.CANCELLED;
			}
		}
		if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Returns null on cancellation, failure, staleness, a missing file or an I/O error, and sets
	 * the matching status for the last three. On success it notifies AudioService before the
	 * caller broadcasts and stores the playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistLoader = new PlaylistLoader();
		Playlist playlist = null;
		if (playlistLoader != null) {			
			try {
				final long currentTimeMillis = System.currentTimeMillis();
				// If a cancel arrives meanwhile, onStartCommand sets the loader's state to
				// CANCELLED, which isCancelled then reports.
				playlistLoader.open(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					// Cancelled during load or load failed														
					playlist = null;	
				} else {
					// Example: with maxAgeMillis 3600000 and a timestamp 10000 ms in the past, age
					// is 10000, so the file is read. A timestamp in the future gives a negative
					// age and is also treated as stale.
					final long age = currentTimeMillis - playlistLoader.timestamp;
					if( maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
						// Loaded playlist is stale
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException fex) {				
				// Playlist file not found
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {		
				// Playlist file could not be read
				e.printStackTrace();
				playlist = null;		
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * A null or empty filename or a null playlist is reported as ERROR_SAVING without writing
	 * anything; otherwise the playlist is wrapped in a fresh loader and written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader(playlist);
			
			if(playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}		
	}

	/**
	 * IntentService calls this on one worker thread, one intent at a time, so a later request
	 * waits until the current one returns.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Loading
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
				// The default of 86400000 ms is one day (24 × 60 × 60 × 1000), and it applies only
				// when the extra is absent; createLoadIntent always supplies 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename != null && !"".equals(filename)) {
					// Try to load playlist
					
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation takes precedence over the result, so even a playlist that was
					// read is not broadcast or stored if the cancel flag or the loader was set
					// during the load.
					if (cancelled||(playlistLoader != null && playlistLoader.isCancelled())||(playlistExpander != null && playlistExpander.isCancelled())) {
						// Cancelled while loading or expanding
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if(playlist != null) {
						// Load successful
						broadcastLoaded(playlist, filename);
					} else {
						// The not-loaded broadcast carries the status set in loadPlaylist, such as
						// STALE or NOT_FOUND, so receivers can tell why.
						broadcastNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expanding from resources
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The expand works on a snapshot of the shared playlist, so a setCurrentPlaylist
				// call during the expand does not change the source used here.
				final Playlist oldPlaylist = currentPlaylist;
				if(oldPlaylist != null) {
					final String oldPlaylistId = oldPlaylist.id;
					// All four array ids must name real string-array resources; an absent extra
					// gives 0, which is passed straight to getStringArray.
					final int filesResId =  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrsResId =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null && getResources() != null) {
						// The new playlist keeps the old id and name and copies the cover art,
						// download URL, shoutcast string and stream URL, then gets its tracks from
						// the four resource arrays.
						playlistExpander = new PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
						if(playlistExpander != null) { 
							final String[] tracks = getResources().getStringArray(filesResId);
							final String[] titles = getResources().getStringArray(titlesResId);
							final String[] descriptions = getResources().getStringArray(descrsResId);
							final String[] trackTypes = getResources().getStringArray(trackTypesResId);
							playlistExpander.coverArt = oldPlaylist.coverArt;
							playlistExpander.downloadUrl = oldPlaylist.downloadUrl;
							playlistExpander.shoutcastString = oldPlaylist.shoutcastString;
							playlistExpander.streamUrl = oldPlaylist.streamUrl;
							playlist = playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
						}						
					}
					// An expander cancelled by onStartCommand during building counts as cancelled
					// even if build returned a playlist.
					if((playlistExpander != null && playlistExpander.isCancelled())) {
						// Cancelled while expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if(playlist != null) {
						// Expand successful						
						setStatus(PlaylistStatus.EXPANDED);						
						// AudioService is notified with the old playlist object, before
						// currentPlaylist is replaced just below.
						AudioService.onPlaylistExpanded(oldPlaylist);
						
						final Playlist _playlist = playlist;
						if(_playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is swapped before the broadcast is sent, so
							// receivers that call getCurrentPlaylist see the expanded version.
							currentPlaylist = _playlist;
							broadcast.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_PLAYLIST_ID, _playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}														
						
						// The save runs after the expanded broadcast, so receivers get EXPANDED
						// first and then SAVED or ERROR.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);							
						}
						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saving always uses the shared currentPlaylist; a null playlist there ends as
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename =  intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);			
				
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as soon as the intent arrives, so a cancel takes effect while a
	 * queued job is still running. The cancel intent still goes to super and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(playlistLoader != null) {
				playlistLoader.state = LoaderState.CANCELLED;
			}
			if(playlistExpander != null) {
				playlistExpander.cancel();
			}
			this.stopSelf();
		}		
		return super.onStartCommand(intent, flags, startId);		
	}
	
	/**
	 * The in-memory status feeds the broadcast status extras, and the preference copy serves the
	 * static queries from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	/**
	 * LOADING and EXPANDING both count as loading here.
	 */
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * SAVING and EXPANDING both count as saving here.
	 */
	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	private void broadcastLoaded(Playlist playlist, String filename) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_FILENAME, filename);
			intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_STATUS, status.name());
		intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns UNKNOWN until the service has stored a status. A stored string that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		// Read status from shared preferences
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = wrapper.getSharedPreferences(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.PREFS_NAME, 0);
        if(settings != null) {        	
        	final String name = "STATUS";
        	if(settings.contains(name)) {
        		status = PlaylistStatus.valueOf(settings.getString(name, PlaylistStatus.UNKNOWN.name()));
        	}
        }
        return status;
	}
	
	/**
	 * commit writes synchronously, so a readStatus call made right after a status change sees the
	 * new value.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		// Store status in shared preferences 
		final SharedPreferences settings = this.getSharedPreferences(Shoutcastradio_1615199540_d957b402c8_PlaylistManager.PREFS_NAME, 0);       
        if(settings != null) {
        	final SharedPreferences.Editor editor = settings.edit();
        	if(editor != null) {
        		editor.putString(key, status.name());
        		editor.commit();
        	}
        }
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
