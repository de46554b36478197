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
 * IntentService runs one intent at a time on a worker thread, but cancel requests arrive on the
 * main thread through onStartCommand, so the fields read by both are volatile.
 */
public class Shoutcastradio_1615201653_45a11377ef_PlaylistManager extends IntentService {
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the loaded or expanded playlist outlives this service, which stops after each
     * batch of intents; it is shared by every caller.
     */
    private static Playlist currentPlaylist;
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";    // The playlist file name to load or save
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";    // The maximum age of the stored playlist before it is considered stale
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";    // If true, save the playlist after expanding, otherwise do not save it
    // Broadcast extra names
    private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";    // The ID of the playlist
    // Action names that are broadcast when something happens to a playlist
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.broadcast.ERROR";
	
	// The name of the file used to persist the status of this class to shared preferences
	private static final String PLAYLIST_MANAGER_PREFERENCES_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager";
	private static final String PERSIST_STATUS_KEY = "STATUS";

    public Shoutcastradio_1615201653_45a11377ef_PlaylistManager() {
        super("Shoutcastradio_1615201653_45a11377ef_PlaylistManager");
    }

    // Returns an intent that loads the given playlist file without any limit on its age.
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201653_45a11377ef_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Zero disables the age check in loadPlaylist, unlike the one-day default used when the
        // extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	// Loads the playlist with the given name.
	// If the given maximum age of the playlist is greater than 0 then it is enforced, otherwise the playlist is loaded no
	// matter when it was created. If the playlist is too old then its status is set to STALE, even though
	// its file was able to be loaded.
	// If the playlist loaded successfully then its status is set to FRESH and the playlist is returned.
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
		long now = System.currentTimeMillis();
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
			return null;
		try {
			playlistLoader.open(this, fileName);
			// On cancel or failure no status is set here, leaving LOADING persisted for
			// onHandleIntent to replace.
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
				return null;
			// Only consider the playlistLoader to be loaded when the file is fresh or the caller
			// doesn't want to enforce freshness.
			long playlistAge = now - playlistLoader.timestamp;
			// A negative age means the stored timestamp is in the future, which is treated as
			// stale rather than fresh.
			if (maxAgeMilliseconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliseconds)) {
				setStatus(PlaylistStatus.STALE);
				playlist = null;
			}
			else {
				// The status is set to FRESH only after read returns, so persisted FRESH
				// always has a playlist behind it.
				playlist = playlistLoader.read(this);
				setStatus(PlaylistStatus.FRESH);
				
				AudioService.onPlaylistLoaded(playlist);
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			playlist = null;
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			playlist = null;
		}
		
