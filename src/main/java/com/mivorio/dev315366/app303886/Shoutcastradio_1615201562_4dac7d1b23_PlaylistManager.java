/*
 * Runs playlist work on IntentService's single worker thread: loading a saved playlist, building
 * an expanded playlist from string-array resources, and saving the current playlist to a file.
 * Each action records a status in the field and in private SharedPreferences, so the static
 * helpers can report progress without a service instance. Results go out as local broadcasts
 * carrying the file name, playlist id or status name. The static currentPlaylist links the steps:
 * a successful load or expand replaces it, and expand and save read it, so one of those (or
 * setCurrentPlaylist) must come first. A cancel intent is acted on in onStartCommand on the main
 * thread, which sets flags the worker checks after each step.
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

public class Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager extends IntentService
{
  /**
   * Action names and extra keys use different prefixes, so an extra key never equals an action
   * string.
   */
  private static final String sActionPrefix = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.";
  private static final String sExtraPrefix = "com.mivorio.dev315366.app303886.PlaylistManager.";
  private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager";

  private static final String ACTION_LOAD_PLAYLIST = sActionPrefix + "action.LOAD";
  private static final String ACTION_EXPAND_PLAYLIST = sActionPrefix + "action.EXPAND";
  private static final String ACTION_SAVE_PLAYLIST = sActionPrefix + "action.SAVE";
  private static final String ACTION_CANCEL_PLAYLIST = sActionPrefix + "action.CANCEL";
  private static final String BROADCAST_PLAYLIST_LOADED = sActionPrefix + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = sActionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = sActionPrefix + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = sActionPrefix + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = sActionPrefix + "broadcast.ERROR";
  private static final String EXTRA_FILE_NAME = sExtraPrefix + "extra.FILENAME";
  private static final String EXTRA_STATUS = sExtraPrefix + "extra.STATUS";
  private static final String EXTRA_MAX_AGE_MILLISECS = sExtraPrefix + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = sExtraPrefix + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = sExtraPrefix + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = sExtraPrefix + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = sExtraPrefix + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_PLAYLIST_ID = sExtraPrefix + "extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = sExtraPrefix + "extra.SAVE_AFTER_EXPANDING";
  private static final String PREFKEY_STATUS = "STATUS";
  /**
   * Static, so it is shared by every instance in the process and outlives a stopped service; read
   * by the expand and save actions.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
   * send its name, so it must be set before they are called.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistBuilder playlistExpander;
  /**
   * Written on the main thread by onStartCommand and read by the worker thread, hence volatile;
   * only ever set to true, so later intents handled by the same instance also report cancellation.
   */
  private volatile boolean cancelled;

  public Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager()
  {
    super("Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager");
  }

  static Intent getLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.class);
    intent.putExtra(EXTRA_FILE_NAME, fileName);
    // A zero maximum age makes loadPlaylist accept the stored file however old it is.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns the playlist only when the file opens and is fresh enough; otherwise returns null and
   * leaves the reason in status (STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
   * ended cancelled or failed without throwing).
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.playlistFile = new Playlist.PlaylistLoader();
    if (this.playlistFile != null)
    {
      try
      {
        // The time is taken before opening, so the age does not include the time spent opening the
        // file. Example: now 10,000, timestamp 4,000, max age 5,000 gives age 6,000, so status
        // becomes STALE and null is returned.
        long now = System.currentTimeMillis();
        this.playlistFile.open(this, fileName);
        if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed()))
        {
          long age = now - this.playlistFile.timestamp;
          // A non-positive maximum age accepts the stored playlist regardless of its age
          if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
          {
            playlist = this.playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
          }
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the persisted status, so it reflects the last setStatus even from another component;
   * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((preferences != null) && (preferences.contains("STATUS")))
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  public static String getActionPrefix()
  {
    return sActionPrefix;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Updates the in-memory status and persists it synchronously with commit, which blocks the
   * worker thread rather than the caller.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    storeStatus(PREFKEY_STATUS, newStatus);
  }

  private void storeStatus(String key, PlaylistStatus value)
  {
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILE_NAME, fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Receivers tell the failure apart through EXTRA_STATUS; file name and playlist id are added
   * only when known.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (fileName != null)
      intent.putExtra(EXTRA_FILE_NAME, fileName);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as both loading and saving, since an expand may end with a save.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = getStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus currentStatus = getStatus(contextWrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * A null playlist, a null or empty file name, or a write that throws IOException all end in
   * ERROR_SAVING plus an error broadcast; only a completed write sends the saved broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if (this.playlistFile == null)
        return;
      try
      {
        this.playlistFile.write(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * The loader is marked cancelled only while status is not SAVING and the loader reports loading
   * or saving; an expander that is running or pending is cancelled.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isLoading()) || (this.playlistFile.isSaving())))
      this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD_PLAYLIST.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        // Without the extra the maximum age is 86,400,000 ms, 24 hours; getLoadIntent always
        // supplies 0.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
        // Cancellation is checked after loading, by the service flag or by either worker, and
        // takes priority over a playlist that did load.
        if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (loadedPlaylist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // Set before the broadcast, so a receiver calling getCurrentPlaylist sees the new
          // playlist.
          currentPlaylist = loadedPlaylist;
          loadedIntent.putExtra(EXTRA_FILE_NAME, fileName);
          loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        // Carries the reason loadPlaylist left, such as STALE or NOT_FOUND.
        notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
        notLoadedIntent.putExtra(EXTRA_FILE_NAME, fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      if (ACTION_EXPAND_PLAYLIST.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Copied into a local so the whole expand works on one playlist, even if currentPlaylist
        // is replaced meanwhile.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = sourcePlaylist.id;
        // Each resource id defaults to 0 when absent, and getStringArray throws
        // Resources.NotFoundException for an id that does not exist, so callers must supply all
        // four.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        boolean saveAfterExpanding = false;
        // A null file name passes this test; savePlaylist then rejects it with ERROR_SAVING after
        // the expand succeeds.
        if ((!"".equals(fileName)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
          saveAfterExpanding = true;
        Playlist expandedPlaylist = null;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          return;
        }
        else if (sourcePlaylist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The builder takes id and title from the source, then the remaining metadata is
            // copied field by field before tracks are added.
            this.playlistExpander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
            if (this.playlistExpander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              this.playlistExpander.artist = sourcePlaylist.artist;
              this.playlistExpander.artworkUrl = sourcePlaylist.artworkUrl;
              this.playlistExpander.album = sourcePlaylist.album;
              this.playlistExpander.genre = sourcePlaylist.genre;
              expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A cancel arriving while tracks were being built wins over any result the builder
        // produced.
        if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(sourcePlaylist);
          if (expandedPlaylist != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            // Replaced before the broadcast and before the optional save, so the save writes the
            // expanded playlist.
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
          }
          if (saveAfterExpanding)
            savePlaylist(expandedPlaylist, fileName);
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (ACTION_SAVE_PLAYLIST.equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds; if nothing was loaded or expanded, savePlaylist
        // reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
        return;
      }
      if (ACTION_CANCEL_PLAYLIST.equals(action))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread while onHandleIntent may still be busy, so it sets flags and cancels
    // the loader and builder directly instead of waiting in the queue.
    if ((intent != null) && (ACTION_CANCEL_PLAYLIST.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null)
        this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.playlistExpander != null)
        this.playlistExpander.cancel();
      stopSelf();
    }
    // The cancel intent is still passed on and queued, reaching onHandleIntent, where its branch
    // does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
