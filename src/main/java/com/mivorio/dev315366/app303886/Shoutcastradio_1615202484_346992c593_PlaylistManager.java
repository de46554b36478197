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

public class Shoutcastradio_1615202484_346992c593_PlaylistManager extends IntentService
{

// IntentService can perform, for example, any data processing task
// that does not require a user interface. In this way, it frees the
// main thread to handle user interaction with your application.
// 
// When a PlaylistManager request is made by calling startService(Intent),
// the PlaylistManager is started as necessary, the worker thread processes the
// Intent using onHandleIntent(Intent)
// 
// An IntentService is generally started when an Activity, BroadcastReceiver, or Service
// calls startService() with the appropriate Intent. The IntentService then retrieves
// the data contained in the Intent and executes some logic appropriate to that data.
// 
// Load a playlist from a file
// Intent action : com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.LOAD
// Extra params : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME - the filename to load
// com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS - maximum acceptable age of the file in millisecs
//
// When a Playlist has been loaded (or could not be loaded), one of these broadcasts is emitted
// action com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_LOADED 
// action com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME : the filename that was loaded or could not be loaded
//
// Expand the current playlist
// com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.EXPAND
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID : an int id of a string array resource, containing the filenames of the audio items on the Playlist
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID : an int id of a string array resource, containing the titles of the audio items on the Playlist
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID : an int id of a string array resource, containing the descriptions of the audio items on the Playlist
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID : an int id of a string array resource, containing the track types of the audio items on the Playlist
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING : save the expanded playlist to FILENAME

// Save the current playlist to file
// com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.SAVE
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME : the filename to saved to

// When the playlist has been saved successfully the broadcast intent is sent
// action com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_SAVED
// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME : the filename that was saved to

public static String getActionPrefix() {
	return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.";
}

/**
 * Builds a LOAD request for this service. MAX_AGE_MILLISECS is set to 0, which turns off the
 * staleness check in loadPlaylist, so a file of any age is accepted.
 */
static Intent newLoadIntent(Context context, String filename) {
	Intent intent;
	intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1615202484_346992c593_PlaylistManager.class);
	intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
	intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
	return intent;
}

/**
 * Saving reports success with PLAYLIST_SAVED and failure with ERROR. A null playlist or a null or
 * empty filename fails at once with ERROR_SAVING and never reaches the loader.
 */
