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
 * Runs load, expand and save requests one at a time on a worker thread and records each state
 * change in shared preferences so other components can read it with readStatus.
 */
public class Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance and set only by a successful load or expand, or by
   * setCurrentPlaylist; an expand request works on whatever playlist was last stored here.
   */
  private static Playlist currentPlaylist;
  /**
   * Set from onStartCommand, which runs on the main thread while onHandleIntent runs on the worker
   * thread, so these fields are volatile.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistBuilder expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager()
  {
    super("Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager");
  }

  // Returns null when the stored playlist is cancelled, stale or could not be read.
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localObject = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.open(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored playlist; a negative age means its timestamp is in the future and is
          // treated as stale too.
          long l2 = l1 - this.loader.timestamp;
          // A max age of zero or less turns the age check off, which is what newLoadIntent asks
          // for.
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localObject;
          }
          // The status becomes FRESH only after the body has been read, so a read failure leaves
          // NOT_FOUND or ERROR_LOADING instead.
          Playlist localPlaylist = this.loader.read(this);
          localObject = localPlaylist;
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // A cancelled or failed header read returns null without changing the status; the caller
        // checks the loader to report the cancellation.
        return localObject;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return localObject;
    }
    return localObject;
  }

  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    // Every change is committed to preferences at once, so readStatus in another component sees it
    // right away.
    putStatus("STATUS", this.status);
  }

  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return PlaylistStatus.UNKNOWN;
  }

  public static String getKeyPrefix()
  {
    return "com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.";
  }

  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    // A null playlist or an empty file name skips the save and falls through to ERROR_SAVING.
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously on the worker thread, so the status is stored before any
        // broadcast that follows.
        localEditor.commit();
      }
    }
  }

  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // Reports the status as it was at the moment of the broadcast, which callers set just before.
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Intent newLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.LOAD", null, paramContext, Shoutcastradio_1615205795_bd9124b9bf_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", paramString);
    // A max age of zero loads the file whatever its age.
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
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
    // A save in progress is left running so the file is not left half written; loads and
    // expansions are cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.LOAD".equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str6 = paramIntent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        // If the extra is missing, a stored playlist older than one day (86,400,000 ms) counts as
        // stale.
        long l = paramIntent.getLongExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str6 == null) || ("".equals(str6)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str6, null);
          return;
        }
        Playlist localPlaylist = loadPlaylist(str6, l);
        // The cancel flags are checked before the result is looked at, so a cancelled load is
        // reported as CANCELLED_LOADING even if a playlist came back.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str6, null);
          return;
        }
        if (localPlaylist != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = localPlaylist;
          localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", str6);
          localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
          this.broadcastManager.sendBroadcast(localIntent);
          return;
        }
        // Reached when loading gave null without being cancelled; the STATUS extra tells the
        // receiver whether it was stale, missing or unreadable.
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS", this.status.name());
        localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", str6);
        this.broadcastManager.sendBroadcast(localIntent);
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.EXPAND".equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 != null)
        {
          String str2 = localPlaylist1.id;
          int i = paramIntent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str3 = paramIntent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
          // A null file name is not empty, so save-after-expanding stays possible here and
          // savePlaylist then rejects the null.
          boolean bool = "".equals(str3);
          int n = 0;
          if (!bool)
          {
            boolean bool2 = paramIntent.getBooleanExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            n = 0;
            if (bool2)
              n = 1;
          }
          Playlist localObject;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localPlaylist1.id);
            localObject = null;
            return;
          }
          else if (localPlaylist1 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              // The expanded copy keeps the id and title of the current playlist and takes its
              // tracks from four parallel string-array resources named in the extras.
              this.expander = new Playlist.PlaylistBuilder(localPlaylist1.id, localPlaylist1.title);
              if (this.expander != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                this.expander.artist = localPlaylist1.artist;
                this.expander.description = localPlaylist1.description;
                this.expander.album = localPlaylist1.album;
                this.expander.artworkUrl = localPlaylist1.artworkUrl;
                localObject = this.expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localObject = null;
              }
            }
            else
            {
              localObject = null;
            }
          }
          else
          {
            localObject = null;
          }
          // Checked after building, so a cancel that arrives during expansion wins over a playlist
          // that was built.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str2);
            return;
          }
          if (localObject != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Gets the playlist as it was before expansion, since currentPlaylist is replaced only
            // below.
            AudioService.onPlaylistExpanded(localPlaylist1);
            if (localObject != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = localObject;
              localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.PLAYLIST_ID", localObject.id);
              this.broadcastManager.sendBroadcast(localIntent);
            }
            if (n != 0)
            {
              // Saving changes the status again, so the stored status ends up as SAVED or
              // ERROR_SAVING, not EXPANDED.
              savePlaylist(localObject, str3);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str2);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.SAVE".equals(str1))
      {
        // savePlaylist sets SAVING again; setting it here first covers the time spent reading the
        // extra.
        setStatus(PlaylistStatus.SAVING);
        String str4 = paramIntent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, str4);
      }
      else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.CANCEL".equals(str1))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // A cancel must act at once, but onHandleIntent handles intents in order behind the running
    // job, so it is caught here before being queued.
    if ((paramIntent != null) && ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205795_bd9124b9bf.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The cancel intent is still passed on and queued, where onHandleIntent does nothing with it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
