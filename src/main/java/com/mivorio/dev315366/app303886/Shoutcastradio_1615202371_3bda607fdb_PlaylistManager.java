/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and keeps one static
 * shared playlist that the other steps read and replace. Each status change goes through
 * setStatus, which stores it in a field and in a private SharedPreferences file, and outcomes are
 * also sent as local broadcasts. LOAD reads a stored playlist, rejects it if it is older than the
 * requested max age, and publishes it as the shared playlist. EXPAND rebuilds the shared playlist
 * from four string-array resources and can then save it, while SAVE writes the shared playlist.
 * CANCEL is handled in onStartCommand on the main thread, where it flags the service and its
 * current loader and builder.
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

public class Shoutcastradio_1615202371_3bda607fdb_PlaylistManager extends IntentService
{
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
   * once set it stays set for the rest of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Holds the most recent loader, whether it is reading or writing, so that CANCEL and onDestroy
   * can flag it while work is running.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * The in-memory copy of the last setStatus value; error and not-loaded broadcasts report its
   * name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives a single service instance; LOAD and EXPAND replace it, and SAVE and
   * EXPAND read it.
   */
  private static Playlist sharedPlaylist;
  private LocalBroadcastManager broadcaster;

  public Shoutcastradio_1615202371_3bda607fdb_PlaylistManager()
  {
    super("Shoutcastradio_1615202371_3bda607fdb_PlaylistManager");
  }

  /**
   * Receivers tell failures apart by the STATUS extra; the filename and playlist id extras are
   * added only when they are non-null.
   */
  private void broadcastError(String filename, String playlist_id)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);

    if (playlist_id != null)
      broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist_id);

    broadcaster.sendBroadcast(broadcastIntent);
  }

  private void broadcastSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
    broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * A null playlist or a null or empty filename yields ERROR_SAVING and a broadcast without any
   * write; otherwise a successful write yields SAVED, and an IOException yields ERROR_SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent without
   * this extra falls back to one day in onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1615202371_3bda607fdb_PlaylistManager.class);

    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);

    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the opened loader is cancelled or failed, when the file is stale or missing,
   * or on an IOException; only a full read sets FRESH and notifies AudioService.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
      try
      {
        // The time is taken before open, so the age is measured from when the request started.
        long now = System.currentTimeMillis();
        loader.open(this, filename);
        // This path returns without setting a status, so the persisted value stays LOADING.
        if (loader.isCancelled() || loader.hasFailed()) {
          return result;
        }
        // a non-positive max age means the stored playlist never goes stale
        long ageMillisecs = now - loader.lastModified;
        // Example: with a max age of 86400000 ms and a file modified 25 hours earlier, the age is
        // 90000000 ms, which exceeds the limit, so the result is STALE. A negative age, meaning a
        // modification time after now, is also treated as stale.
        if ((maxAgeMillisecs > 0L) && ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs)))
        {
          setStatus(PlaylistStatus.STALE);
          return result;
        }
        result = loader.read(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(result);
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return result;
  }

  /**
   * Persisting under the STATUS key lets other components and later instances query the value
   * through readStatus.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus("STATUS", status);
  }

  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(key, status.name());
        // commit writes synchronously; that blocking is acceptable because setStatus runs only
        // from the worker thread.
        edit.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has been stored; valueOf accepts only constant names, which is
   * all writeStatus ever stores.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * The common prefix of every action and broadcast name used here, for example
   * "broadcast.PLAYLIST_LOADED" appended after it.
   */
  public static String getActionPrefix()
  {
    return "com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.";
  }

  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  static void setSharedPlaylist(Playlist playlist) {
    sharedPlaylist = playlist;
  }

  /**
   * These checks read the persisted status rather than the field, so they work from any component
   * without a service instance.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast goes through this instance, so it has to be set before onHandleIntent runs.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // The loader is left alone while saving, so a write in progress is not cancelled; a loader or
    // builder is flagged only while it is pending or running.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null))
    {
      if ((this.loader.isPending()) || (this.loader.isRunning()))
      {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        // When the extra is absent, the max age defaults to one day.
        long maxageMillisecs = intent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxageMillisecs);
          // Cancellation is checked only after loading returns; any of the three flags discards
          // the result as CANCELLED_LOADING, even after a successful read.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            // The STATUS extra tells why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when
            // the loader was cancelled or failed after open.
            if (playlist == null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
              this.broadcaster.sendBroadcast(broadcastIntent);
            } else if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              // The shared playlist is replaced before the broadcast, so receivers that call
              // getSharedPlaylist see the new one.
              sharedPlaylist = playlist;
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcaster.sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = sharedPlaylist;
        if (playlist != null) {
          String playlist_id = playlist.id;
          // Precondition: each of the four ids must name a string-array resource, because they are
          // passed straight to getStringArray.
          int files_res_id = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
          int titles_res_id = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptions_res_id = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int track_types_res_id = intent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
          // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
          boolean save_after_expanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          Playlist expandedPlaylist = null;
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            Resources res = getResources();
            if (res != null) {
              this.expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
              if (this.expander != null)
              {
                String[] files = res.getStringArray(files_res_id);
                String[] titles = res.getStringArray(titles_res_id);
                String[] descriptions = res.getStringArray(descriptions_res_id);
                String[] track_types = res.getStringArray(track_types_res_id);
                // Cover and flag fields are copied from the source playlist, while the tracks come
                // only from the resources.
                this.expander.coverText = playlist.coverText;
                this.expander.coverUrl = playlist.coverUrl;
                this.expander.explicit = playlist.explicit;
                this.expander.nsfw = playlist.nsfw;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, track_types).build();
              }
            }
          }
          // A cancelled builder takes precedence over any playlist it has already built.
          if ((this.expander != null) && (this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist_id);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              // As in LOAD, the shared playlist is replaced before receivers are told.
              sharedPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcaster.sendBroadcast(broadcastIntent);
            }
            // Saving runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED first
            // and then either PLAYLIST_SAVED or an error.
            if (save_after_expanding)
              savePlaylist(expandedPlaylist, filename);
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist_id);
          }
        } else {
          // With no shared playlist to expand, the error broadcast carries neither a filename nor
          // an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        // Saves whatever playlist is shared at the moment this intent is handled, which may have
        // been replaced by an earlier LOAD or EXPAND in the queue.
        savePlaylist(sharedPlaylist, filename);
      }
      else "com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null) {
      String action = intent.getAction();
      // This runs on the main thread as soon as the intent arrives, so it can reach a loader or
      // builder that is busy on the worker thread.
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202371_3bda607fdb.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        // stopSelf ends the service, which leads to onDestroy and its own cancellation of pending
        // or running work.
        stopSelf();
      }
    }
    // The CANCEL intent is still passed to super, so it is also queued for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