private void savePlaylist(Playlist playlist, String filename) {

	if ((playlist == null) || (filename == null) || "".equals(filename)) {
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	setStatus(PlaylistStatus.SAVING);
	// The save loader replaces the shared loader field. A CANCEL or onDestroy that arrives during
	// the save sees this loader, not the one from an earlier load.
	loader = new Playlist.PlaylistLoader(playlist);
	if (loader == null)
		return;
	try {
		loader.write(this, filename);
		setStatus(PlaylistStatus.SAVED);
		broadcastSaved(filename);
	} catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

}

/**
 * Returns null on cancel, failure, staleness, a missing file or an IO error. The status then tells
 * these cases apart, except cancel and failure, which leave it at LOADING.
 */
private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {

	Playlist playlist = null;
	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
		try {
			// The time is taken before loading, so a file written during the load gives a negative
			// age. That counts as stale whenever a max age is set.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) { // only if loaded after completing, not cancelled
				return playlist;
			}
			long age = now - loader.timestamp;
			// A max age of 0 or less disables the check. For example, with a max age of 86400000
			// and an age of 90000000, the file is reported as STALE and no playlist is returned.
			if ((maxAgeInMilliSecs > 0) && ((age < 0) || (age > maxAgeInMilliSecs))) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			// let the audioService know about the loaded playlist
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

static void setCurrentPlaylist(Playlist playlist) {
	currentPlaylist = playlist;
}

static Playlist getCurrentPlaylist() { return currentPlaylist; }

/**
 * Reads the status persisted by setStatus, so it can be queried from outside the service. A stored
 * name that is not a PlaylistStatus constant makes valueOf throw.
 */
static PlaylistStatus getStatus(ContextWrapper context) {
	SharedPreferences sp;

	PlaylistStatus result = PlaylistStatus.UNKNOWN;
	sp = context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager", Context.MODE_PRIVATE);
	if ((sp != null) && sp.contains("STATUS"))
		result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	return result;
}

/**
 * EXPANDING counts as loading here, and it also counts as saving in isSavingOrExpanding.
 */
static boolean isLoading(ContextWrapper context)  {
	PlaylistStatus status;

	status = getStatus(context);
	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
}


static boolean isExpanding(ContextWrapper context) {
	PlaylistStatus status = getStatus(context);
	return (status == PlaylistStatus.EXPANDING);
}

static boolean isSavingOrExpanding(ContextWrapper context)  {
	PlaylistStatus status;

	status = getStatus(context);
	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
}

/**
 * Static, so it outlives this service instance and is shared with callers through
 * getCurrentPlaylist.
 */
private static Playlist currentPlaylist = null;	// the playlist most recently loaded or expanded

/**
 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
 * onHandleIntent runs on the worker thread.
 */
private volatile Playlist.PlaylistLoader loader;
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private volatile Playlist.PlaylistBuilder playlistBuilder;

private volatile boolean cancelled;
private LocalBroadcastManager broadcaster;

public Shoutcastradio_1615202484_346992c593_PlaylistManager() {
	super("Shoutcastradio_1615202484_346992c593_PlaylistManager");
}

@Override
public void onCreate() {
	super.onCreate();
	broadcaster = LocalBroadcastManager.getInstance(this);
}


@Override
protected void onHandleIntent(Intent intent) {
	if (intent == null) {
		return;
	}
	String action = intent.getAction();
	// Actions are matched by the prefix from getActionPrefix plus a suffix, so senders must build
	// them the same way.
	if ((getActionPrefix() + "action.LOAD").equals(action)) {
		setStatus(PlaylistStatus.LOADING);
		String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
		// When the extra is absent the max age defaults to one day (1000 * 60 * 60 * 24 = 86400000
		// ms). newLoadIntent always sets the extra to 0.
		long maxAgeInMilliSecs = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000l * 60l * 60l * 24l);
		if ((filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}

		Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
		// The cancel check runs after loading, because CANCEL only sets flags. Work already done
		// is dropped and reported as CANCELLED_LOADING.
		if (cancelled || ((loader != null) && loader.isCancelled()) || ((this.playlistBuilder != null) && this.playlistBuilder.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
			return;
		}
		if (playlist != null) {	// playlist loaded
			if (playlist != null) {
				// Broadcasts the Intent to receivers in this app to notify that the playlist has been loaded
				Intent messageIntent = new Intent();
				messageIntent.setAction(getActionPrefix() + "broadcast" + ".PLAYLIST_LOADED");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist is updated before the broadcast, so receivers that call
				// getCurrentPlaylist see the new playlist.
				currentPlaylist = playlist;
				messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
				messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcaster.sendBroadcast(messageIntent);
			}
		} else {
			// Broadcasts the Intent to receivers in this app to notify that the playlist has not been loaded
			Intent messageIntent = new Intent();
			messageIntent.setAction(getActionPrefix() + "broadcast" + ".PLAYLIST_NOT_LOADED");
			messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status here is whatever loadPlaylist left, such as STALE or NOT_FOUND.
			messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
			messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
			broadcaster.sendBroadcast(messageIntent);
		}
		return;
	}
	if ((getActionPrefix() + "action.EXPAND").equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		// Expanding requires a playlist that was loaded earlier in this process. The static field
		// is empty after a restart.
		Playlist playlist = null, thisPlaylist = currentPlaylist;
		// if there's no currentPlaylist can't expand one
		if (thisPlaylist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		String playlistId = thisPlaylist.id;
		// A resource id of 0 is the default when an extra is absent.
		int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
		int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
		int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
		// An empty filename disables saving after expanding. A null filename does not, but
		// savePlaylist then fails with ERROR_SAVING.
		boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, thisPlaylist.id);
			return;
		} else if (thisPlaylist != null) {
			Resources resources = getResources();
			if (resources != null) {
				playlistBuilder = new Playlist.PlaylistBuilder(thisPlaylist.id, thisPlaylist.name);
				if (playlistBuilder != null) {
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					// The expanded playlist keeps the id, name, attributes, extras, metadata and
					// properties of the current one, and only its items come from the resources.
					playlistBuilder.attributes = thisPlaylist.attributes;
					playlistBuilder.extras = thisPlaylist.extras;
					playlistBuilder.metadata = thisPlaylist.metadata;
					playlistBuilder.properties = thisPlaylist.properties;
					playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
				}
			}
		}
		// The builder may have been cancelled from the main thread while build() ran.
		if (((this.playlistBuilder != null) && this.playlistBuilder.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError( null, playlistId);
			return;
		}
		if (playlist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			// tell the audioService that the playlist has been expanded
			AudioService.onPlaylistExpanded(thisPlaylist);
			if (playlist != null) {
				// Broadcasts the Intent to receivers in this app to notify that the playlist has been expanded
				Intent messageIntent = new Intent();
				messageIntent.setAction(getActionPrefix() + "broadcast" + ".PLAYLIST_EXPANDED");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcaster.sendBroadcast(messageIntent);
			}
			if (saveAfterExpanding)
				savePlaylist(playlist, filename);
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		}
		return;
	}
	if ((getActionPrefix() + "action.SAVE").equals(action)) {
		setStatus(PlaylistStatus.SAVING);
		savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME"));
		return;
	}
	// CANCEL is handled in onStartCommand

}

private void broadcastError(String filename, String playlistId) {
	// Broadcasts the Intent to receivers in this app to notify that an operation failed or was cancelled
	// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS : the playlistStatus value
	// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME : the filename being loaded or saved to or null
	// extra param : com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID : the playlist id or null
	Intent messageIntent = new Intent();
	messageIntent.setAction(getActionPrefix() + "broadcast" + ".ERROR");
	messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
	messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
	if (filename != null)
		messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
	if (playlistId != null)
		messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	broadcaster.sendBroadcast(messageIntent);
}

private void broadcastSaved(String filename) {
	// Broadcasts the Intent to receivers in this app to notify that the playlist has been saved
	Intent messageIntent = new Intent();
	messageIntent.setAction(getActionPrefix() + "broadcast" + ".PLAYLIST_SAVED");
	messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
	messageIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
	broadcaster.sendBroadcast(messageIntent);
}



/**
 * Every status change is written to SharedPreferences right away with commit, so getStatus in
 * other components sees it.
 */
private void setStatus(PlaylistStatus newStatus) {
	status = newStatus;
	saveStatus("STATUS", newStatus);
}

private void saveStatus(String key, PlaylistStatus value) {
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	sp = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager", Context.MODE_PRIVATE);
	if (sp != null) {
		editor = sp.edit();
		if (editor != null) {
			editor.putString(key, value.name());
			editor.commit();
		}
	}
}

/**
 * CANCEL is handled here on the main thread, because onHandleIntent runs requests one at a time. A
 * CANCEL queued behind a long task would only run after that task had finished.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
		if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistBuilder != null)
				playlistBuilder.cancel();
			// stopSelf is called here, and the same CANCEL intent is still passed to super, which
			// queues it. onHandleIntent matches no action for it and ignores it.
			stopSelf();
		}
	}
	return super.onStartCommand(intent, flags, startId);
}

// cancel any loading or expanding that is still under way
@Override
public void onDestroy() {
	// A save in progress is left to finish, so only a load is cancelled.
	if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	if ((playlistBuilder != null) && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
		playlistBuilder.cancel();
	}
	super.onDestroy();
}
}