		return playlist;
	}

	// Returns the given status read from persistent storage for this class
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (sharedPreferences != null && sharedPreferences.contains(PERSIST_STATUS_KEY)) {
			String statusName = sharedPreferences.getString(PERSIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name is not a current
			// PlaylistStatus constant.
			return PlaylistStatus.valueOf(statusName);
		}
		else {
			return PlaylistStatus.UNKNOWN;
		}
	}

    public static String getPreferencesName() {
        // This string ends with a dot and so is not the same as PLAYLIST_MANAGER_PREFERENCES_NAME
        // used for the persisted status.
        return "com.mivorio.dev315366.app303886.Shoutcastradio_1615201653_45a11377ef.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	// Saves the playlist to persistent storage, reporting on the status of the save.
	// If the playlist was saved successfully then its status is set to SAVED.
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

        setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null)
			return;
        try {
			playlistLoader.write(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	// Sets the status of the playlist manager to the given value
	// and persists it to shared preferences.
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Status is written with commit(), which blocks until saved, so other processes and later
		// readStatus calls see it at once.
		persistStatus(PERSIST_STATUS_KEY, status);
	}

    // The given file name is the file successfully saved to persistent storage
    private void broadcastPlaylistSaved(String fileName) {
        Intent saveIntent = new Intent();
        saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saveIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(saveIntent);
    }

	// Persists the given status to shared preferences under the given key.
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences == null)
			return;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// Synchronous commit keeps the persisted status in step with broadcasts sent right after
		// setStatus.
		editor.commit();
	}
	
	// Broadcasts an error, providing the given playlist ID and file name.
	// One or both of the playlist ID or file name may be null.
	// The status of this playlist manager instance is assumed to be set properly
	// before calling this method.
	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before this call, so callers must call setStatus first.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(errorIntent);
	}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Returns true if the persisted status says a playlist is being expanded, otherwise returns false.
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    // Returns true if the persisted status says a playlist is being loaded or expanded, otherwise returns false.
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Loading counts as not busy; only saving and expanding do.
     */
    static boolean isBusy(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy, so the file write is allowed to finish.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
        super.onDestroy();
    }

    // Performs the requested operation (load, save, expand, cancel).
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, applied only when the
			// extra is missing.
			final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
			// If the file is blank then there is nothing to do.
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds);
			// If the user cancelled the loading before it had finished then notify interested activities of this.
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}

            String playlistIdString = playlist != null ? playlist.id : null;
			// Do not notify anything that the playlist has been loaded if the playlist could not be loaded.
			if (playlist != null) {
				if (playlist != null) {
                    Intent loadIntent = new Intent();
                    loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast so receivers can read it through
                    // getCurrentPlaylist.
                    currentPlaylist = playlist;
                    loadIntent.putExtra(EXTRA_FILENAME, fileName);
                    loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlistIdString);
                    broadcastManager.sendBroadcast(loadIntent);
                }
				return;
			}

            Intent notLoadIntent = new Intent();
            notLoadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart by this status extra.
            notLoadIntent.putExtra(EXTRA_STATUS, status.name());
            notLoadIntent.putExtra(EXTRA_FILENAME, fileName);
            broadcastManager.sendBroadcast(notLoadIntent);
        } else if (ACTION_EXPAND.equals(action)) {
            String fileName = null;
            setStatus(PlaylistStatus.EXPANDING);
            // If a playlist had been loaded before then it is expanded. Otherwise the playlist cannot be expanded.
            Playlist playlist = null;
            String playlistIdString = null;
            Playlist target = currentPlaylist;
            if (target != null) {
                // Kept for the error broadcasts below.
                playlistIdString = target.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(fileName, null);
                return;
            }
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            fileName = intent.getStringExtra(EXTRA_FILENAME);
            // A null file name passes this check; savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // If the user cancelled the expanding before it had finished then notify interested activities of this.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistIdString);
                return;
            }
            else if (target != null) {
                Resources resources = getResources();
                if (resources != null) {
                    playlistExpander = new Playlist.PlaylistBuilder(target.id, target.name);
                    if (playlistExpander != null) {
                        // The resource IDs default to 0, which makes getStringArray throw
                        // Resources.NotFoundException when an extra is missing.
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // Carry the playlist's own properties over to the expanded playlist.
                        Playlist.PlaylistBuilder expander = playlistExpander;
                        expander.artist = target.artist;
                        expander.albumArt = target.albumArt;
                        expander.album = target.album;
                        expander.genre = target.genre;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // If the expansion of the playlist was successfully cancelled then send out the appropriate notification.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistIdString);
            }
            // If the playlist was successfully expanded then notify anything interested in it.
            else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is given the playlist before expansion, not the new one built from
                // it.
                AudioService.onPlaylistExpanded(target);

                // Do not notify anything that the playlist has been expanded if the playlist could not be expanded.
                if (playlist != null) {
                    Intent expandIntent = new Intent();
                    expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the shared playlist before broadcasting, so receivers and later
                    // SAVE intents see the expanded one.
                    currentPlaylist = playlist;
                    expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(expandIntent);
                }

                // Save the expanded playlist if it was requested.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, fileName);
                }
            }
            // Could not expand the playlist.
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistIdString);
            }

            return;
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist or
            // file name.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand().
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent would wait behind
            // the running load or expand.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel any loader or expander that is in use.
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
