/*
 * Runs playlist work on a background worker thread: loading a playlist file, expanding the current
 * playlist from resource string arrays, and saving it back to a file. Each request arrives as an
 * Intent, and its action picks the branch in onHandleIntent. Results go out as local broadcasts
 * carrying the file name, playlist id or status name. Every status change is also stored in shared
 * preferences, so the static helpers such as isLoading and isBusy can read it without a running
 * instance. The last loaded or expanded playlist sits in a static field shared by load, expand and
 * save, and a cancel request flags the active loader and builder from the caller's thread.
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

public class Shoutcastradio_1615206067_c62237cbfd_PlaylistManager extends IntentService
{
	/**
	 * NAME is the shared preferences file that holds the status, and it is the prefix of every
	 * action and broadcast name.
	 */
	public static final String NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager";
	public static final String ACTION_LOAD = NAME + ".action.LOAD";
	public static final String ACTION_EXPAND = NAME + ".action.EXPAND";
	public static final String ACTION_SAVE = NAME + ".action.SAVE";
	public static final String ACTION_CANCEL = NAME + ".action.CANCEL";
	
	public static final String PLAYLIST_LOADED_ACTION = NAME + ".broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED_ACTION = NAME + ".broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED_ACTION = NAME + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_ACTION = NAME + ".broadcast.ERROR";
	
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
		
	/**
	 * Static, so it outlives one service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; expand and save both read it.
	 */
	private static Playlist lastPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status;
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Once a cancel request sets this, nothing shown resets it, so later load or expand requests
	 * handled by the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
	 * maxAge > 0, so the file is read whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static String getPrefix()
	{
		return NAME + ".";
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored string that names no enum
	 * constant would make valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			if(prefs.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return lastPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		// EXPANDING counts as loading here, while isBusy counts SAVING and EXPANDING but not
		// LOADING.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusy(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Shoutcastradio_1615206067_c62237cbfd_PlaylistManager()
	{
		// IntentService needs a no-argument constructor, and the string names its worker thread.
		super("Shoutcastradio_1615206067_c62237cbfd_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate()
	{		
		super.onCreate();		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left alone so the file write finishes; a load or expansion that is
		// pending or running is cancelled.
		if(status != PlaylistStatus.SAVING && playlistFile != null &&
			(playlistFile.isRunning() || playlistFile.isPending()))
		{
			playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
		}

		if(expander != null && (expander.isRunning() ||
			expander.isPending()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancel is handled here, before queueing, because onHandleIntent takes intents one at a
		// time, so a queued cancel would only arrive after the running load ended; the intent
		// still reaches onHandleIntent, where it does nothing.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;		
			if(playlistFile != null)
			{
				playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if(expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// Keeps the field and the stored copy in step; the field feeds EXTRA_STATUS in the
		// broadcasts.
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			// Note: This is running on a separate thread.			
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);			
				// The default applies only when the extra is absent: 1000*60*60*24 = 86,400,000
				// ms, one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 
					1000L * 60L * 60L * 24L);
			
				Playlist playlist = null;
				if(filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAge);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				
				// Checked after the load returns, so a cancel that arrives during the read wins
				// and the playlist is not published.
				if(cancelled || (playlistFile != null && 
					playlistFile.isCancelled()) ||
					(expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				
				if(playlist != null)
				{
					if(playlist != null)
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						lastPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(loadedIntent);
					}
				}
				else
				{
					// Status here still holds what loadPlaylist set, for example NOT_FOUND, STALE
					// or ERROR_LOADING, so receivers can tell why nothing was loaded.
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(EXTRA_STATUS, status.name());
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					
					broadcaster.sendBroadcast(loadedIntent);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Reads the static once, so the null check and the build use the same playlist
				// even if setCurrentPlaylist runs meanwhile.
				Playlist source = lastPlaylist;
				if(source != null)
				{
					// Used for sending errors during expansion.
					String playlistId = source.id;
					
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// True only when the extra is set and the name is not empty; a null name
					// passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist playlist = null;
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, source.id);
						return;
					}
					else if(source != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel the build in progress.
							expander = new Playlist.PlaylistBuilder(source.id, source.name);
							if(expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								Playlist.PlaylistBuilder builder = expander;
								// Metadata is copied from the source, while the tracks come from
								// the four resource arrays that addTracks combines.
								builder.description = source.description;
								builder.author = source.author;
								builder.imageUrl = source.imageUrl;
								builder.link = source.link;
								
								playlist = 
									builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancelled builder takes precedence over any playlist it produced.
					if(expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						return;
					}
					else if(playlist != null)
					{	
						setStatus(PlaylistStatus.EXPANDED);
						
						// Tell the audio service which playlist was expanded.
						AudioService.onPlaylistExpanded(source);
						
						if(playlist != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing the current playlist means a later ACTION_SAVE writes the
							// expanded version.
							lastPlaylist = playlist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(expandedIntent);
						}
						
						if(saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}				
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Writes whatever the current playlist is; with none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.lastPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error; it sets STALE,
	 * NOT_FOUND or ERROR_LOADING for the last three, and FRESH on success.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if(playlistFile == null)
		{
			return playlist;
		}
		
		try
		{
			long now = System.currentTimeMillis();
			playlistFile.open(this, filename);
			// Skip a cancelled or failed load.
			if(playlistFile.isCancelled() || playlistFile.hasFailed())
			{
				return playlist;
			}
			
			long lastModified = playlistFile.lastModified;
			long age = now - lastModified;
			// Example: with maxAge 86,400,000 and a file modified 90,000,000 ms ago, age exceeds
			// maxAge and the result is STALE; a negative age, from a modification time after now,
			// is stale too.
			if(maxAge > 0 && (age < 0 || age > maxAge))
			{
				playlist = null;	
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
			playlist = playlistFile.read(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before the caller broadcasts PLAYLIST_LOADED.
			AudioService.onPlaylistLoaded(playlist);
		}
		catch(FileNotFoundException fnfEx)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException ioEx)
		{
			ioEx.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;			
	}
	
	/**
	 * Any path that does not reach a successful write ends in ERROR_SAVING and an error broadcast:
	 * a null playlist, a null or empty name, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;
		if(playlist != null)
		{
			if(filename != null && !"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				// Replaces the loader field with one built from the playlist; with status SAVING,
				// onDestroy leaves it running.
				playlistFile = new Playlist.PlaylistLoader(playlist);
				if(playlistFile == null)
				{
					return;
				}
				
				try
				{
					playlistFile.write(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(filename);
				}
				catch(IOException ioEx)
				{
					ioEx.printStackTrace();
					saved = false;
				}
			}
		}
		
		if(!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}		
	}
	
	private void saveStatus(String name, PlaylistStatus status)
	{
		SharedPreferences prefs =
			this.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(name, status.name());
				// commit writes synchronously, so the stored status is up to date before the next
				// step; this runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	private void sendErrorBroadcast(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR_ACTION);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the current status field, so callers set the status first; the file name and id
		// extras are added only when they are non-null.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
		{
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(errorIntent);
	}
	
	private void sendSavedBroadcast(String filename)
	{
		Intent savedIntent = new Intent();
		savedIntent.setAction(PLAYLIST_SAVED_ACTION);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers get only the file name; the saved playlist stays available through
		// getCurrentPlaylist.
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(savedIntent);
	}	
}
