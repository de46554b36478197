/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * as a local broadcast. onHandleIntent dispatches on the intent action. Load reads a file through
 * a PlaylistLoader, subject to a maximum age. Expand builds a new playlist from four string-array
 * resources plus the current playlist's metadata. Save writes the current playlist through a
 * loader. The static currentPlaylist is shared through getCurrentPlaylist and setCurrentPlaylist,
 * and it is replaced whenever a loaded or expanded broadcast is sent. Every status change is
 * mirrored into private shared preferences, so the static query methods can read it from any
 * context.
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
public class Shoutcastradio_1615203458_bb1d580660_PlaylistManager extends IntentService {

	/**
	 * Holds the reader during a load and the writer during a save. It is volatile because
	 * onStartCommand and onDestroy read it on the main thread while the worker thread assigns it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Holds the builder from the most recent expand. It stays set after that expand ends, so a
	 * later load in the same instance also checks it for cancellation.
	 */
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * In-memory copy of the last status passed to setStatus. The broadcast methods send its name
	 * as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Static, so it is shared by every instance and outlives a single run of the service within
	 * the process.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a cancel request in onStartCommand, and nothing here clears it.
	 */
	private volatile boolean cancelled;

	/** Intent actions handled by this service */
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.CANCEL";

	/** Actions of the local broadcast messages providing playlist info */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.ERROR";

	private static final String SHARED_PREFS_FILE_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager";
	private static final String PREF_PLAYLIST_STATUS = "STATUS";

	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";

