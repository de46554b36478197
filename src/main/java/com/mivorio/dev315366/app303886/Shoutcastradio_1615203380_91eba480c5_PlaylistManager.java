/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread. It
 * reports each outcome to in-process receivers as local broadcasts and mirrors a PlaylistStatus
 * into shared preferences, so other components can poll it through the static helpers. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which later expand and save requests
 * work from. Cancel requests are caught in onStartCommand on the main thread and set flags that
 * the worker checks after a load or expand finishes.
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

public class Shoutcastradio_1615203380_91eba480c5_PlaylistManager extends IntentService
{
  /**
   * Shared by every action and broadcast name and exposed through getActionPrefix; the extras use
   * their own prefix.
   */
  private static final String PREFIX = "com.mivorio.dev315366.app303886"+".Shoutcastradio_1615203380_91eba480c5.PlaylistManager.";

  public static final String ACTION_LOAD = PREFIX+"action.LOAD";
  public static final String ACTION_SAVE = PREFIX+"action.SAVE";
  public static final String ACTION_EXPAND = PREFIX+"action.EXPAND";
  public static final String ACTION_CANCEL = PREFIX+"action.CANCEL";

  public static final String BROADCAST_PLAYLIST_LOADED = PREFIX+"broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_ERROR = PREFIX+"broadcast.ERROR";
  public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX+"broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = PREFIX+"broadcast.PLAYLIST_SAVED";

  public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Preferences file and key under which setStatus stores the status name, read back by
   * readStatus.
   */
  public static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager";
  public static final String PREFS_STATUS = "STATUS";

  public static String getActionPrefix() { return PREFIX; }

  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
   * cancel them on the main thread.
   */
  private volatile Playlist.PlaylistLoader playlistFile; // May be cancelled.
  private volatile Playlist.PlaylistBuilder expander; // May be cancelled.
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  /**
   * Static, so the playlist outlives this service instance and stays reachable through
   * getCurrentPlaylist after the service stops.
   */
  private static Playlist currentPlaylist = null;

  static Playlist getCurrentPlaylist() { return currentPlaylist; }
  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  public Shoutcastradio_1615203380_91eba480c5_PlaylistManager()
  {
    super("Shoutcastradio_1615203380_91eba480c5_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // When the status is SAVING, playlistFile holds a writer, so only a loader that is still
    // loading gets marked cancelled here.
    if ((status != PlaylistStatus.SAVING) && (playlistFile != null) &&
      (playlistFile.isPending() || playlistFile.isRunning()))
      playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a cancel can reach a loader or
    // builder that the worker is still running; the intent is then queued and ignored by
    // onHandleIntent.
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true;
      if (playlistFile != null)
        playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
      if (expander != null)
        expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615203380_91eba480c5_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A zero age means that the loaded file will never be considered stale.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;

    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Without the extra, the maximum age is one day: 24*60*60*1000 = 86,400,000 ms.
      final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
      if ((filename != null) && !"".equals(filename))
      {
        final Playlist playlist = loadPlaylist(filename, maxAge);
        // Any cancellation, whether from the flag, the loader or a builder left over from an
        // earlier expand, turns the result into a CANCELLED_LOADING error.
        if (!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) &&
          ((expander == null) || !expander.isCancelled()))
        {
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before the broadcast goes out, so receivers that call getCurrentPlaylist see
              // the new playlist.
              currentPlaylist = playlist;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
          }
          else
          {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, FRESH if read
            // returned null, or still LOADING if the open failed.
            broadcast.putExtra(EXTRA_STATUS, this.status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcast);
          }
        }
        else
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
      }
      else
      {
        // Reached for a null or empty filename.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      }
    }
    else if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      final Playlist playlist = currentPlaylist;
      if (playlist != null)
      {
        final String playlistId = playlist.id;

        // A missing extra yields resource id 0.
        final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null filename passes the empty-string check; with the flag set, savePlaylist then
        // rejects it and reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(filename) &&
          intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        Playlist expandedPlaylist = null;

        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        }
        else
        {
          if (playlist != null)
          {
            Resources res = getResources();
            if (res != null)
            {
              // Kept in the field rather than a local so a cancel or onDestroy can stop it while
              // it builds.
              expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
              if (expander != null)
              {
                String[] files = res.getStringArray(filesId);
                String[] titles = res.getStringArray(titlesId);
                String[] descriptions = res.getStringArray(descriptionsId);
                String[] trackTypeNames = res.getStringArray(trackTypesId);
                Playlist.PlaylistBuilder builder = expander;
                builder.artist = playlist.artist;
                builder.imageUrl = playlist.imageUrl;
                builder.album = playlist.album;
                builder.genre = playlist.genre;
                // The builder gets id and title through its constructor and artist, image, album
                // and genre from the source playlist; only the tracks come from the four resource
                // arrays.
                expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypeNames)
                  .build();
              }
            }
          }
        }
        // Checked after building, because a cancel can arrive while the builder runs.
        if ((expander != null) && expander.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else
        {
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told about the original playlist before currentPlaylist is replaced
            // by the expanded one.
            AudioService.onPlaylistExpanded(playlist);
            if (expandedPlaylist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            // The save runs after the expanded broadcast, so the status moves from EXPANDED to
            // SAVING and then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, filename);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    else if (ACTION_SAVE.equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      Playlist playlist = currentPlaylist;
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A null current playlist or a null or empty filename ends in ERROR_SAVING.
      savePlaylist(playlist, filename);
    }
    else if (ACTION_CANCEL.equals(action))
    {
      // Handled before the service is asked to handle the intent.
    }
  }

  /**
   * Writes both the field, which broadcastError reads, and the preferences, which the static
   * helpers read.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus(PREFS_STATUS, status);
  }

  /**
   * Returns UNKNOWN when no status has been stored; Enum.valueOf throws IllegalArgumentException
   * if the stored name matches no constant.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
      if (prefs.contains(PREFS_STATUS))
        status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the next step or broadcast.
        editor.commit();
      }
    }
  }

  /**
   * These helpers read the stored status rather than the field, so they work without a service
   * instance.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * EXTRA_STATUS carries the status set just before, telling receivers which phase failed;
   * filename and id are added only when not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      broadcast.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(broadcast);
  }

  private Playlist loadPlaylist(final String filename, final long maxAge)
  {
    Playlist playlist = null;
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile != null)
    {
      try
      {
        // Taken before open, so the time spent opening does not add to the file's age.
        final long now = System.currentTimeMillis();
        playlistFile.open(this, filename);
        // A cancelled or failed open returns null without changing the status.
        if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
        {
          // With maxAge 86,400,000 and a timestamp 100,000,000 ms old, age exceeds maxAge and the
          // file is STALE with no playlist returned; a maxAge of 0 skips this check.
          final long age = now - playlistFile.timestamp;
          // Files older than a positive maximum age, or dated in the future, are stale.
          if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
            setStatus(PlaylistStatus.STALE);
          else
          {
            playlist = playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // Caught before IOException because FileNotFoundException is its subclass.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loader with a writer for this playlist; onDestroy relies on the SAVING status
      // to leave it running.
      playlistFile = new Playlist.PlaylistLoader(playlist);
      if (playlistFile == null)
        return;
      try
      {
        playlistFile.write(this, filename);

        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        // Returning here skips the error path below.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Reached for null or empty input or when write throws.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Tells receivers which file was written.
   */
  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }
}
