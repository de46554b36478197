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
 * An {@link IntentService} implementation that performs all playlist-related
 * operations in a background thread (not on the UI thread).
 * <p>
 * It supports loading playlists given by filename, expanding the current
 * playlist from string-array resources, and saving playlists with a given
 * filename.
 * <p>
 * Broadcast intents, using the {@link LocalBroadcastManager}, are sent when
 * the service state changes (playlist loaded, expanded, saved, error etc.)
 * <p>
 * A CANCEL action intent, handled in {@code onStartCommand()}, cancels the
 * running operation and stops the service.
 * <p>
 * The Activity Context has to register with the {@link LocalBroadcastManager}
 * to receive asynchronous broadcast intents.
 * <p>
 * <h3>Playlist Loading Procedure</h3>
 * <p>
 * The Activity needs to do the following tasks:
 * <ul>
 * <li>Prepare a BroadcastReceiver that can listen to messages from the service</li>
 * <li>Start the service, by requesting the loading of a given playlist file</li>
 * <li>The activity receives the broadcasts about the load operation (
 * {@code ERROR, PLAYLIST_NOT_LOADED, PLAYLIST_LOADED}) and can update its
 * UI.</li>
 * </ul>
 */
public class Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager extends IntentService {
	/**
	 * the following constants contain enum-like names used for the action field
	 * of the Intent that triggers the service. The service interprets the
	 * intent to learn what operation is being requested.
	 */
	
	// action prefix string, used to uniquely refer to the following special
	// strings.
	private static final String ACTION_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.";
	
	// name of the preferences file holding the persisted status
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager";
	
	/**
	 * request to load a playlist given its filename (passed in extra) and a
	 * maximum age (also passed in extra)
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.action.LOAD";
	
	/**
	 * request to expand the currently loaded playlist, optionally specifying a
	 * filename where to save the expanded playlist
	 */
	
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.action.EXPAND";
	
	/**
	 * request to save the currently loaded playlist under the filename passed
	 * in extra.
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.action.SAVE";
	
	/**
	 * request to cancel the current load/save/expand request.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.action.CANCEL";
	
	/**
	 * here start the string constants used for the extras subfields of the
	 * local intents that control the service.
	 */
	
	/**
	 * the playlist filename passed to the ACTION_LOAD action.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	
	/**
	 * the maximum age of the playlist. If older than this it is considered
	 * stale.
	 */
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * id of the playlist that the broadcast refers to.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * name of the service status when broadcasting a result.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	
	/**
	 * boolean flag asking the service to save the expansion result...
	 */
	private static final String EXTRA_SAVE_AFTER_EXPAND = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// playlist filename resource
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	// playlist titles resource
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	// playlist description resource
	private static final String EXTRA_DESCS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// playlist track type resource
	private static final String EXTRA_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * string constants for indicating different types of events, represented by
	 * the broadcast intents that are sent by the service
	 */
	
	/** [broadcast] current playlist has been loaded */
	public static final String BROADCAST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** [broadcast] current playlist has NOT been loaded or found */
	public static final String BROADCAST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/** [broadcast] expansion command was successful. */
	public static final String BROADCAST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/** [broadcast] playlist has been saved. */
	public static final String BROADCAST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/** [broadcast] generic error broadcast */
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203352_9c67c63c3a.PlaylistManager.broadcast.ERROR";
	
