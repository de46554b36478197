/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts and also writes a status into shared
 * preferences, so other components can poll it through readStatus and the is... helpers. Loading
 * reads a named file through a Playlist.PlaylistLoader and rejects it when it is older than a
 * maximum age. Expanding builds a new playlist from the static current playlist plus tracks taken
 * from resource string arrays, and can save the result; saving writes the current playlist to a
 * named file. Cancel requests are caught in onStartCommand on the main thread, so they can flag
 * the loader or expander that is still working.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1615205985_da90411953_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast string starts with this prefix; getActionPrefix exposes it so
	 * receivers can match them.
	 */
	static final String ACTION_LOAD_PLAYLIST_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager.";
	static final String ACTION_LOAD_PLAYLIST = ACTION_LOAD_PLAYLIST_PREFIX + "action.LOAD";
	
	
	static final String ACTION_SAVE_PLAYLIST = ACTION_LOAD_PLAYLIST_PREFIX + "action.SAVE";
	static final String ACTION_EXPAND_PLAYLIST = ACTION_LOAD_PLAYLIST_PREFIX + "action.EXPAND";
	
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_LOAD_PLAYLIST_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_LOAD_PLAYLIST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_LOAD_PLAYLIST_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_LOAD_PLAYLIST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = ACTION_LOAD_PLAYLIST_PREFIX + "broadcast.ERROR";

	/**
	 * This action is acted on in onStartCommand before it reaches the worker queue; onHandleIntent
	 * ignores it.
	 */
	private static final String ACTION_CANCEL_PLAYLIST = ACTION_LOAD_PLAYLIST_PREFIX + "action.CANCEL";

	/**
	 * Extras use their own prefix, separate from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev315366.app303886.PlaylistManager.extra.";

	static final String EXTRA_SOURCE_FILE_RES = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String PREFERENCES_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205985_da90411953.PlaylistManager";
	
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * The field is static, so the playlist outlives each service instance. It is written when a
	 * loaded or expanded broadcast is sent, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * runs on the worker thread. setStatus also copies it into shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;

	/**
	 * A new loader is created for each load and each save, so a cancel reaches whichever loader is
	 * current.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Set by a cancel request and checked after a load and before an expand.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1615205985_da90411953_PlaylistManager() {
		super("Shoutcastradio_1615205985_da90411953_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// get a reference to a local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * While status is SAVING the loader is left alone, so destroying the service does not mark a
	 * write in progress as cancelled.
	 */
	@Override
	public void onDestroy() {
		// signal the loader that we are about to terminate
		if(status != PlaylistStatus.SAVING) {
			if(loader != null) {
				if(loader.isLoading()  || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		// signal the expander that we are about to terminate
		if(expander != null) {
			if(expander.isRunning() || expander.isCancelled()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) 
			return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD_PLAYLIST.equals(action)) {
			
			// Each branch sets its status first, so readStatus shows the work in progress.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// default: one day
			final long defaultAge = 1000L * 60 * 60 * 24;
			// A missing extra defaults to 86,400,000 ms (one day). createLoadIntent passes 0,
			// which turns off the age check in loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultAge);
			
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	            
				// Cancellation is tested before the result, so a playlist that arrives as a cancel
				// comes in is still reported as CANCELLED_LOADING.
				if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if(playlist != null) {
		            broadcastPlaylistLoaded(playlist, filename);
				}
	            else {
	            	// The broadcast carries the status left by loadPlaylist, so receivers can tell
	            	// STALE from NOT_FOUND or ERROR_LOADING.
	            	broadcastPlaylistNotLoaded(filename);
	            }
			}
		}
		else if(ACTION_EXPAND_PLAYLIST.equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist;

			// This local shadows the static field. Expanding starts from the last loaded or set
			// playlist, so a load or setCurrentPlaylist must come first.
			Playlist currentPlaylist = getCurrentPlaylist();
			
			final String playlistId;
			final boolean saveAfterExpanding;
			if(currentPlaylist != null) {
				playlistId = currentPlaylist.playlistId;

				// Each id should name a string array; a missing extra gives 0.
				final int sourceFilesResId = intent.getIntExtra(EXTRA_SOURCE_FILE_RES, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES, 0);
				
				final String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename keeps the flag, and
				// savePlaylist then reports ERROR_SAVING for the null name.
				saveAfterExpanding = ("".equals(saveAsFilename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
				
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.playlistId);
					playlist = null;
					return;
				}
				else if(currentPlaylist != null) {
					final Resources playlistResources = getResources();
					if(playlistResources != null) {
						
						// load the track arrays from the app resources
						expander = new Playlist.PlaylistBuilder(currentPlaylist.playlistId, currentPlaylist.title);
						if(expander != null) {
							final String[] sourceFiles = playlistResources.getStringArray(sourceFilesResId);
							final String[] sourceTitles = playlistResources.getStringArray(titlesResId);
							final String[] sourceDescriptions = playlistResources.getStringArray(descriptionsResId);
							final String[] sourceTrackTypes = playlistResources.getStringArray(typesResId);
							
							expander.author = currentPlaylist.author;
							expander.imageUrl = currentPlaylist.imageUrl;
							expander.description = currentPlaylist.description;
							expander.website = currentPlaylist.website;
				            
				            playlist = expander
				            				.addTracks(sourceFiles, sourceTitles, sourceDescriptions, sourceTrackTypes)
				            				.build(); 
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
				}
				else {
					playlist = null;
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// A cancel that reached the expander during build wins over a non-null result.
			if(expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if(playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the playlist as it was before expansion.
				// broadcastPlaylistExpanded then makes the built playlist the static current one.
				AudioService.onPlaylistExpanded(currentPlaylist);
				broadcastPlaylistExpanded(playlist);
				if(saveAfterExpanding) {
					// The same EXTRA_FILENAME read earlier is used as the save target.
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					savePlaylist(playlist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
	        
		}
		else if(ACTION_SAVE_PLAYLIST.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Saves whatever playlist is current now; a null playlist makes savePlaylist report
			// ERROR_SAVING.
			final Playlist playlist = getCurrentPlaylist();
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		else if(ACTION_CANCEL_PLAYLIST.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	public static String getActionPrefix() {
		return ACTION_LOAD_PLAYLIST_PREFIX;
	}

	/**
	 * A max age of 0 accepts a saved file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1615205985_da90411953_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with status unchanged when
	 * the loader was cancelled or failed. FRESH is set only after a successful read.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
	            long loadTime = System.currentTimeMillis();
				loader.open(this, filename);
				if(loader.isCancelled() || loader.hasFailed()) {
					return null;
				}
				
				// are we too old?
				final long age = loadTime - loader.loadTime;
				if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				// build it synchronously
	            final Playlist playlist = loader.read(this);
	            setStatus(PlaylistStatus.FRESH);
	            
	            // AudioService is told before broadcastPlaylistLoaded stores the playlist as
	            // current.
	            AudioService.onPlaylistLoaded(playlist);
				
				return playlist;
	        } 
			catch(FileNotFoundException e) {
	            setStatus(PlaylistStatus.NOT_FOUND);
	        }
			catch (IOException e) {
	            e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		
		return null;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// With no stored key the result stays UNKNOWN. valueOf throws IllegalArgumentException for
		// a stored string that matches no constant.
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if(settings != null && settings.contains(STATUS_KEY)) {
			String statusString = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * commit writes synchronously, so the status is stored before the broadcast that follows each
	 * setStatus call.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		// persist the status to shared prefs
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so they work without
	 * a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current playlist is stored before sending, so receivers that call getCurrentPlaylist
		// get the new one.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status name set just before, such as ERROR_LOADING or CANCELLED_EXPANDING; the
		// filename and id are added only when they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Assigning a new loader lets a cancel in onStartCommand reach the writer. onDestroy skips it
	 * because the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} 
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				cancelled = true;
				
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				
		        // Stops the service, which leads to onDestroy running its own cancel checks.
		        stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
