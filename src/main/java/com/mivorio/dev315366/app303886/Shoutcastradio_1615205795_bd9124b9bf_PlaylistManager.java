/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent's action in onHandleIntent. Each step records its progress
 * through setStatus, which keeps the status in a field and also in private SharedPreferences, so
 * the static helpers can read it from any context. Each outcome is announced with a local
 * broadcast that carries a filename, a playlist id or a status. The loaded or expanded playlist is
 * held in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD or a
 * setCurrentPlaylist call must come first. A CANCEL intent is acted on in onStartCommand before it
 * is queued: it flags the service and cancels the active loader and builder.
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

public class Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager extends IntentService
{
  /**
   * Shared across service instances and read by the static accessors; it is replaced only after a
   * successful load or expand, or through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Set only by a CANCEL intent in onStartCommand on the main thread; volatile so the worker
   * thread sees it in onHandleIntent.
   */
  private volatile boolean cancelled;
  /**
   * Holds whichever loader was created last, for reading or for writing, so onStartCommand and
   * onDestroy can cancel it from the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * In-memory copy of the last status; it starts as UNKNOWN, but nothing is stored in preferences
   * until the first setStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager()
  {
    super("Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager");
  }

  // Returns null when the stored playlist is cancelled, stale or could not be read.
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long now = System.currentTimeMillis();
        this.loader.open(this, filename);
        // When the loader reports cancelled or failed after open, null is returned and the status
        // stays LOADING; onHandleIntent then handles the cancelled case.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // A maxAgeMillis of 0 or less turns the age check off, and a negative age (a timestamp
          // in the future) also counts as stale. Example: with the one-day default of 86400000 and
          // a timestamp 90000000 ms old, the age exceeds the limit, so the method returns null
          // with STALE.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          Playlist loaded = this.loader.read(this);
          playlist = loaded;
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(loaded);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    return playlist;
  }

  /**
   * Every status change goes through here so the field and the persisted value stay in step.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", this.status);
  }

  /**
   * Reads the value written by putStatus, so it reflects the last step any instance recorded, even
   * after the service has stopped. valueOf works because putStatus always stores an enum name().
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    // This preferences name must match the one in putStatus, or readers would see UNKNOWN.
    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return PlaylistStatus.UNKNOWN;
  }

  /**
   * Returns the preferences file name followed by a dot.
   */
  public static String getKeyPrefix()
  {
    return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.";
  }

  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING with an error broadcast; an IOException during the write ends the same way.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the loader field lets onStartCommand reach this writer; onDestroy leaves it
      // alone while the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * commit writes synchronously, so a readStatus made after setStatus returns sees the new value.
   */
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * Always carries the current status name; the filename and playlist id are added only when they
   * are non-null, so receivers must handle their absence.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    // broadcastManager is set in onCreate, which runs before any intent is handled.
    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Builds an explicit LOAD intent for this service. A max age of 0 turns off the staleness check,
   * so the stored playlist is used whatever its timestamp.
   */
  static Intent newLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These checks read the persisted status rather than the field, so they work from any component
   * without a reference to the service.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus playlistStatus = readStatus(context);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * Lets callers supply the playlist that EXPAND and SAVE work on without going through LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // When the service is destroyed, a loader that is still pending or running is marked
    // cancelled, except during SAVING, so a write in progress is not interrupted. The expander is
    // cancelled under the same pending-or-running test.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored first, so isLoadingOrExpanding reports true for the whole request.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        // When the extra is absent, stored playlists older than one day (86400000 ms) are rejected
        // as STALE.
        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked after the load, so a playlist that was read successfully is
        // still discarded, and currentPlaylist is left unchanged, if a CANCEL arrived in the
        // meantime.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          // currentPlaylist is replaced before the broadcast is sent, so receivers that call
          // getCurrentPlaylist see the new playlist.
          currentPlaylist = playlist;
          broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
          broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
          return;
        }
        // The status extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
        // loader reported failure after open.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
        broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist sourcePlaylist = currentPlaylist;
        // Without a playlist to expand, the request ends with ERROR_EXPANDING and an error
        // broadcast that carries neither a filename nor an id.
        if (sourcePlaylist != null)
        {
          String playlistId = sourcePlaylist.id;
          // Each resource ID must name a string array; each extra defaults to 0 when absent.
          int filesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
          // Only an empty string blocks saving here; a null filename can still request a save,
          // which savePlaylist then rejects with ERROR_SAVING.
          boolean filenameEmpty = "".equals(filename);
          int saveAfterExpanding = 0;
          if (!filenameEmpty)
          {
            boolean saveRequested = intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            saveAfterExpanding = 0;
            if (saveRequested)
              saveAfterExpanding = 1;
          }
          Playlist expanded;
          // A CANCEL received before expansion starts ends the request here, before any resources
          // are read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            expanded = null;
            return;
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The builder takes the source id and title, copies the artist, description, album
              // and artwork URL, and then appends tracks built from the four arrays.
              this.expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.artist = sourcePlaylist.artist;
                this.expander.description = sourcePlaylist.description;
                this.expander.album = sourcePlaylist.album;
                this.expander.artworkUrl = sourcePlaylist.artworkUrl;
                expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // A cancel that lands during building takes precedence over the built result.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            // EXPANDED is replaced by SAVING, and then by SAVED or ERROR_SAVING, when a save
            // follows.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(sourcePlaylist);
            if (expanded != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expanded;
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding != 0)
            {
              savePlaylist(expanded, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.SAVE".equals(action))
      {
        // SAVE writes whatever currentPlaylist holds; if that is null, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, filename);
      }
      else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // CANCEL is handled here on the main thread because onHandleIntent would see it only after the
    // queued work ahead of it had finished.
    if ((intent != null) && ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent then ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
