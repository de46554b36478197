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
 * IntentService that loads, expands and saves playlists on a worker thread, one intent at a time,
 * and reports results through local broadcasts plus a status kept in shared preferences.
 */
public class Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager extends IntentService {
	
	public Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager() {
		super("Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager");
	}
	/**
	 * The max age is set to zero here, so a load started this way accepts the file whatever its
	 * timestamp; without the extra, onHandleIntent falls back to 24 hours.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1615202117_a1eff97d3f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	
	/**
	 * Load playlist from the specified file
	 * @param filename the file containing the playlist.
	 * @param maxAgeMillis maximum age in milliseconds (or zero for no limit)
	 * @return the loaded playlist, or <code>null</code> if it could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// The playlist is parsed only when the loader is neither finished nor failed;
				// otherwise null is returned and the status stays LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// A timestamp later than now gives a negative age, which is treated as stale
					// just like an age above the limit. Example: limit 86400000 with age 90000000
					// gives STALE.
					long ageMillis = now - loader.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						// File save time *before* current time, or
						// after maximum age, so probably wrong.
						setStatus(PlaylistStatus.STALE);
					}
					else {
					
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told about the playlist before onHandleIntent broadcasts
						// it.
						AudioService.onPlaylistLoaded(playlist);
						
					}
				}
				
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	
	// --------------------------------------------------	
	// Static utility methods
	// --------------------------------------------------	
	
	/**
	 * @param context the context in which the service is running
	 * @return a <code>PlaylistStatus</code> indicating what the
	 * status was when it was last checked (caveat: this status
	 * may no longer be valid)
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
			String statusName = sharedPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	public static String getPrefix() {
        return PREFIX;
    }
	
	/**
	 * Holds the last loaded or expanded playlist; broadcasts carry only its ID, so receivers read
	 * it from here. Each load or expand replaces it.
	 */
	private static Playlist sharedPlaylist;
	
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	/**
	 * @param context the context in which the service is running
	 * @return <code>true</code> if the service is in expanding state;
	 * <code>false</code> if it isn't
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * @param context (non-null) the context in which the service is running
	 * @return <code>true</code> if the service is in loading or expanding state;
	 * <code>false</code> if it isn't
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param context (non-null) the context in which the service is running
	 * @return <code>true</code> if the service is in saving or expanding state;
	 * <code>false</code> if it isn't
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	
	// --------------------------------------------------	
	// Instance Methods
	// --------------------------------------------------	

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not cancelled, so a save in progress is allowed to finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is 24 hours, 86400000 ms, used only when the intent carries no
				// max age extra.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 /*hours*/ * 60 /*minutes*/ * 60 /*seconds*/ * 1000 /*milliseconds*/);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A loader that reports finished, or a cancelled builder from an earlier
					// expand, is also treated as a cancelled load.
					if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							// Broadcast the loaded playlist
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setSharedPlaylist(playlist);
							// Only the ID is put into the Intent.
							// Receivers of the broadcast can use the static method getSharedPlaylist() to get the actual playlist.
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						// Broadcast load failure
						Intent broadcast = new Intent();
						broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// status holds what loadPlaylist last set, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why loading failed.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a template already placed in the shared slot by a prior load;
				// without one it ends in ERROR_EXPANDING.
				Playlist emptyTemplate = getSharedPlaylist();
				if (emptyTemplate != null) {
					String templateId = emptyTemplate.id;
					int filesResId      = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId     = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename     = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean saveFile = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, emptyTemplate.id);
						return;
					}
					else if (emptyTemplate != null) {
						Resources res = getResources();
						if (res != null) {
							builder = new Playlist.PlaylistBuilder(emptyTemplate.id, emptyTemplate.title);
							if (builder != null) {
								// Resource IDs default to 0 when the extras are missing, and
								// getStringArray throws Resources.NotFoundException for an ID that
								// does not exist.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								Playlist.PlaylistBuilder playlistBuilder = builder;
								playlistBuilder.url = emptyTemplate.url;
								playlistBuilder.type = emptyTemplate.type;
								playlistBuilder.description = emptyTemplate.description;
								playlistBuilder.extra = emptyTemplate.extra;
								playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// The builder may be cancelled from onStartCommand while build runs on this
					// thread, so this check comes after building and before any result is
					// published.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, templateId);
						return;
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(emptyTemplate);
						
						if (playlist != null) {
							// Broadcast the expanded playlist
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the template in the shared slot, so a
							// later SAVE_ACTION saves the expanded version.
							setSharedPlaylist( playlist);
							// Only the ID is put into the Intent.
							// Receivers of the broadcast can use the static method getSharedPlaylist() to get the actual playlist.
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
						if (saveFile) {
							// The save runs only after the expanded broadcast is sent, so
							// receivers get the playlist before it is written.
							savePlaylist(playlist, filename);
						}
					} 
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, templateId);
					}
				}
				else  {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist saved = getSharedPlaylist();
				// Saves whatever playlist sits in the shared slot; if it is null, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(saved, filename);
			}
			else if (CANCEL_ACTION.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				// This flag is never reset, so once set it makes the remaining loads and expands
				// in this service instance end as cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The saver is stored in loader so onDestroy sees a save in progress and does not
			// cancel it while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			Playlist.PlaylistLoader saver = loader;
			if (saver == null) {
				return;
			}
			try {
				saver.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} 
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// Reached when an argument is null or empty, or when save throws an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the in-memory status and the shared preferences copy together, so broadcasts and
	 * readStatus report the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(KEY_STATUS, status);
	}
	
	/**
	 * Write data about the service's status into shared preferences.
	 * These data can be read by other components.
	 * @param key the key of the preference to write
	 * @param status the status to write into the preferences
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before a broadcast that
				// follows can be received.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast the current status as an error in an intent that can be received 
	 * by other components.
	 * @param filename the file concerned, or <code>null</code>
	 * @param playlistId the ID of the playlist concerned, or <code>null</code>
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Broadcast that the playlist was saved, in an intent that can be received 
	 * by other components.
	 * @param filename the file the playlist was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	
	
	public static final String PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager.";
	public static final String LOAD_ACTION          = PREFIX + "action.LOAD";
	public static final String EXPAND_ACTION        = PREFIX + "action.EXPAND";
	public static final String SAVE_ACTION          = PREFIX + "action.SAVE";
	public static final String CANCEL_ACTION        = PREFIX + "action.CANCEL";
	
	public static final String PLAYLIST_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST      = PREFIX + "broadcast.ERROR";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME       = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID  = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS         = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID   = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";     
	public static final String EXTRA_TITLES_RES_ID  = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";    
	public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";    
	public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID"; 
	public static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; 

	public static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202117_a1eff97d3f.PlaylistManager";
	
	public static final String KEY_STATUS = "STATUS";

	private LocalBroadcastManager localBroadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
}
