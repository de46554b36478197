/*
 * Runs playlist load, expand and save requests on a background worker, one intent at a time, and
 * reports each outcome through local broadcasts whose actions are built from getActionPrefix. Each
 * step records a PlaylistStatus both in a volatile field and in private SharedPreferences, so
 * other components can poll it through the static getStatus helpers without binding to the
 * service. The most recently loaded or expanded playlist is kept in a static field that the expand
 * and save actions read, so they need a prior load or a setLastPlaylist call. A cancel intent is
 * caught in onStartCommand, which flags the loader and builder the worker thread is using.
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

public class Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager extends IntentService {
	/**
	 * Shared across service instances and with callers; replaced by each successful load or expand
	 * broadcast and read by EXPAND and SAVE.
	 */
	private static Playlist lastPlaylist;

	private volatile PlaylistStatus
			status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Set by a CANCEL intent and checked by the worker between the steps of LOAD and EXPAND.
	 */
	private volatile boolean cancelRequested;

	/**
	 * Reads the persisted status rather than the instance field, so it works from any component
	 * even when the service is not running; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager", Context.MODE_PRIVATE);
		if( prefs != null && prefs.contains( "STATUS" ) )
		{
			// valueOf throws IllegalArgumentException for any stored string that is not a
			// PlaylistStatus constant name.
			st = PlaylistStatus.valueOf( prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
		}
		return st;
	}

	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus st = getStatus(wrapper);
		return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus st = getStatus(wrapper);
		return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
	}

	public Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager() {
		super("Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filePath)
	{
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filePath);
		// A max age of 0 turns off the staleness check in loadPlaylist, so intents built here
		// accept a stored playlist of any age.
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the writer created by savePlaylist, so it is left
		// alone; otherwise a running or pending read is marked cancelled.
		if( this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending()) )
		{
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if( this.builder != null && (this.builder.isRunning() || this.builder.isPending()) )
		{
			this.builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
        String action = intent.getAction();
        if( (getActionPrefix() + "action.LOAD").equals(action) )
		{
			this.setStatus( PlaylistStatus.LOADING );
            String filePath = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
	        // Without the extra the limit is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
	        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	        if( filePath == null || "".equals(filePath) )
	        {
		        this.setStatus( PlaylistStatus.ERROR_LOADING );
		        this.broadcastError( filePath, null );
				return;
	        }
	        Playlist playlist = loadPlaylist(filePath, maxAgeMillis);
			// Cancellation wins over a successful read: even a loaded playlist is dropped and
			// reported as CANCELLED_LOADING.
			if( this.cancelRequested || (this.loader != null && this.loader.isCancelled()) ||
					(this.builder != null && this.builder.isCancelled()) )
			{
				this.setStatus( PlaylistStatus.CANCELLED_LOADING );
				this.broadcastError( filePath, null );
				return;
			}

	        if( playlist != null )
	        {
		        broadcastPlaylistLoaded( filePath, playlist );
				return;
	        }

			// Here loadPlaylist returned null; the broadcast carries whatever status it left, such
			// as STALE or NOT_FOUND, so receivers can tell why.
			Intent broadcast = new Intent();
			broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filePath);
			this.broadcastManager.sendBroadcast( broadcast );
        }
		else if( (getActionPrefix() + "action.EXPAND").equals(action) )
		{
			this.setStatus( PlaylistStatus.EXPANDING );

			Playlist playlist = null;
			Playlist origList = lastPlaylist;

			if( origList == null )
			{
				this.setStatus( PlaylistStatus.ERROR_EXPANDING );
				this.broadcastError( null, null );
				return;
			}

			String playlistId = origList.id;

			// Ids default to 0 when absent, and getStringArray then throws
			// Resources.NotFoundException, so a caller must supply all four array resources.
			int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filePath = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
			// A null path passes this test, so saving is attempted and savePlaylist reports
			// ERROR_SAVING; only an empty string turns saving off.
			boolean saveAfterExpanding = (!"".equals(filePath) && intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );

			// A cancel arriving before the builder exists skips expansion entirely.
			if( this.cancelRequested )
			{
				this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				this.broadcastError( null, playlistId );
				return;
			}
			else
			{
				Resources res = this.getResources();
				if( res != null )
				{
					// The builder starts from the original list's id and title and copies its
					// creator, location, info and image, so only the tracks come from the resource
					// arrays.
					this.builder = new Playlist.PlaylistBuilder(origList.id, origList.title);
					if( this.builder != null )
					{
						String[] filenames = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						this.builder.creator = origList.creator;
						this.builder.location = origList.location;
						this.builder.info = origList.info;
						this.builder.image = origList.image;

						playlist = this.builder.addTracks(filenames, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// A cancel that arrives while tracks are being added is seen here after build returns,
			// and no expanded playlist is published.
			if( this.builder != null && this.builder.isCancelled() )
			{
				this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				this.broadcastError( null, playlistId );
				return;
			}
			else if( playlist != null )
			{
				this.setStatus( PlaylistStatus.EXPANDED );
				// AudioService is told about the original list, while the broadcast below replaces
				// lastPlaylist with the expanded one, so a later SAVE writes the expanded list.
				AudioService.onPlaylistExpanded( origList );
				broadcastPlaylistExpanded( playlist );

				if (saveAfterExpanding)
				{
					this.savePlaylist(playlist, filePath);
				}
			}
			else
			{
				this.setStatus( PlaylistStatus.ERROR_EXPANDING );
				this.broadcastError( null, playlistId );
			}
		}
		else if( (getActionPrefix() + "action.SAVE").equals(action) )
		{
			this.setStatus(PlaylistStatus.SAVING);
			String filePath = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
			// Saves whatever lastPlaylist holds; if nothing has been loaded or expanded,
			// savePlaylist ends in ERROR_SAVING.
			this.savePlaylist( lastPlaylist, filePath );
		}
		else if( (getActionPrefix() + "action.CANCEL").equals(action) )
		{
			// Cancellation is handled in onStartCommand
		}
	}

	private Playlist loadPlaylist(String filePath, long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if( this.loader != null )
		{
			try
			{
				long currMillis = System.currentTimeMillis();
				this.loader.open(this, filePath);
				if( !this.loader.isCancelled() && !this.loader.hasFailed() )
				{
					// A stored playlist older than the allowed age (or dated in the future) is stale
					long millis = currMillis - this.loader.timestamp;
					// Example: with a limit of 86400000 and a timestamp 90000000 ms old, millis
					// exceeds the limit and the load ends as STALE; a max age of 0 or less skips
					// the test.
					if( maxAgeMilliseconds > 0 && (millis < 0 || millis > maxAgeMilliseconds) )
					{
						this.setStatus( PlaylistStatus.STALE );
						return null;
					}

					playlist = this.loader.read(this);

					this.setStatus( PlaylistStatus.FRESH );
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing file is reported as NOT_FOUND rather than as an error; this catch must
				// stay ahead of IOException, its superclass.
				this.setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filePath) {
		if( playlist != null && filePath != null && !"".equals(filePath) )
		{
			this.setStatus(PlaylistStatus.SAVING);
			// Assigning the writer to the loader field lets onStartCommand and onDestroy reach it
			// just as they reach a read loader.
			this.loader = new Playlist.PlaylistLoader( playlist );
			if( this.loader == null )
			{
				return;
			}
			try {
				this.loader.write( this, filePath );
				this.setStatus( PlaylistStatus.SAVED );
				this.broadcastSaved( filePath );
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Reached for a null playlist, a null or empty path, or a failed write.
		this.setStatus( PlaylistStatus.ERROR_SAVING );
		this.broadcastError( filePath, null );
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while an earlier intent is still being handled on the worker.
			if( (getActionPrefix() + "action.CANCEL").equals(action) )
			{
				this.cancelRequested = true;

				if( this.loader != null )
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if( this.builder != null )
				{
					this.builder.cancel();
				}

				this.stopSelf();
			}
		}

		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each error broadcast carries the current status name; the filename and playlist id are added
	 * only when non-null.
	 */
	private void broadcastError( String filePath, String playlistId )
	{
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
		if( filePath != null )
		{
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filePath);
		}
		if( playlistId != null )
		{
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast( broadcast );
	}

	private void broadcastPlaylistLoaded( String filePath, Playlist playlist )
	{
		if( playlist != null )
		{
			Intent broadcast = new Intent();
			broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Stores the playlist before sending, so a receiver calling getLastPlaylist gets the
			// one just loaded.
			lastPlaylist = playlist;
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filePath);
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			this.broadcastManager.sendBroadcast( broadcast );
		}
	}

	private void broadcastPlaylistExpanded( Playlist playlist )
	{
		if( playlist != null )
		{
			// Send a broadcast with "PLAYLIST_EXPANDED" action
			Intent broadcast = new Intent();
			broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			this.broadcastManager.sendBroadcast( broadcast );
		}
	}

	/**
	 * Each action and broadcast name is this prefix plus a suffix such as action.LOAD or
	 * broadcast.ERROR.
	 */
	public static String getActionPrefix()
	{
		return "com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.";
	}

	private void broadcastSaved(String filePath)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filePath);
		this.broadcastManager.sendBroadcast( broadcast );
	}

	private void setStatus(PlaylistStatus st) {
		this.status = st;
		// commit writes synchronously, so getStatus in another component sees the new value once
		// this returns.
		this.saveStatus("STATUS", st);
	}

	private void saveStatus(String key, PlaylistStatus st)
	{
		SharedPreferences prefs = this.getSharedPreferences(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager", Context.MODE_PRIVATE);
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString(key, st.name());
				editor.commit();
			}
		}
	}
}
