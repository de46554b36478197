/*
 * Runs playlist work one intent at a time on the IntentService worker thread: loading a playlist
 * from a file, expanding it with tracks from string-array resources, and saving it. Each outcome
 * is reported through local broadcasts. Every step records a PlaylistStatus both in a field and in
 * private shared preferences, so other components can poll it through readStatus and the
 * isLoading, isExpanding and isSaving helpers. The last playlist loaded or expanded is held in a
 * static field that the EXPAND and SAVE actions read. CANCEL is acted on in onStartCommand, on the
 * main thread, by setting the volatile cancelled flag and marking the running loader or expander
 * as cancelled.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1615206324_61a671074b_PlaylistManager extends IntentService {
	public Shoutcastradio_1615206324_61a671074b_PlaylistManager() {
		super("Shoutcastradio_1615206324_61a671074b_PlaylistManager");
	}
	/**
	 * Shared across instances. It is set when a load or expand broadcast is sent, or through
	 * setCurrentPlaylist, and read by the EXPAND and SAVE actions.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy read and change these on the main thread while
	 * onHandleIntent works on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Builds a LOAD intent with a max age of 0, which makes loadPlaylist skip its staleness check.
	 * A LOAD intent without that extra gets a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.LOAD", 
				null, context, Shoutcastradio_1615206324_61a671074b_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * Reads the status that setStatus persisted, or returns UNKNOWN if nothing has been stored
	 * yet. valueOf throws if the stored text is not the exact name of a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
    			"com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager", Context.MODE_PRIVATE);
		if(null != prefs && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	public static String getExtraPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1615206324_61a671074b_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Returns the playlist read from filename, or null when opening is cancelled or fails, the
	 * file is stale, or an exception is caught. A cancelled or failed open leaves the status as
	 * the caller set it (LOADING), so onHandleIntent decides how to report the result.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if(null != loader) {
			try {
				// The time is taken before opening, so age is measured from when loading began.
				long millis = System.currentTimeMillis();
				loader.open(this, filename);
				if(loader.isCancelled() || loader.hasFailed())
					return playlist;
				long age = millis - loader.timestamp;
				// A positive limit rejects files older than the limit and also files whose
				// timestamp lies in the future (negative age). Example: with the default limit of
				// 86,400,000 ms and a file written two days earlier, age is 172,800,000, so the
				// status becomes STALE and null is returned.
				if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);
					
				// AudioService is told before the LOADED broadcast, and sending that broadcast is
				// the step that makes this playlist current.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED on success. A null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast. The early return is what keeps a successful save from reaching those lines.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && null != filename && !"".equals(filename)) {
			// save it to file
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(null != loader) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the stored value in step. commit writes synchronously, so a readStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}

	/**
	 * The status extra carries the current field value, so setStatus must run before this to
	 * report the right reason. A null filename or id is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
		if(null != filename)
			intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		if(null != playlistId)
			intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(intent);	
	}


	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
	    			"com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager", Context.MODE_PRIVATE);
		if(null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if(null != editor) {
				editor.putString(name, status.name());
				editor.commit();
			}	
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is marked cancelled only when no save is in progress, while the expander is
		// cancelled regardless of status.
		if(status != PlaylistStatus.SAVING) {
			if(null != loader && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if(null != expander && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(null == intent)
			return;
		String action = intent.getAction();
		
		if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.LOAD".equals(action)) {
			// LOADING is stored before the filename is checked, so an empty filename moves the
			// status straight on to ERROR_LOADING.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
			
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			if(null != filename && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked first, so a CANCEL that arrived during loading reports
				// CANCELLED_LOADING even if a playlist was read.
				if(cancelled || (null != loader && loader.isCancelled()) 
						|| (null != expander && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if(null != playlist) {
					broadcastLoaded(playlist, filename);
				} else {
					// Reached when the load returned null without a cancel. The broadcast carries
					// the status that loadPlaylist left, such as STALE, NOT_FOUND or
					// ERROR_LOADING, or still LOADING after a failed open.
					broadcastNotLoaded(filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		} else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = currentPlaylist;
			if(null != playlist) {
				String playlistId = playlist.playlistId;
				
				// Each of the four ids names a string array, and the arrays are passed to
				// addTracks as parallel lists of files, titles, descriptions and track types.
				int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
					
				int descResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
				// Saving needs the flag set and a filename that is not empty. A null filename
				// passes this test, and savePlaylist then reports ERROR_SAVING.
				boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expanded = null;
				// A CANCEL already received by onStartCommand stops expansion before any resources
				// are read.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.playlistId);
					return;
				} else {
					if(null != playlist) {
						Resources res = getResources();
						if(null != res) {
							this.expander = new Playlist.PlaylistExpander(playlist.playlistId, playlist.name);
							if(null != expander) {
								String []files = res.getStringArray(filesResId);
								String []titles = res.getStringArray(titlesResId);
								String []descriptions = res.getStringArray(descResId);
								String []trackTypes = res.getStringArray(trackTypesResId);
								// The expander starts from the current playlist's items, titles,
								// order and types. addTracks appends to them, and build then
								// creates the expanded playlist.
								expander.items = playlist.items;
								expander.titles = playlist.titles;
								expander.order = playlist.order;
								expander.types = playlist.types;
								
								expanded = expander.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
				}
				
				// Checked again after building, because a CANCEL can arrive while the expander is
				// running.
				boolean expandingCancelled = null != expander && expander.isCancelled();
				if(expandingCancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(null != expanded) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					
					broadcastExpanded(expanded);
					if(save) {
						// Runs after the EXPANDED broadcast, so SAVING followed by SAVED or
						// ERROR_SAVING replaces the EXPANDED status.
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
			// Saves whatever playlist is current when this intent is handled. A null current
			// playlist ends in ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	private void broadcastLoaded(Playlist playlist, String filename) {
		if(null != playlist) {
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Sending this broadcast also makes the loaded playlist the current one.
			currentPlaylist = playlist;
			intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if(null != playlist) {
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving here.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent) {
			String action = intent.getAction();
			if("com.mivorio.dev315366.app303886.Shoutcastradio_1615206324_61a671074b.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if(null != loader) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				
				if(null != expander) {
					expander.cancel();
				}
			
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
