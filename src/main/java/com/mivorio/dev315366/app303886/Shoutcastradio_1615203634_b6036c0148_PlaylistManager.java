/*
 * Runs playlist work on an IntentService worker thread: loading a playlist file if it is young
 * enough, expanding the current playlist with tracks from string-array resources, and saving a
 * playlist to a file. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static isLoading, isSaving and readStatus helpers can report progress
 * from any context. Results go back only as local broadcasts carrying the file name, playlist id
 * or status name. Load and expand store their result in a static field, and expand and save act on
 * whatever that field holds. Cancel intents are handled in onStartCommand, which flags the running
 * loader or builder.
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

public class Shoutcastradio_1615203634_b6036c0148_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. Used only when a load intent lacks the max-age extra;
	 * createLoadIntent always sets it to 0.
	 */
	private static final long DEFAULT_MAXAGE_24HRS_IN_MILLISECS = 86400000l;

	private LocalBroadcastManager broadcastManager;
	private static final String PREF_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static, so the playlist outlives each service instance and is shared with callers through
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	// status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent writes them on the worker thread. Each load and each save replaces
	 * fileLoader.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set by a cancel intent. Load and expand check it to report a cancellation instead of a
	 * result.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1615203634_b6036c0148_PlaylistManager() {
		super("Shoutcastradio_1615203634_b6036c0148_PlaylistManager");
	}

	/**
	 * Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys, which use
	 * a shorter prefix.
	 */
	public static String getActionPrefix(){
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203634_b6036c0148.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus st = readStatus(context);
		return (st == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, since an expand may end
	 * with a save.
	 */
	static boolean isLoading(ContextWrapper context){
		PlaylistStatus st = readStatus(context);
		return (st == PlaylistStatus.LOADING || (st == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context){
		PlaylistStatus st = readStatus(context);
		return (st == PlaylistStatus.SAVING || (st == PlaylistStatus.EXPANDING));
	}


	/**
	 * Returns UNKNOWN when nothing was ever stored. A stored string that is not an enum name makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (pref != null){
			if (pref.contains(PREF_STATUS)){
				status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203634_b6036c0148_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist skip the age check, so a file of any age is read.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running save is left alone. A load, or an expand, is cancelled so that onHandleIntent
	 * reports CANCELLED_* instead of a result.
	 */
	@Override
	public void onDestroy(){
		// cancel any loading or expanding


		if (status != PlaylistStatus.SAVING){
			// Saving should not be interrupted.

			if (fileLoader != null && (fileLoader.isLoading() || fileLoader.isSaving())){
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())){
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time on the worker thread, in the order they were started.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null){
			final String action = workIntent.getAction();
			if (ACTION_LOAD.equals(action)){
				setStatus(PlaylistStatus.LOADING);
				final String fileName  = workIntent.getStringExtra(EXTRA_FILENAME);
				// Falls back to 24 hours when the sender did not set a max age.
				final long maxAgeMilliseconds = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAXAGE_24HRS_IN_MILLISECS);
				if (fileName != null && !("".equals(fileName))){
					Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds);
					// cancelled while loading
					if (cancelled || fileLoader != null && fileLoader.isCancelled() || (expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// A null result means the file was stale, not found, failed to read, or
						// was flagged failed or cancelled by the loader. The NOT_LOADED broadcast
						// carries the status loadPlaylist left (STALE, NOT_FOUND, ERROR_LOADING or
						// still LOADING), so receivers can tell which.
						if (playlist != null){
							if (playlist != null){
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before sending, so a receiver that calls
								// getCurrentPlaylist sees the new playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, fileName);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}

						} else {
							// couldn't load a playlist
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, fileName);
							broadcastManager.sendBroadcast(broadcast);

						}
					}
				} else {
					// A null or empty file name fails at once, without touching the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				// Expand the current playlist
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null){
					String savedPlaylistID = sourcePlaylist.id;
					Playlist expandedPlaylist = null;
					int mediaFilesResID = 0;
					int mediaTitlesResID = 0;
					int mediaDescriptionsResID = 0;
					int mediaTypesResID = 0;
					String fileName = null;
					boolean save = false;
					// Each id defaults to 0. getStringArray throws Resources.NotFoundException for
					// an id with no array, so senders must supply all four.
					mediaFilesResID = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					mediaTitlesResID = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					mediaDescriptionsResID = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					mediaTypesResID = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					fileName  = workIntent.getStringExtra(EXTRA_FILENAME);
					// The save flag is read only for a non-empty name. A null name still reads it,
					// but savePlaylist then rejects the name and reports ERROR_SAVING.
					if (!("".equals(fileName))){
						save = workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled){
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null){
						Resources resources = getResources();
						if (resources != null){
							// Kept in the field so that onStartCommand and onDestroy can cancel
							// this builder while addTracks runs.
							expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null){
								String[] mediaFiles = resources.getStringArray(mediaFilesResID);
								String[] mediaTitles = resources.getStringArray(mediaTitlesResID);
								String[] mediaDescriptions = resources.getStringArray(mediaDescriptionsResID);
								String[] mediaTypes= resources.getStringArray(mediaTypesResID);
								// New tracks inherit the source playlist's defaults for artist,
								// track type, album and image.
								expander.defaultArtist = sourcePlaylist.defaultArtist;
								expander.defaultTrackType = sourcePlaylist.defaultTrackType;
								expander.defaultAlbum = sourcePlaylist.defaultAlbum;
								expander.defaultImage = sourcePlaylist.defaultImage;
								expandedPlaylist = expander.addTracks(mediaFiles, mediaTitles, mediaDescriptions, mediaTypes).build();
							}
						}
					}

					// Cancellation is checked after build, so a cancelled expansion is reported
					// even if build returned a playlist.
					if (expander != null && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, savedPlaylistID);
					} else if (expandedPlaylist != null){

						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told with the source playlist, before currentPlaylist is
						// replaced by the expanded one.
						AudioService.onPlaylistExpanded(sourcePlaylist);

						if (expandedPlaylist != null){
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}

						// Runs after the EXPANDED broadcast, so the status moves on EXPANDED →
						// SAVING → SAVED or ERROR_SAVING.
						if (save){

							savePlaylist(expandedPlaylist, fileName);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, savedPlaylistID);
					}
				} else {
					// With no current playlist there is no id to report, so the ERROR broadcast
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)){
				// Save a playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current. A null playlist or file name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)){
				// handled in onStartCommand
			}
		}
	}
	/**
	 * The field feeds this instance's broadcasts and onDestroy. The preference feeds the static
	 * readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status){
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (pref != null){
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null){
				ed.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after this sees the new
				// value.
				ed.commit();
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel can reach a load or expand
	 * already running on the worker thread. The cancel intent is still passed on and queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			if (ACTION_CANCEL.equals(intent.getAction())){
				cancelled = true;
				if (fileLoader != null){
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null){
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Age is measured from before open. Example: with a max age of 86,400,000 and a file timestamp
	 * 90,000,000 ms earlier, the age 90,000,000 exceeds it, so the status is STALE and null is
	 * returned. A negative age (a timestamp in the future) is also treated as stale unless the max
	 * age is 0 or below.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {

		Playlist result = null;
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				// remember the time before loading
				long timeBeforeLoading = System.currentTimeMillis();
				// Load the playlist
				fileLoader.open(this, fileName);

				if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
					long ageOfPlaylist = timeBeforeLoading - fileLoader.timestamp;
					if (maxAgeMilliseconds <= 0l || (ageOfPlaylist >= 0l && ageOfPlaylist <= maxAgeMilliseconds)) {
						// The file is read only after the age check passes, so a stale file is
						// never parsed.
						result = fileLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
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
	 * Every path that does not return early reports an error: a null playlist, a null or empty
	 * name, or an IOException from write.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {

		if (playlist != null && fileName != null && !("".equals(fileName))){
			setStatus(PlaylistStatus.SAVING);
			// Replacing fileLoader while the status is SAVING makes onDestroy leave this write
			// running.
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if (fileLoader == null) {
				return;
			}
			try {
				fileLoader.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void broadcastPlaylistSaved(String fileName) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcast);

	}

	/**
	 * The status extra comes from the field, so callers set the new status first. The name and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistID) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null){
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null){
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(broadcast);

	}

}