	/**
	 * the service stores its persistent status variables in the service
	 * preferences with PERSISTENT_STATUS_FIELD as the field name
	 */
	private static final String PERSISTENT_STATUS_FIELD = "STATUS";
	
	
	/** create an intent requesting the loading of the playlist 'filename' */
	static Intent createLoadIntent(Context context, String filename) {
		// Builds a LOAD request that always carries a max age of 0, which loadPlaylist treats as
		// "no age limit", so the one-day default in onHandleIntent applies only to intents built
		// elsewhere without this extra.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
	
	// Fields
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand runs on the main thread and may cancel the loader or builder
	 * while the worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistBuilder builder;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static so the loaded playlist outlives each service instance. IntentService stops itself
	 * once its queue is empty, and EXPAND and SAVE read this value later.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * constructor : configures to simple IntentService constructor.
	 */
	public Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager() {
		super("Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is acted on here, on the main thread, because onHandleIntent would only see it
		// after every request queued ahead of it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// processing the CANCEL action right away, before the queued
				// intents are handled
				cancelled = true;
				// if load in progress : cancel the ongoing load!
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// if expansion in progress cancel the ongoing expansion
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, including CANCEL, still goes into the worker queue. onHandleIntent ignores
		// CANCEL when it reaches it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// get filename and max age (default: one day) from extras
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms (24 h) applies only when the extra is absent. A value
				// of 0 or below disables the staleness check.
				long maxLoadAge = intent.getLongExtra(EXTRA_MAX_AGE,
						86400000L);
				if ((filename != null) && !(filename.equals(""))) {
					Playlist newPlaylist = loadPlaylist(filename, maxLoadAge);
					// This is checked before newPlaylist, so a cancelled load reports ERROR even
					// if a playlist was partly returned.
					if (cancelled
							|| (store != null && store.isCancelled())
							|| (builder != null && builder.isCancelled())) {
						// cancelled in middle of loading/expanding the
						// playlist :
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// check for load errors
					if (newPlaylist != null) {
						if (newPlaylist != null) {
							// broadcast the new loaded playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// also set as the current playlist (staticaly)
							setCurrentPlaylist(newPlaylist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									newPlaylist.id);
							// A null playlist can mean STALE, NOT_FOUND or ERROR_LOADING. The
							// receiver tells them apart through EXTRA_STATUS on NOT_LOADED.
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// send the 'not loaded' broadcast
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS,
								status.name());
						// set filename anyway as extra for easier error
						// handling in the receiver side
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// playlist filename was null or empty: report a loading
					// error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// ALL expansion happens on a current base playlist. Do nothing
				// if there isn't one loaded (generate error)
				Playlist basePlaylist = Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager.currentPlaylist;
				if (basePlaylist != null) {
					String basePlaylistId = basePlaylist.id;
					// load all the needed expansion resources from the
					// intent extras
					int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
					int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
					String newFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only when the flag is set and the filename is not "". A null
					// filename passes this test and is then rejected inside savePlaylist with an
					// error broadcast.
					boolean saveExpansionResult = (!("".equals(newFilename)) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false));
					
					Playlist newPlaylist = null;
					// process the expansion action now
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						// build an expanded playlist from the base playlist
						Resources res = getResources();
						if (res != null) {
							builder = new Playlist.PlaylistBuilder(
									basePlaylist.id,
									basePlaylist.title);
							if (builder != null) {
								// expand the base playlist using the supplied
								// titles, files, types and descriptions
								String[] files = res.getStringArray(fileResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);
								// copy the base playlist's attributes
								builder.description = basePlaylist.description;
								builder.imageUrl = basePlaylist.imageUrl;
								builder.author = basePlaylist.author;
								builder.category = basePlaylist.category;
								newPlaylist = builder.addTracks(files, titles,
										descs, types).build();
							}
						}
					}
					// The builder is checked after the build because a CANCEL can arrive on the
					// main thread while addTracks is running.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
						return;
					}
					
					// check if expanded playlist OK
					if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the base playlist, not the expanded one,
						// before the expanded playlist replaces currentPlaylist.
						AudioService.onPlaylistExpanded(basePlaylist);
						// broadcast the new expanded playlist
						if (newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// set also as current playlist
							setCurrentPlaylist(newPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									newPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// do we want to save the newly expanded playlist too?
						if (saveExpansionResult) {
							this.savePlaylist(newPlaylist, newFilename);
						}
					} else {
						// send error broadcast
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					// no base playlist to work on...
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// If no playlist is current, savePlaylist reports ERROR_SAVING rather than
				// throwing.
				setStatus(PlaylistStatus.SAVING);
				// the current playlist is saved
				Playlist playlistToSave = Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager.currentPlaylist;
				
				// which filename?
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlistToSave, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// the CANCEL action is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * override of the method in the Service Context, called by the system to
	 * tear down and delete the service (no longer used). Here we include code
	 * to interrupt running playlist loading/expanding tasks in case
	 * we are forcefully stopped externally.
	 */
	@Override
	public void onDestroy() {
		// A running save is never interrupted on teardown, so the file is not left half written.
		// Loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING) {
			// exiting when NOT saving: cancel a running load
			if (store != null && (store.isPending() || store.isRunning())) {
				// attempt to cancel the ongoing load operation(s)
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// cancel any expansion in progress if state is expanding
		if (builder != null
				&& (builder.isPending() || builder.isRunning())) {
			// cancelling the expansion ...
			builder.cancel();
		}
		super.onDestroy();
	}
	
	/** broadcast the error */
	private void broadcastError(String filename, String basePlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		// set also filename for extra error handling in receiver
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		// playlist id if specified
		if (basePlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, basePlaylistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Every status change goes through here so the copy in preferences, read by readStatus from
	 * other components, stays in step with the field.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// persist status in preferences field (status never set directly
		// elsewhere)
		saveStatus(PERSISTENT_STATUS_FIELD, newStatus);
	}
	
	private void saveStatus(String field, PlaylistStatus newStatus) {
		// Save the status into the service prefs
		SharedPreferences preferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(field, newStatus.name());
				// commit() writes synchronously on the worker thread, so a reader that calls
				// readStatus right after a broadcast sees the new value.
				prefsEditor.commit();
			}
		}
	}
	
	/** broadcast playlist "saved", extra field = filename */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * load into a new Playlist instance after seeking for the given filename.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// the PlaylistLoader does all the hard work
		this.store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// use the current time to compare with playlist time
				long currentTime = System.currentTimeMillis();
				store.open(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					// loaded with success. check age
					long age = currentTime - store.timestamp;
					// A negative age, meaning a timestamp in the future, counts as stale unless
					// maxAge is 0 or below. For example, maxAge 86400000 with age 90000000 gives
					// STALE.
					if ((maxAge <= 0L) || (age >= 0L && age <= maxAge)) {
						// no age limit or NOT stale : extract the new
						// playlist
						playlist = store.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// playlist is stale!
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is a normal outcome reported as NOT_FOUND, so no stack trace is
				// printed for it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist target, String filename) {
		if (target != null && filename != null && !"".equals(filename)) {
			// job is to save a given playlist under given filename
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, so a later CANCEL or onDestroy acts on the save
			// loader, not on an earlier load.
			store = new Playlist.PlaylistLoader(target);
			if (store == null) {
				return;
			}
			try {
				store.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This is reached for a null or empty target or filename, and after an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/** return the last persisted status */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PERSISTENT_STATUS_FIELD)) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(preferences.getString(
					PERSISTENT_STATUS_FIELD, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * EXPANDING counts as loading here, and isSaving also counts it as saving, because an
	 * expansion may end in a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	
	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1615203352_9c67c63c3a_PlaylistManager.currentPlaylist = playlist;
	}
}