	 private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	 private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	 private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	 private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	 private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The name passed to super names the worker thread. Status starts as UNKNOWN in memory only,
	 * and the stored preference is not written until setStatus is called.
	 */
	public Shoutcastradio_1615203458_bb1d580660_PlaylistManager() {
		super("Shoutcastradio_1615203458_bb1d580660_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * The returned prefix is the common start of every ACTION_ and BROADCAST_ string above, so a
	 * receiver can match on it.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.";
	}

	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * regardless of its age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203458_bb1d580660_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 takes the maxAgeMs <= 0 branch in loadPlaylist, so the file is read
		// however old it is. Without this extra the one-day default would apply.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast method relies on broadcastManager, and onCreate runs before any intent
		// reaches onHandleIntent.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// The loader is skipped while saving, so a write in progress runs to completion. A read is
		// cancelled by setting the loader's state field directly.
		if ((status != PlaylistStatus.SAVING) && loader != null && (loader.isPending() || loader.isRunning()))
		{
			// Cancels the task
			// We do this by setting the state.
			if(loader != null){
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			// Cancels the task
			if(expander!=null){
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// IntentService handles intents one at a time, so a cancel sent through onHandleIntent
			// would wait behind the running task. It is handled here on the main thread instead,
			// by flagging the running loader or builder. stopSelf then asks the service to stop,
			// which leads to onDestroy.
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag; it is checked once the running task returns
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// super queues every intent for onHandleIntent, including cancel intents, which then reach
		// the empty branch at the end.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String action, fileName, playlistId;
		int filesResId, titlesResId, descriptionsResId, trackTypesResId;
		long defaultExpirySecs = 24L*60L*60L;
		// 24 * 60 * 60 = 86,400 seconds, and 86,400 * 1000 = 86,400,000 ms. This value is used
		// only when a load intent carries no max-age extra.
		long defaultExpiryMs = defaultExpirySecs * 1000L; // 1 day is default expiry age
		long maxAgeMs;
		boolean saveAfterExpanding;
		final String EMPTY_STRING = "";
		Playlist playlist;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultExpiryMs);
				// A null or empty name reports ERROR_LOADING without creating a loader.
				if (fileName == null || EMPTY_STRING.equals(fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxAgeMs);
					// Checked after loadPlaylist returns. A status it set, such as FRESH, is
					// overwritten with CANCELLED_LOADING. Because broadcastPlaylistLoaded is not
					// called, currentPlaylist keeps its old value.
					if (cancelled || (loader != null && loader.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						// Successfully loaded the playlist
						broadcastPlaylistLoaded(playlist, fileName);
					} else {
						// We were unable to load the file
						broadcastPlaylistNotLoaded(fileName);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {

				this.setStatus(PlaylistStatus.EXPANDING);
				// The static is read once, so a setCurrentPlaylist call during the expansion does
				// not change which playlist is expanded.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					// There is no playlist to expand
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlistId = sourcePlaylist.id;
				// Each resource id falls back to 0 when its extra is absent.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the extra to be true and the name to be non-empty. A null name
				// passes this test, but savePlaylist then rejects it and broadcasts ERROR_SAVING.
				saveAfterExpanding = ("".equals(fileName)? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;
				// Check for cancellation
				if (cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				} else {
				    if (sourcePlaylist != null) {
				    	Resources res = this.getResources();
				    	if (res != null) {
						    // The new builder takes the source playlist's id and name. The author,
						    // album, artist and genre are copied next, before the tracks from the
						    // four arrays are added.
						    this.expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);

				    		if (this.expander != null) {
						        String[] files = res.getStringArray(filesResId);
						        String[] titles = res.getStringArray(titlesResId);
						        String[] descriptions = res.getStringArray(descriptionsResId);
						        String[] trackTypes = res.getStringArray(trackTypesResId);
						        
						        expander.author = sourcePlaylist.author;
						        expander.album = sourcePlaylist.album;
						        expander.artist = sourcePlaylist.artist;
						        expander.genre = sourcePlaylist.genre;
						        
						        expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				    		}
				    	}
				    }
				}
				// A cancelled builder takes precedence over any result it produced.
				if (expander != null && expander.isCancelled()) {
					// Expansion was cancelled
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the source playlist here, not the expanded one.
					// broadcastPlaylistExpanded then makes the expanded playlist current, and that
					// playlist is the one saved below.
					AudioService.onPlaylistExpanded(sourcePlaylist);
					
					// Send completion broadcast
					if (expandedPlaylist != null) {
						broadcastPlaylistExpanded(expandedPlaylist);
					}
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, fileName);
					}
				} else {
					// An error occurred
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist handles a null current playlist or a missing name by sending an
				// error broadcast.
				savePlaylist(Shoutcastradio_1615203458_bb1d580660_PlaylistManager.currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Don't need to do anything here.
				// Cancellation is handled in onStartCommand
			}
		}

	}

	/**
	 * Returns the playlist only when open succeeds, the loader is neither cancelled nor failed,
	 * and the file is young enough. Otherwise it returns null. On the cancelled or failed path the
	 * status is left as LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMs) {
	   Playlist result = null;
	   loader = new Playlist.PlaylistLoader();
	   PlaylistStatus errStatus = PlaylistStatus.UNKNOWN;

	   if (loader != null) {
		   try {
				// The time is taken before open, so the time spent opening is not counted in the
				// file's age.
				long now = System.currentTimeMillis();
				loader.open(this, fileName);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Operation cancelled
				} else {
					long age = now - loader.timestamp;
					// Example: with a timestamp 3,600,000 ms before now and a max age of
					// 86,400,000, the file is read. A timestamp later than now gives a negative
					// age, which counts as STALE unless maxAgeMs <= 0.
					if (maxAgeMs <= 0 || ((age >= 0) && (age <= maxAgeMs))) {
						result = loader.read(this);
						this.setStatus(PlaylistStatus.FRESH);

						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
				// Returning inside the try means the error status below is set only after an
				// exception.
				return result;
		   } catch (FileNotFoundException e) {
			   errStatus = PlaylistStatus.NOT_FOUND;
		   } catch (IOException e) {
			   e.printStackTrace();
			   errStatus = PlaylistStatus.ERROR_LOADING;
		   }
		   // We have had an error.
		   this.setStatus(errStatus);

	   }
	   return result;    
	}

	/**
	 * Replaces the loader field with a writer built from the playlist, which onDestroy does not
	 * cancel while the status is SAVING. Invalid input and an IOException both fall through to
	 * ERROR_SAVING and an error broadcast carrying fileName, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			this.setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try {
					loader.write(this, fileName);
					this.setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(fileName);
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Also returns true while the status is EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// Also returns true while the status is EXPANDING.
		return (status == PlaylistStatus.LOADING ||  status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted status, so it works from any context. It returns UNKNOWN when nothing
	 * has been stored yet. A stored string that names no PlaylistStatus constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_PLAYLIST_STATUS)) {
			result = PlaylistStatus.valueOf(
					settings.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		// Memory is updated first so that broadcasts sent right after this call carry the new
		// name.
		this.status = newStatus;
		saveStatusPref(PREF_PLAYLIST_STATUS, newStatus);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A convenience method for saving the current playlist status
	 *
	 * @param prefName the preference key to store the status under
	 * @param status the status to store
	 */
	private void saveStatusPref(String prefName, PlaylistStatus status)
	{
		SharedPreferences settings = 
				this.getSharedPreferences(SHARED_PREFS_FILE_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(prefName, status.name());
				// commit writes synchronously, so the status is stored before the caller sends its
				// broadcast, and a receiver calling getStatus sees the new value.
				editor.commit();
			}
		}
	}


	/**
	 * This method broadcasts a message that playlist was loaded
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is replaced before the send, so a receiver calling getCurrentPlaylist
		// gets this playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}		

	/**
	 * This method broadcasts a message indicating that playlist was not loaded
	 */
	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the reason set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING, or LOADING
		// when the loader was cancelled or failed.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}		

	/**
	 * This method broadcasts a message that playlist was expanded
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist becomes current before the send, for the same reason as in
		// broadcastPlaylistLoaded.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}		

	/**
	 * This method broadcasts a message that playlist was saved
	 */
	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}		

	/**
	 * This method broadcasts a message that an error has occurred
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, this.status.name());
		// Only non-null identifiers are added, so a receiver must check whether each extra is
		// present.
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}		
}
