/*
 * An IntentService that loads, expands and saves playlists on its worker thread, reporting each
 * outcome through local broadcasts and recording progress as a PlaylistStatus in private shared
 * preferences. onHandleIntent dispatches on the intent action. Loading reads a file through a
 * PlaylistLoader and rejects it when older than a maximum age; expanding builds a new playlist
 * from four string-array resources; saving writes the current playlist. The current playlist sits
 * in a static field that the service and its static helpers share. Cancel requests are handled in
 * onStartCommand, which flags the instance and cancels the active loader or builder.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1615201592_25914bff4f_PlaylistManager extends IntentService {

  private static final String ACTION_LOAD = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.action.CANCEL";

  private static final String EXTRA_FILENAME = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_STATUS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  public static final String PLAYLIST_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String PLAYLIST_SAVED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String PLAYLIST_EXPANDED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String ERROR = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager.broadcast.ERROR";

  private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201592_25914bff4f.PlaylistManager";

  /**
   * Shared across service instances; load and expand replace it before broadcasting, so receivers
   * calling getCurrentPlaylist see the new value.
   */
  static private Playlist currentPlaylist;

  private final static String STATUS = "STATUS";

  private LocalBroadcastManager broadcaster;
  /**
   * Mirrors the value last stored by setStatus; it is volatile because onDestroy and
   * onStartCommand read it on the main thread while the worker writes it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  /**
   * Holds whichever loader the last load or save created, so a cancel on the main thread can reach
   * the one the worker is using.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistBuilder playlistBuilder;

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1615201592_25914bff4f_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 switches off the staleness test in loadPlaylist, so a playlist loaded
    // through this intent is never rejected as STALE.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public Shoutcastradio_1615201592_25914bff4f_PlaylistManager() {
    super("Shoutcastradio_1615201592_25914bff4f_PlaylistManager");
  }

  /**
   * The returned name has a trailing dot, so it differs from the preference file name used by
   * readStatus and storeStatus.
   */
  public static String getPrefsName() {
    return PREFS_NAME + ".";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static PlaylistStatus readStatus(ContextWrapper context) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS)) {
      // valueOf needs the stored text to match a PlaylistStatus constant name; storeStatus only
      // ever writes such names.
      status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Get a handle to the LocalBroadcastManager.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While saving, the loader is left alone so a write in progress is not marked cancelled; the
    // builder is cancelled in every case.
    if (status != PlaylistStatus.SAVING) {
      if (playlistFile != null) {
        if (playlistFile.isRunning() || playlistFile.isPending()) {
          playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
      }
    }
    if (playlistBuilder != null) {
      if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
        playlistBuilder.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {
      final String action = intent.getAction();
      // onStartCommand runs on the main thread before the intent is queued, so a cancel acts at
      // once instead of waiting behind queued work. stopSelf ends the service, and onDestroy then
      // cancels anything still running. The cancel intent is still passed to super and later
      // ignored by onHandleIntent.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (playlistFile != null) {
          playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (playlistBuilder != null) {
          playlistBuilder.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to 24 hours.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty filename skips loading and reports ERROR_LOADING.
        if (filename != null && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation can come from the flag, the loader or the builder. If any of them shows
          // it, the result is discarded and CANCELLED_LOADING is reported.
          if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
            if (playlist == null) {
              // If playlist not loaded broadcast PLAYLIST_NOT_LOADED message.
              Intent msg = new Intent();
              msg.setAction(PLAYLIST_NOT_LOADED);
              msg.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or ERROR_LOADING, or
              // still LOADING when the loader failed without throwing.
              msg.putExtra(EXTRA_STATUS, status.name());
              msg.putExtra(EXTRA_FILENAME, filename);
              broadcaster.sendBroadcast(msg);
              return;
            }
            if (playlist != null) {
              // If playlist loaded broadcast PLAYLIST_LOADED message.
              Intent msg = new Intent();
              msg.setAction(PLAYLIST_LOADED);
              msg.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(playlist);
              msg.putExtra(EXTRA_FILENAME, filename);
              msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcaster.sendBroadcast(msg);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // This local copy shadows the static field for the rest of the branch.
        final Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {
          String playlistId = currentPlaylist.id;
          Playlist expandedPlaylist = null;
          // Each resource ID defaults to 0 when absent, and getStringArray cannot resolve 0, so
          // callers must supply all four.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename also passes this test; savePlaylist then rejects it and reports
          // ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else if (currentPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // Stored in the field rather than a local so that onStartCommand and onDestroy can
              // cancel it while addTracks and build run.
              playlistBuilder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.name);
              if (playlistBuilder != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                playlistBuilder.name = currentPlaylist.name;
                playlistBuilder.owner = currentPlaylist.owner;
                playlistBuilder.url = currentPlaylist.url;
                playlistBuilder.artwork = currentPlaylist.artwork;
                expandedPlaylist = playlistBuilder
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }
          // A cancel that arrives during building outweighs a built result.
          if (playlistBuilder != null && playlistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // Called before the static playlist is replaced, so AudioService receives the playlist
            // as it was before expansion.
            AudioService.onPlaylistExpanded(currentPlaylist);
            if (expandedPlaylist != null) {
              // If playlist expanded broadcast PLAYLIST_EXPANDED message.
              Intent msg = new Intent();
              msg.setAction(PLAYLIST_EXPANDED);
              msg.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(expandedPlaylist);
              msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcaster.sendBroadcast(msg);
            }
            // Runs on the same worker pass, so the save uses the expanded playlist just built.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null current playlist or filename ends in ERROR_SAVING and an error broadcast.
        savePlaylist(getCurrentPlaylist(), filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand().
      }
    }
  }

  /**
   * Updates both copies: the field feeds broadcasts and onDestroy, and the preference lets the
   * static status readers see progress from outside the service.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    storeStatus(STATUS, status);
  }

  private void storeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the stored status is current before
        // the next step runs.
        editor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    // EXPANDING counts as loading here, and as saving in isSaving as well.
    return status == PlaylistStatus.LOADING ||
        status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING ||
        status == PlaylistStatus.EXPANDING;
  }

  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    // Assigned to the field before opening, so a cancel can mark this loader while open or read
    // runs.
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile == null) {
      return null;
    }
    try {
      // The time is taken before open, so the file's age is measured from the start of the
      // request.
      long now = System.currentTimeMillis();
      playlistFile.open(this, filename);
      if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
        long age = now - playlistFile.timestamp;
        // A maximum age of 0 or less disables the test. With a 24-hour maximum, a file stamped 25
        // hours ago gives an age of 90000000, which is greater than 86400000, so it is stale; a
        // timestamp in the future gives a negative age and is also stale.
        boolean stale = maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis);
        if (stale) {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        // Once read succeeds, the status becomes FRESH and AudioService is told before the
        // playlist is returned to onHandleIntent.
        Playlist playlist = playlistFile.read(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    // Reached when the loader was cancelled or failed, or after an exception set the status.
    return null;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the field means onDestroy now sees this writer; the SAVING status set just above
      // keeps onDestroy from marking it cancelled.
      playlistFile = new Playlist.PlaylistLoader(playlist);
      if (playlistFile == null) {
        return;
      }
      try {
        playlistFile.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Reached for a null playlist, a null or empty filename, or an IOException from write.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent msg = new Intent();
    msg.setAction(ERROR);
    msg.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends whatever status was set last, so receivers can tell cancellation, missing input and
    // I/O failure apart.
    msg.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      msg.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(msg);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent msg = new Intent();
    msg.setAction(PLAYLIST_SAVED);
    msg.addCategory(Intent.CATEGORY_DEFAULT);
    // Only the filename is sent; receivers fetch the playlist itself through getCurrentPlaylist.
    msg.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(msg);
  }

}
