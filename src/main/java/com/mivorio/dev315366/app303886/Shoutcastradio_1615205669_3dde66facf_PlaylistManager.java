/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome through local broadcasts. A load reads a playlist file through a loader and
 * rejects it if it is older than a requested age. On success the playlist becomes the static
 * current playlist. An expand rebuilds that current playlist from four string-array resources, and
 * a save writes the current or freshly expanded playlist to a file. Each status change is kept in
 * a volatile field and in private shared preferences, so the static helpers can read progress from
 * other components without a service instance.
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

public class Shoutcastradio_1615205669_3dde66facf_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file that holds only the KEY_STATUS entry, which setStatus writes and readStatus
	 * reads.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager";
	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys use a shorter namespace than the action and broadcast names, so they do not start
	 * with getPrefix().
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Broadcast actions sent through LocalBroadcastManager, so only receivers registered in this
	 * app process get them.
	 */
	private static final String BROADCAST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.broadcast.ERROR";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Puts a max age of 0 in the intent, and loadPlaylist only checks staleness when the age is
	 * above 0, so a load started this way accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615205669_3dde66facf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Shared start of the ACTION_ and BROADCAST_ names above, which receivers can use to match
	 * them.
	 */
	public static String getPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205669_3dde66facf.PlaylistManager.";
	}
	
	/**
	 * Volatile because setStatus runs on the worker thread while onDestroy reads this field on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each service instance; broadcastLoaded and
	 * broadcastExpanded set it, and the expand and save jobs read it.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager broadcaster;
	/**
	 * Written by the worker in loadPlaylist and savePlaylist, and marked cancelled from the main
	 * thread in onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Never reset, so after one cancel every later job on the same instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1615205669_3dde66facf_PlaylistManager() {
		super(Shoutcastradio_1615205669_3dde66facf_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while a save is in progress, so only a load in progress is
		// marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending()))
			builder.cancel();
		super.onDestroy();
	}

	/**
	 * Stays UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
	 * constant makes Enum.valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both checks read preferences rather than the field, so they reflect the last status
	 * committed by any service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the running job instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (builder != null)
				builder.cancel();
			// Stops the service once the queued work ends, and leads to onDestroy, which also
			// cancels a pending loader or builder.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// Begin loading
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default applies only when the extra is absent; createLoadIntent always supplies
			// 0.
			long millisMax = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, millisMax);
			// Checked after the load returns, so a cancel that arrived mid-read sends
			// BROADCAST_ERROR with CANCELLED_LOADING even if a playlist was read.
			if (cancelled || this.loader != null && this.loader.isCancelled() || builder != null && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// A null playlist means loadPlaylist already set STALE, NOT_FOUND or ERROR_LOADING,
			// and that status goes out in the not-loaded broadcast below.
			if (playlist != null) {
				broadcastLoaded(filename, playlist);
			} else {
				// Build a "load failed" intent.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Put the status
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				
				// Put the filename
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				
				// And now broadcast it
				broadcaster.sendBroadcast(broadcastIntent);
			}
			
		} else if (ACTION_EXPAND.equals(action)) {
			// Begin expanding
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expanding needs a playlist already set by a load, by an earlier expand or by
			// setCurrentPlaylist.
			Playlist source = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.currentPlaylist;
			if (source == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = source.playlistId;
			Playlist playlist = null;
			
			// Get resource IDs
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing filename still gives true here because "".equals(null) is false;
			// savePlaylist then rejects the null name and reports ERROR_SAVING.
			boolean saveAfterExpand = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, source.playlistId);
				return;
			} else if (source != null) {
				Resources resources = getResources();
				if (resources != null) {
					builder = new Playlist.PlaylistBuilder(source.playlistId, source.name);
					if (builder != null) {
						// Each array is read from the resource ID passed in the intent; the
						// builder gets them in the order files, titles, descriptions, track types.
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// Copies the source's base URL, category, sort order and tag, so the
						// expanded playlist keeps the source's metadata.
						builder.baseUrl = source.baseUrl;
						builder.category = source.category;
						builder.sortOrder = source.sortOrder;
						builder.tag = source.tag;

						playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			
			// The builder may have been cancelled from onStartCommand while build() ran, so
			// cancellation is checked before the result is used.
			if (this.builder != null && this.builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist != null) {
				// We have finished expanding successfully
				setStatus(PlaylistStatus.EXPANDED);
				
				// Tell the audio service the playlist has been expanded
				AudioService.onPlaylistExpanded(source);
				
				// Replaces the static current playlist with the expanded one before any save, so a
				// later save action writes the expanded version.
				broadcastExpanded(playlist);
				
				// Save only after broadcasting, so receivers get BROADCAST_EXPANDED before
				// BROADCAST_SAVED or the save error.
				if (saveAfterExpand) {
					savePlaylist(playlist, saveFilename);
				}
			} else {
				// Expanding failed
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Uses whatever playlist the last load or expand left; if it is null, savePlaylist
			// reports ERROR_SAVING.
			Playlist playlist = Shoutcastradio_1615205669_3dde66facf_PlaylistManager.currentPlaylist;
			String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, saveFilename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Opens the file to read its timestamp first, then reads the full playlist only if the file
	 * passes the age check.
	 */
	private Playlist loadPlaylist(String filename, long millisToKeep) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// Taken before open, so the time spent opening does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				this.loader.open(this, filename);
				if (!this.loader.isCancelled() && !this.loader.isCancelled()) {
					long age = now - this.loader.timestamp;
					// Example: with millisToKeep 1000 and a timestamp 5000 ms before now, age is
					// 5000, which is above 1000, so the file is STALE and null is returned; a
					// timestamp later than now gives a negative age and is also stale.
					if (millisToKeep > 0 && (age < 0L || age > millisToKeep)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					} else {
						// Sets FRESH and notifies AudioService only after a read that did not
						// throw.
						playlist = this.loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (FileNotFoundException nfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reuses the loader field with a loader that wraps the playlist, which onDestroy then leaves
	 * alone because the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}
		
		// Covers a null playlist, a null or empty filename and a failed write alike, all reported
		// as ERROR_SAVING with the filename.
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made just after setStatus
				// returns sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Keep the field and the stored value in step; broadcastError reads the field, so the status
	 * must be set before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}

	/**
	 * Sent only after the write succeeded and the status became SAVED.
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced only by a successful load, never by a stale or
			// failed one.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	/**
	 * Both the filename and the playlist ID are optional extras, so receivers must handle either
	 * being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failure kinds apart by this status name, for example ERROR_LOADING versus
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		// Put the filename
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		// Put the playlistId.
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Reads the same static field the worker writes, with no synchronisation.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets callers seed the playlist that a later expand or save action works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
