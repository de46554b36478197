/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts and a status string kept in shared
 * preferences. A LOAD request reads a file through PlaylistLoader and keeps it only if its
 * timestamp is within a maximum age. An EXPAND request builds a new playlist from the static
 * lastPlaylist plus string arrays taken from resources, and can save the result; a SAVE request
 * writes lastPlaylist. lastPlaylist is set by a successful load, by an expand and by
 * setCurrentPlaylist, and the static getters read it. CANCEL is handled on the main thread in
 * onStartCommand by marking the loader or builder the worker is using.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev315366.app303886.Playlist.PlaylistBuilder;
import com.mivorio.dev315366.app303886.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/** helper for managing playlist files */
public class Shoutcastradio_1615199583_321ad63ff0_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and lets EXPAND and SAVE act on what an earlier
     * request or setCurrentPlaylist stored.
     */
    private static Playlist lastPlaylist;
	private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent and never reset in this instance, so every later LOAD or EXPAND
	 * handled by the same instance reports itself cancelled.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1615199583_321ad63ff0_PlaylistManager() {
		// The name given to the IntentService names its worker thread.
		super("Shoutcastradio_1615199583_321ad63ff0_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(LOAD, null, context, Shoutcastradio_1615199583_321ad63ff0_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a file built this way loads
		// however old it is.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is caught here, before queueing, because onHandleIntent only runs after the
		// current request finishes; the fields are copied to locals since the worker may replace
		// them at any moment.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			cancelled = true;
			PlaylistLoader playlistFile = this.playlistFile; 
			if (playlistFile != null)
				playlistFile.state = PlaylistLoader.State.CANCELLED;
			PlaylistBuilder expander = this.expander;
			if (expander != null)
				expander.cancel();
			// stopSelf without a start id ends the service, which leads to onDestroy.
			stopSelf();
		}
		// The CANCEL intent is still queued and later reaches onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader used for writing is left alone during SAVING so that a save is not cut short.
		if (status != PlaylistStatus.SAVING) {
			final PlaylistLoader loader = playlistFile;
			if (loader != null && (loader.isPending() || loader.isRunning()))
				playlistFile.state = PlaylistLoader.State.CANCELLED;
		}
		final PlaylistBuilder expander = this.expander;
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String intentFilename;
		Intent resultIntent;
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (LOAD.equals(action)) {
			Playlist result;
			setStatus(PlaylistStatus.LOADING);
			intentFilename = intent.getStringExtra(EXTRA_FILENAME);
			// 24 hours
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A missing or empty filename is reported as ERROR_LOADING; broadcastError leaves out
			// the filename extra when it is null.
			if (intentFilename == null || "".equals(intentFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(intentFilename, null);
				return;
			}
			result = loadPlaylist(intentFilename, maxAge);
			// Checked after the load returns because a cancel can arrive while the file is being
			// read; a builder left cancelled by an earlier expand also counts here.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(intentFilename, null);
				return;
			}
			if (result != null) {
				broadcastLoaded(intentFilename, result);
			} else {
				resultIntent = new Intent();
				resultIntent.setAction(PLAYLIST_NOT_LOADED);
				resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
				resultIntent.putExtra(EXTRA_STATUS, status.name());
				resultIntent.putExtra(EXTRA_FILENAME, intentFilename);
				broadcastManager.sendBroadcast(resultIntent);
			}
		} else if (EXPAND.equals(action)) {
			Playlist result = null;
			final Playlist playlist;
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND starts from the playlist last stored, not from a file, so it needs a prior
			// load, expand or setCurrentPlaylist.
			playlist = lastPlaylist;
			boolean saveIt = false;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			// Each id must name a string-array resource; a missing extra gives 0, and
			// getStringArray throws Resources.NotFoundException for it.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test, but savePlaylist then rejects it and reports
			// ERROR_SAVING.
			if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
				saveIt = true;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					// Stored in the field before use so that onStartCommand and onDestroy can
					// cancel it while tracks are being added.
					expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
					if (expander != null) {
	                    String[] files = res.getStringArray(filesResId);
	                    String[] titles = res.getStringArray(titlesResId);
	                    String[] descriptions = res.getStringArray(descriptionsResId);
	                    String[] trackTypes = res.getStringArray(trackTypesResId);
						// Only the metadata is taken from the source playlist; the tracks come
						// from the four resource arrays.
						expander.description =
	                        playlist.description;
						expander.imageUrl = playlist.imageUrl;
						expander.author = playlist.author;
						expander.link = playlist.link;
	                    result = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// Catches a cancel that arrived while addTracks or build was running.
			if ((expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (result != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the source playlist, and it gets it before broadcastExpanded
				// replaces lastPlaylist with the expanded result.
				AudioService.onPlaylistExpanded(playlist);
                if (result != null)
                    broadcastExpanded(result);
                // The save runs after the expanded broadcast, so the status goes from EXPANDED to
                // SAVING and then SAVED or ERROR_SAVING.
                if (saveIt) {
					savePlaylist(result, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
			intentFilename = intent.getStringExtra(EXTRA_FILENAME);
			// If nothing was stored yet, savePlaylist gets null and reports ERROR_SAVING.
			final Playlist playlist = lastPlaylist;
			savePlaylist(playlist, intentFilename);
		} else if (CANCEL.equals(action)) {
			// handled directly in onStartCommand
		}
	}

	/**
	 * Returns a playlist only when the file opens without failing or being cancelled and is fresh
	 * enough. For example, with a max age of 86400000 a file stamped one hour ago has an age of
	 * 3600000 and is read as FRESH; one stamped two days ago, or in the future (negative age), is
	 * STALE and gives null, unless maxAgeMillis is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		PlaylistLoader loader = null;
		Playlist result = null;
        // Kept in the field so a CANCEL handled on the main thread can mark this loader while open
        // runs.
        playlistFile = new PlaylistLoader();
		loader = playlistFile;
		if (loader != null) {
			try {
				// Taken before open, so the time spent opening does not add to the file's age.
				long now = System.currentTimeMillis();
                loader.open(this, filename);
				if (loader.isCancelled()) {
					// cancelled
					return result;
				}
				// A failure that throws nothing leaves the status at LOADING and the result null.
				if (loader.hasFailed()) {
					// error loading
				} else {
					long age = now - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about a playlist that was actually read as
						// fresh.
						AudioService.onPlaylistLoaded(result);
					} else
                        setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();			
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}
		return result;
	}

	/**
	 * Any null or empty input, or an IOException from write, ends in ERROR_SAVING and an error
	 * broadcast with the filename; success sets SAVED and sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		PlaylistLoader loader;
		boolean error = true;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field with a loader for writing, while the status is SAVING, is what
			// makes onDestroy leave this write running.
			playlistFile = new PlaylistLoader(playlist);
			loader = playlistFile;
			if (loader == null)
				return;
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				error = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastExpanded(Playlist result) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        // lastPlaylist is updated before sending, so the broadcast, which carries only the id,
        // matches what getCurrentPlaylist returns.
        lastPlaylist = result;
		intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastLoaded(String filename, Playlist result) {
		final Intent intent;
		if (result == null)
			return;
		intent = new Intent();
		intent.setAction(PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        lastPlaylist = result;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, result.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell a cancel from a failure; the filename and id are
		// added only when they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent;
		intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		// This preference file name must match the one in getStatus, or the static queries would
		// not see the stored status.
		preferences = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit is synchronous, so the new status is in the preferences by the time
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Each status change is stored, so the static queries can read it from any context without
	 * reaching this service instance.
	 */
	private void setStatus(PlaylistStatus value) {
	    status = value;
		saveStatus(STATUS, status);
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		String value;
		SharedPreferences preferences =
			context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager", MODE_PRIVATE);
		if (preferences != null &&
			preferences.contains(STATUS)) {
			value = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(value);
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/** returns true if loading or expanding */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/** returns true if saving or expanding */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /** returns the playlist that was last loaded or expanded */
    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

	/**
	 * Sets the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

	// broadcast actions and extras
	/** broadcast when playlist is loaded-- intent will contain playlist id */
	static final String PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** broadcast when no playlist could be loaded-- intent will contain a status */
	private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/** broadcast when playlist is saved-- intent will contain filename */
	static final String PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** broadcast when playlist is expanded-- intent will contain playlist id */
	static final String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** broadcast when the playlist activity should be notified of an error-- intent will contain a status */
	static final String ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.broadcast.ERROR";
	/** load the playlist specified by FILENAME unless it is older than the specified number of milliseconds. */
	private static final String LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.LOAD";
	/**
	 * EXPAND, SAVE and CANCEL are reachable from other classes, while LOAD is used only through
	 * createLoadIntent.
	 */
	final static String EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.EXPAND";
	final static String SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.SAVE";
	public static final String CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.action.CANCEL";

	/**
	 * The extra keys use a shorter prefix than the action and broadcast strings.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** playlist id extra */
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // key for storing the status in shared prefs
	private static final String STATUS = "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Returns the prefix shared by every action and broadcast string in this class, though not by
     * the extra keys.
     */
    public static String getActionPrefix() {
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615199583_321ad63ff0.PlaylistManager.";
	}
}
