/*
 * Runs playlist commands on a background worker and reports each outcome through local broadcasts:
 * it loads a saved playlist, expands the current playlist from string-array resources, and saves
 * it to a file. onHandleIntent handles LOAD, EXPAND and SAVE intents one at a time. onStartCommand
 * catches CANCEL on the main thread and sets flags on the current loader and builder while queued
 * work may still be running. Every step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, which the static readStatus and isBusy helpers read. The loaded or
 * expanded playlist is kept in a static field that other code reads through getCurrentPlaylist.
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

public class Shoutcastradio_1615202287_73392f6a64_PlaylistManager extends IntentService {

	private static final String PACKAGE_PREFIX = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.";

	/**
	 * Preferences file that holds the status under STATUS_KEY; storeStatus writes it and
	 * readStatus reads it, so both must use this same name.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy cancel these objects on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistBuilder builder;
	private volatile Playlist.PlaylistLoader loader;

	private LocalBroadcastManager broadcaster;

	// control commands
	public static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.action.CANCEL";

	// broadcast events
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615202287_73392f6a64.PlaylistManager.broadcast.ERROR";

	// extras
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
    
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";

	/**
	 * Static, so the playlist outlives any one service instance and stays visible to callers for
	 * as long as the process lives.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL command; onHandleIntent checks it between steps.
	 */
	private volatile boolean cancelled;
	
	/**
	 * broadcastError and the NOT_LOADED broadcast both send this field's name, so it must be set
	 * before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1615202287_73392f6a64_PlaylistManager() {
		super(Shoutcastradio_1615202287_73392f6a64_PlaylistManager.class.getSimpleName());
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is read whatever
	 * its timestamp; without this extra, onHandleIntent falls back to one day.
	 */
	static Intent loadIntent(final Context context, final String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615202287_73392f6a64_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}

	/**
	 * Returns null when the loader is cancelled or fails, when the file is stale, missing or
	 * unreadable; the status field tells these cases apart. Example: with maxAge 86400000 and a
	 * file written 25 hours ago, age is 90000000, which is more than maxAge, so the status becomes
	 * STALE and null is returned.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
        
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			PlaylistStatus errorStatus = null;
			try {
				long now = System.currentTimeMillis();
				this.loader.open(this, filename);
				// In this branch the status is left as the caller set it, LOADING, so the
				// NOT_LOADED broadcast reports LOADING.
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					// do nothing - skip playlist loading
				}
				else {
					final long age = now - this.loader.timestamp;
					// A negative age, meaning a timestamp in the future, also counts as stale, but
					// only when maxAge is positive.
					if ((maxAge > 0) && (age < 0 || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					}
					else {
						// The file is read only after open succeeded and the age check passed.
						// AudioService is told about the result before onHandleIntent broadcasts
						// it.
						result = this.loader.read(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			}
			catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			if (errorStatus != null) {
				this.setStatus(errorStatus);
			}
		}
		return result;
	}

	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATUS_KEY)) {
				// Returns UNKNOWN when no status was ever stored. Enum valueOf throws
				// IllegalArgumentException if the stored text is not a constant name.
				result = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast. A write that throws IOException ends the same way.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saveFailed = true;
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.write(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastSaved(filename);
					saveFailed = false;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		if (saveFailed) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory status and the stored status in step. Other components only see the
	 * stored copy.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		this.storeStatus(STATUS_KEY, status);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1615202287_73392f6a64_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(intent);
	}
	
	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// right after this sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers use the status name to tell a cancel apart from a failure; the filename and
		// playlist id are added only when known.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isBusyLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as busy here and in isBusySaving, because an expansion can end in a
		// save.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isBusySaving(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers use this field without a null check, so it has to be set here
		// before any intent is handled.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {  
		// The loader is marked cancelled only while it is still loading or saving, and not while
		// the status is SAVING.
		if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && 
			((this.loader.isLoading()) || (this.loader.isSaving()))) {
			this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if ((this.builder != null) && 
			((this.builder.isRunning()) ||(this.builder.isRunning()))) {
			this.builder.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the maximum age is 86400000 ms, which is 24 hours.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAge);
					// && binds tighter than ||, so each null check guards only its own isCancelled
					// call.
					if (this.cancelled || (this.loader != null) && this.loader.isCancelled() || (this.builder != null) && this.builder.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
					else if (playlist != null) {
						// existing playlist is still fresh
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so a receiver
							// that calls getCurrentPlaylist gets the new one.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcaster.sendBroadcast(i);
						}
					}
					else {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND, ERROR_LOADING or LOADING, and it
						// lets a receiver decide what to do next, such as expanding from
						// resources.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						this.broadcaster.sendBroadcast(i);
					}
				}
				else {
					// A missing or empty filename is reported as a load error without touching the
					// loader.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// expand the current playlist
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the current playlist, so a load or setCurrentPlaylist must
				// come first; otherwise the else branch reports ERROR_EXPANDING.
				final Playlist embeddedPlaylist = currentPlaylist;
				if (embeddedPlaylist != null) {
					Playlist expandedPlaylist = null;
					final String playlistId = embeddedPlaylist.id;
					// A missing resource extra defaults to 0, which is not a valid resource id, so
					// getStringArray below would throw.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so saving then depends only on
					// the flag, and savePlaylist rejects the null name with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before expansion began ends the command here, before
					// any resources are read.
					if (this.cancelled) {
					  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					  this.broadcastError(null, embeddedPlaylist.id);
					  return;
					}
					else if (embeddedPlaylist != null) {
					  Resources resources = this.getResources();
					  if (resources != null) {
					    this.builder = new Playlist.PlaylistBuilder(embeddedPlaylist.id, embeddedPlaylist.name);
					    if (this.builder != null) {
					      String[] files = resources.getStringArray(filesResId);
					      String[] titles = resources.getStringArray(titlesResId);
					      String[] descriptions = resources.getStringArray(descriptionsResId);
					      String[] trackTypes = resources.getStringArray(trackTypesResId);
					      // The builder copies the metadata from the embedded playlist and builds
					      // its tracks from the four parallel resource arrays.
					      Playlist.PlaylistBuilder pb = this.builder; 
					      pb.title = embeddedPlaylist.title;
					      pb.description = embeddedPlaylist.description;
					      pb.summary = embeddedPlaylist.summary;
					      pb.artwork = embeddedPlaylist.artwork;
					      expandedPlaylist = pb.addTracks(files, titles, descriptions, trackTypes).build();
					    }
					  }
					}
					// Builder cancellation is checked first, so a cancelled build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if ((this.builder != null) && (this.builder.isCancelled()))  {
						// the expansion was cancelled
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						// the expansion was successful
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the embedded playlist, not the expanded one.
						AudioService.onPlaylistExpanded(embeddedPlaylist);
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							this.broadcaster.sendBroadcast(i);
						}
						if (saveAfterExpanding) {
							// The save runs after the EXPANDED broadcast, so the status then moves
							// on to SAVING and ends as SAVED or ERROR_SAVING.
							this.savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// the expansion failed
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again once its arguments pass its checks.
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// no action
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread as the intent arrives, so a cancel reaches a loader or
			// builder that the worker may still be using. The CANCEL intent still reaches
			// onHandleIntent, where it does nothing.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (this.builder != null) {
					this.builder.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any loader or builder
				// still running.
				this.stopSelf();
			}
		}
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}
}
