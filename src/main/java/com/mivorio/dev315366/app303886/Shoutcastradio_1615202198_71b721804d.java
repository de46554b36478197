/*
 * Runs a radio playlist screen: a list of items, a play, pause and stop bar with a time readout,
 * and per-item actions for track info, sharing and setting sounds. The playlist is built from
 * resource arrays or, when expandable, loaded, expanded and saved as JSON by a playlist manager
 * service that answers through broadcasts to PlaylistManagerReceiver. onStart binds the audio and
 * cache services and registers receivers; onServiceConnected reconciles playlists and may
 * auto-play once; onStop saves, unbinds and unregisters. AudioServiceReceiver updates the controls
 * only while the service plays this screen's playlist. Track info is fetched off the UI thread
 * behind dialog 3 and shown in dialog 2.
 */
package com.mivorio.dev315366.app303886;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the control bar and the adapter's item-click and context-menu
 * callbacks, which is why refreshPlaylistAdapter passes this activity to the adapter in each of
 * those roles.
 */
public class Shoutcastradio_1615202198_71b721804d extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean firstLaunch = true;
  /**
   * Static, so one checker serves every instance of this screen; isParentReachable delegates to it
   * with the "material" key.
   */
  private static MivorioActivity.ParentChecker parentCheck = new MivorioActivity.ParentChecker();
  private int toolbarSwatch;
  /**
   * Last text written to the track title view; saved across recreation and compared with the
   * no_track string when playback stops or the now-playing text changes.
   */
  private String statusText;
  private AudioService audioService;
  /**
   * The receiver fields are non-null only between onStart and onStop; a null field is what tells
   * onStart to register again, and onStop unregisters and nulls each one.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * Cancelled and cleared in onStop so a pending result does not touch the list after the screen
   * stops.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Content view of dialog 2; onPrepareDialog fills its rows and onSaveInstanceState reads its
   * scroll position, so both need it inflated first by onCreateDialog.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the track info dialog, saved in the bundle and reapplied by a posted
   * scrollTo once the description is laid out; reset to 0 for each newly fetched track.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo strings are filled by fillTrackInfo, saved in the bundle, and read by
   * onPrepareDialog, which hides a row whose string is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched while progress dialog 3 is up; saved as a parcelable so that
   * after recreation onCreate treats the screen as restoring track info and onPrepareDialog
   * restarts the fetch.
   */
  AudioItem pendingTrackItem;
  TrackInfoTask trackInfoTask;
  /**
   * Volatile, so a write made on one thread is seen by the next reader; isNewHtml compares a
   * stream uri with it, and a matching stream gets empty info without a fetch.
   */
  volatile String lastBadHtml;
  /**
   * Set from Playlist.isExpandable over the track type and file arrays; when true the playlist
   * goes through the playlist manager, onStop saves it and onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * True only on a fresh launch that did not come from the notification; consumed by whichever of
   * onServiceConnected and refreshPlaylistAdapter first sees both a playlist and a service.
   */
  private boolean autoPlayPending;
  private boolean retainInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The refresh menu item exists only when needRefreshAction is set; refreshAnimating remembers a
   * request to animate it made before the options menu was built.
   */
  private MenuItem refreshMenuItem;
  private boolean refreshAnimating;
  private boolean needRefreshAction;
  /**
   * True while dialog 2 should be visible; cleared by its OK button or cancel, saved in the
   * bundle, and on recreation it changes the maximum playlist age passed in onCreate.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private CacheStatusHelper cacheStatusHelper;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 until onCreate resolves it through StationNames; the share actions use it to name the
   * station when no track text is available.
   */
  int appColorId = -1;
  /**
   * pendingPermissionType and pendingPermissionIndex carry a sound request across the permission
   * dialog, the system settings screen and their callbacks; -1 in either means nothing is waiting.
   */
  private int pendingPermissionType = -1;
  private int pendingPermissionIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One toast is created lazily and reused, so a new message updates the same toast rather than
   * creating another.
   */
  private Toast toast = null;
  private int toolbarColor = -536870913;
  private int accentColor = -536870913;
  /**
   * bindPending stops onStart from binding again while a bind is outstanding; onStop resets it
   * together with serviceBound, but only when the service was bound.
   */
  private boolean serviceBound = false;
  private boolean bindPending = false;
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean showShareAction = true;
  private boolean blinkVisible = false;
  /**
   * Created when the activity is constructed, so it posts to the main thread; task callbacks use
   * it to move UI work there.
   */
  private final Handler uiHandler = new Handler();
  private int lastRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; it is consumed
   * once, either in onServiceConnected or in refreshPlaylistAdapter.
   */
  private int autoPlayTrack = -1;
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    // On connection the service's playlist and this screen's are reconciled before any auto-play,
    // so a requested track plays from a list the service already holds.
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      Shoutcastradio_1615202198_71b721804d.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      Shoutcastradio_1615202198_71b721804d.this.serviceBound = true;
      // Runs before the playlist reconciliation below; isPlayingCurrentPlaylist makes it a no-op
      // when the service is on another list.
      Shoutcastradio_1615202198_71b721804d.this.updateNowPlayingUi();
      if (Shoutcastradio_1615202198_71b721804d.this.audioService != null && Shoutcastradio_1615202198_71b721804d.this.isPlayingCurrentPlaylist()
          && Shoutcastradio_1615202198_71b721804d.this.audioService.getState() == AudioService.PlaybackState.Paused)
      {
        Shoutcastradio_1615202198_71b721804d.this.startBlinking();
      }
      if (Shoutcastradio_1615202198_71b721804d.this.playlist != null && Shoutcastradio_1615202198_71b721804d.this.audioService != null)
      {
        Playlist servicePlaylist = Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist();
        // A non-empty service playlist with different content is left alone, so the service keeps
        // playing its own list and this screen only shows its own.
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          // Same content: adopting the service's instance lets the list show the service's current
          // index and playback state, and the adapter is switched to that instance too.
          if (Shoutcastradio_1615202198_71b721804d.this.playlist.isSameAs(servicePlaylist))
          {
            Shoutcastradio_1615202198_71b721804d.this.playlist = servicePlaylist;
            Shoutcastradio_1615202198_71b721804d.this.audioService.playerType = 3;
            Shoutcastradio_1615202198_71b721804d.this.audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1615202198_71b721804d.this.recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // The service has no playlist or an empty one, so it takes this screen's, with
          // playerType 3 and auto-play turned off.
          Shoutcastradio_1615202198_71b721804d.this.audioService.setPlaylist(Shoutcastradio_1615202198_71b721804d.this.playlist);
          Shoutcastradio_1615202198_71b721804d.this.audioService.playerType = 3;
          Shoutcastradio_1615202198_71b721804d.this.audioService.setAutoPlay(false);
        }
        // An explicit track index from the launching intent wins over the generic autoplay; both
        // flags are cleared so autoplay fires only once per launch.
        // As in refreshPlaylistAdapter, auto-play starts only when the service is stopped, or
        // paused on another list.
        boolean canAutoPlay = Shoutcastradio_1615202198_71b721804d.this.audioService.isStopped()
            || (Shoutcastradio_1615202198_71b721804d.this.audioService.isPaused() && !Shoutcastradio_1615202198_71b721804d.this.playlist.isSameAs(Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist()));
        if (Shoutcastradio_1615202198_71b721804d.this.autoPlayTrack >= 0)
        {
          if (canAutoPlay)
          {
            Shoutcastradio_1615202198_71b721804d.this.playTrackAt(Shoutcastradio_1615202198_71b721804d.this.autoPlayTrack);
          }
          Shoutcastradio_1615202198_71b721804d.this.autoPlayTrack = -1;
          Shoutcastradio_1615202198_71b721804d.this.autoPlayPending = false;
          return;
        }
        if (Shoutcastradio_1615202198_71b721804d.this.autoPlayPending)
        {
          if (canAutoPlay)
          {
            Shoutcastradio_1615202198_71b721804d.this.playTrackAt(0);
          }
          Shoutcastradio_1615202198_71b721804d.this.autoPlayPending = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Shoutcastradio_1615202198_71b721804d.this.serviceBound = false;
    }
  };
  /**
   * Binds the cache service; on connection it selects the cache names used by this screen, and on
   * disconnect it drops the bound flag and the status helper.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      Shoutcastradio_1615202198_71b721804d.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      Shoutcastradio_1615202198_71b721804d.this.cacheServiceBound = true;
      Shoutcastradio_1615202198_71b721804d.this.audioCacheService.selectCache("audio_cache.dat");
      Shoutcastradio_1615202198_71b721804d.this.audioCacheService.setCacheFile("Shoutcastradio_1615202198_71b721804d_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      Shoutcastradio_1615202198_71b721804d.this.cacheServiceBound = false;
      Shoutcastradio_1615202198_71b721804d.this.cacheStatusHelper = null;
    }
  };
  // Toggles the time display on and off while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (Shoutcastradio_1615202198_71b721804d.this.currentTimeView != null)
      {
        // INVISIBLE keeps the layout in place while the text disappears, and each tick flips
        // the state.
        int visibility = Shoutcastradio_1615202198_71b721804d.this.blinkVisible ? View.VISIBLE : View.INVISIBLE;
        Shoutcastradio_1615202198_71b721804d.this.currentTimeView.setVisibility(visibility);
        Shoutcastradio_1615202198_71b721804d.this.blinkVisible = !Shoutcastradio_1615202198_71b721804d.this.blinkVisible;
      }
    }
  });
  /**
   * Updates position once per second while playing, reposting itself on the seek bar's handler or,
   * without a seek bar, on the time view's; once isPlaying is false it does not repost, which ends
   * the chain. A position of -1 shows 0:00.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (Shoutcastradio_1615202198_71b721804d.this.audioService != null)
      {
        if (Shoutcastradio_1615202198_71b721804d.this.seekBar != null)
        {
          int position = Shoutcastradio_1615202198_71b721804d.this.audioService.getPosition();
          if (position != -1)
          {
            Shoutcastradio_1615202198_71b721804d.this.seekBar.setProgress(position);
            Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText(TimeFormatter.format(position));
          }
          else
          {
            Shoutcastradio_1615202198_71b721804d.this.seekBar.setProgress(position);
            Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText("0:00");
          }
          if (Shoutcastradio_1615202198_71b721804d.this.audioService.isPlaying())
          {
            Shoutcastradio_1615202198_71b721804d.this.seekBar.postDelayed(Shoutcastradio_1615202198_71b721804d.this.progressUpdater, 1000L);
          }
          return;
        }
        int position = Shoutcastradio_1615202198_71b721804d.this.audioService.getPosition();
        if (position != -1)
        {
          Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText("0:00");
        }
        if (Shoutcastradio_1615202198_71b721804d.this.audioService.isPlaying())
        {
          Shoutcastradio_1615202198_71b721804d.this.currentTimeView.postDelayed(Shoutcastradio_1615202198_71b721804d.this.progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Builds share text from an item's metadata and wraps it in the listening_to string; a null item
   * or one with neither title nor uri gives that string with empty text.
   */
  private String describeTrack(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if (title != null && title.length() > 0)
      {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // The parenthesis lists album, artist and year in that order, comma-separated, skipping
        // empty ones: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)"; only
        // artist "B" gives "Song (B)".
        if (hasAlbum || hasArtist || hasYear)
        {
          String details = title + " (";
          if (hasAlbum)
          {
            String withAlbum = details + album;
            details = hasArtist ? withAlbum + ", " + artist : withAlbum;
            if (hasYear)
            {
              details = new StringBuilder().append(details).append(", ").append(year).toString();
            }
          }
          else if (!hasArtist)
          {
            if (hasYear)
            {
              details = new StringBuilder().append(details).append(year).toString();
            }
          }
          else
          {
            details = details + artist;
            if (hasYear)
            {
              details = new StringBuilder().append(details).append(", ").append(year).toString();
            }
          }
          title = details + ")";
        }
        // Items that report isRemote get their uri appended after a space.
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      }
      else
      {
        String uri = item.uri;
        // Without a title the uri alone is used, and an item with neither leaves the text empty.
        if (uri != null && uri.length() > 0)
        {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Records the request as pending, then either asks for WRITE_EXTERNAL_STORAGE or, when it is
   * already granted, sets the sound at once and clears the pending values.
   */
  private void setSoundWithPermission(int type, int index)
  {
    this.pendingPermissionType = type;
    this.pendingPermissionIndex = index;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // When Android wants a rationale, a confirm dialog explains the request first; only its OK
      // button goes on to requestPermissions.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; showConfirmDialog
            // puts this one listener on both buttons, so which tells them apart.
            switch (which)
            {
              case -2:
                Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
                Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
                return;
              case -1:
                // The request code is the pending type, 1, 2 or 3, which
                // onRequestPermissionsResult maps back to a sound type.
                ActivityCompat.requestPermissions(Shoutcastradio_1615202198_71b721804d.this,
                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                    Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType);
                return;
              default:
                Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
                Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
          }
        });
        return;
      }
      // No rationale needed: request directly, with the type as request code.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
      return;
    }
    // Type 3 is passed as sound type 4 because getSoundLabel and setItemAsSound use 1, 2 and 4 for
    // ringtone, notification and alarm.
    switch (type)
    {
      case 1:
        setItemAsSound(index, 1);
        break;
      case 2:
        setItemAsSound(index, 2);
        break;
      case 3:
        setItemAsSound(index, 4);
        break;
      default:
        break;
    }
    this.pendingPermissionType = -1;
    this.pendingPermissionIndex = -1;
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist no older than maxAgeMillis;
   * PlaylistManagerReceiver handles the reply, and a PLAYLIST_NOT_LOADED answer makes it call
   * expandPlaylist.
   */
  private void loadPlaylistFile(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202198_71b721804d_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202198_71b721804d_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  // Accessors that the pieces TrackInfoCallback and ShowEmptyTrackInfoRunnable call.
  static void resetTrackInfoScroll(Shoutcastradio_1615202198_71b721804d activity)
  {
    activity.trackInfoScrollY = 0;
  }

  static void clearInfoTask(Shoutcastradio_1615202198_71b721804d activity)
  {
    activity.trackInfoTask = null;
  }

  static void clearPendingItem(Shoutcastradio_1615202198_71b721804d activity)
  {
    activity.pendingTrackItem = null;
  }

  /**
   * Reached from task callbacks and from onPrepareDialog; the task and pending item are cleared at
   * once, while all dialog work is posted to the main thread.
   */
  void onTrackInfoFetched(final AudioItem item, final StreamInfo info)
  {
    this.trackInfoTask = null;
    this.pendingTrackItem = null;
    if (this.uiHandler != null)
    {
      this.uiHandler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // removeDialog discards the managed progress dialog rather than just hiding it, so it is
          // not brought back when the activity is recreated.
          Shoutcastradio_1615202198_71b721804d.this.removeDialog(3);
          Shoutcastradio_1615202198_71b721804d.this.fillTrackInfo(item, info);
          Shoutcastradio_1615202198_71b721804d.this.trackInfoScrollY = 0;
          Shoutcastradio_1615202198_71b721804d.this.showingTrackInfo = true;
          // showDialog(2) runs onPrepareDialog, which fills the rows from the fields fillTrackInfo
          // just set.
          Shoutcastradio_1615202198_71b721804d.this.showDialog(2);
          Shoutcastradio_1615202198_71b721804d.this.isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Applies the mode to this screen's playlist and to the service's, then persists the enum name
   * under PLAYLIST_MODE, where getShuffleMode reads it first; a null or empty message skips the
   * toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (this.playlist != null)
    {
      this.playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist;
    if (this.audioService != null)
    {
      servicePlaylist = this.audioService.getPlaylist();
    }
    else
    {
      servicePlaylist = null;
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.shuffleMode = shuffleMode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * Applies the mode to the service and this playlist and persists it under REPEAT_MODE; loaded
   * and expanded playlists are still reset to OFF by PlaylistManagerReceiver.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (this.audioService != null)
    {
      this.audioService.setRepeatMode(repeatMode);
    }
    if (this.playlist != null)
    {
      this.playlist.repeatMode = repeatMode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * Non-empty stream info puts the description under the title after a blank line, as "Name", "",
   * "Jazz", and builds a status block of online state, current and unique listeners, peak, maximum
   * and bitrate, one per line.
   */
  private void fillTrackInfo(AudioItem item, StreamInfo info)
  {
    String shoutcastText;
    if (info != null && info != StreamInfo.empty())
    {
      String lineSeparator = System.getProperty("line.separator");
      this.trackInfoTitle = info.getDescription().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getDescription() : item.title;
      shoutcastText = new StringBuilder()
          .append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
    }
    else
    {
      this.trackInfoTitle = item.title;
      shoutcastText = "";
    }
    this.trackInfoShoutcast = shoutcastText;
    // Artist, album and year are cleared so onPrepareDialog hides those rows; only title, status
    // block and description are shown.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }

  /**
   * Both buttons share one click listener, and the cancel listener covers back presses and touches
   * outside, so a caller can clear its pending state on every way out.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * The pause button shows only while playing and while the service holds this screen's playlist;
   * otherwise play shows, so exactly one of the two is visible once both are found.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingCurrentPlaylist();
    if (this.playButton == null)
    {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.playButton != null)
    {
      if (showPause)
      {
        this.playButton.setVisibility(View.GONE);
      }
      else
      {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null)
    {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.pauseButton != null)
    {
      if (showPause)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * Needs the bound cache service to turn a cache path into a file path, then checks that the file
   * exists; false without the service or for a null or empty path.
   */
  private boolean hasCachedFile(String path)
  {
    return this.audioCacheService != null && path != null && path.length() > 0
        && new File(this.audioCacheService.getCacheFilePath(path)).exists();
  }

  /**
   * True for any non-null string that differs from lastBadHtml; onPrepareDialog uses it to decide
   * whether a stream uri is fetched.
   */
  private boolean isNewHtml(String html)
  {
    return html != null && !html.equals(this.lastBadHtml);
  }

  /**
   * Stores the pending request and asks through a confirm dialog; OK opens the system
   * write-settings screen for this package with request code 50, and onActivityResult resumes from
   * there.
   */
  private void requestWriteSettingsWithPermission(int type, int index)
  {
    this.pendingPermissionType = type;
    this.pendingPermissionIndex = index;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case -2:
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
            return;
          case -1:
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
            Shoutcastradio_1615202198_71b721804d.this.startActivityForResult(intent, 50);
            return;
          default:
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
            Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Shoutcastradio_1615202198_71b721804d.this.pendingPermissionType = -1;
        Shoutcastradio_1615202198_71b721804d.this.pendingPermissionIndex = -1;
      }
    });
  }

  // Hands the loaded playlist to the audio service, keeping the current track position when it is the same playlist.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // Nothing happens without a service or a new playlist; a service with no playlist simply takes
    // the new one.
    if (this.audioService != null && newPlaylist != null)
    {
      Playlist currentPlaylist = this.audioService.getPlaylist();
      if (currentPlaylist != null)
      {
        Playlist.ensureInitialized();
        // A different instance with the same content gets the service's current position carried
        // over; different content returns early so the service keeps its own list.
        if (!currentPlaylist.isSameInstance(this.playlist))
        {
          if (!currentPlaylist.isSameAs(newPlaylist))
          {
            return;
          }
          int index = currentPlaylist.getCurrentIndex();
          // The service list's index is trusted only if it points at the item the service is
          // playing; otherwise the playing item is looked up in the new list, by item and then by
          // uri, so a track at 3 that moved to 5 stays current.
          if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem()))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
              {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new playlist also takes the service's playback state, so list rows match what is
        // playing.
        newPlaylist.playbackState = this.audioService.getState();
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 3;
    }
  }

  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (this.toast == null)
      {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * -1 asks for a color derived from the toolbar theme's background; if the theme attribute does
   * not resolve, the previous toolbar color stays. The chosen color then tints play, pause and
   * stop and colors the title and time texts.
   */
  private void applyToolbarColor(int color)
  {
    if (color == -1)
    {
      int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
      if (themeId != 0)
      {
        color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, themeId));
        this.toolbarColor = color;
      }
    }
    else
    {
      this.toolbarColor = color;
    }
    this.accentColor = this.toolbarColor;
    int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
    if (themeId != 0)
    {
      // The accent starts as the toolbar color and is replaced by a blend with the theme
      // background when the theme resolves.
      this.accentColor = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, themeId), this.toolbarColor);
    }
    ImageView playView = (ImageView) findViewById(R.id.play);
    if (playView != null)
    {
      playView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView) findViewById(R.id.pause);
    if (pauseView != null)
    {
      pauseView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = (TextView) findViewById(R.id.track_title);
    if (titleView != null)
    {
      titleView.setTextColor(this.toolbarColor);
    }
    TextView timeView = (TextView) findViewById(R.id.time_current);
    if (timeView != null)
    {
      timeView.setTextColor(this.toolbarColor);
    }
    ImageView stopView = (ImageView) findViewById(R.id.stop);
    if (stopView != null)
    {
      stopView.setColorFilter(this.toolbarColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Validates before handing off: storage must be mounted, a playlist and item must exist, live
   * streams are refused, and a ringtone needs a cell radio. Each failure shows a long toast;
   * success starts SetRingtoneService with the item, folder and sound type.
   */
  private void setItemAsSound(int index, int type)
  {
    if (isExternalStorageMounted())
    {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(index))
        {
          item = this.playlist.getItem(index);
        }
        else
        {
          item = null;
        }
        if (item != null)
        {
          if (item.trackKind.isStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundLabel(type)), Toast.LENGTH_LONG).show();
            return;
          }
          if (!hasCellRadio() && type == 1)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundLabel(type)), Toast.LENGTH_LONG).show();
  }

  private void setCurrentTimeText(String text)
  {
    if (this.currentTimeView == null)
    {
      this.currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (this.currentTimeView != null)
    {
      this.currentTimeView.setText(text);
    }
  }

  /**
   * Moves the playlist's index first, then plays only if the adapter has an item there and a
   * service reference exists; otherwise the index moves but nothing is sent.
   */
  private void playTrackAt(int index)
  {
    if (this.playlist != null)
    {
      this.playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
    if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null)
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
      startService(intent);
      // Nulling the title view makes updateNowPlayingUi fetch it again and write the new
      // now-playing text.
      this.trackTitleView = null;
      // Without a bound service the play intent also binds it, and onServiceConnected refreshes
      // the controls.
      if (!this.serviceBound)
      {
        this.bindPending = true;
        bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updateNowPlayingUi();
    }
  }

  private void setTrackTitleText(String text)
  {
    this.statusText = text;
    if (this.trackTitleView == null)
    {
      this.trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (this.trackTitleView != null)
    {
      this.trackTitleView.setText(text);
    }
  }

  /**
   * Accepts only 1, 2 and 4; any other type, including 3, throws IllegalArgumentException, which
   * is why callers map type 3 to 4.
   */
  private String getSoundLabel(int type)
  {
    int labelId;
    if (type != 4)
    {
      switch (type)
      {
        case 1:
          labelId = R.string.ringtone;
          break;
        case 2:
          labelId = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
      }
    }
    else
    {
      labelId = R.string.alarm_sound;
    }
    return getString(labelId);
  }

  /**
   * Yields "radio_event", the lower-cased activity type with a suffix.
   */
  private static String getAnalyticsEventName()
  {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Registers a fresh playlist descriptor with the manager, then asks it to expand the resource
   * arrays into items and save the result; the reply arrives as PLAYLIST_EXPANDED, which stops the
   * refresh animation started here.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615202198_71b721804d_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.name = "Shoutcastradio_1615202198_71b721804d/radio_playlist_23";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerName = getClass().getName();
    Shoutcastradio_1615202198_71b721804d_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202198_71b721804d_track_files);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202198_71b721804d_track_titles);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202198_71b721804d_track_descriptions);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202198_71b721804d_track_types);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202198_71b721804d_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }

  /**
   * Creates the adapter on first use with this activity as its listeners, otherwise swaps in the
   * current playlist, then restores the saved scroll and runs any pending auto-play.
   */
  private void refreshPlaylistAdapter()
  {
    if (this.recyclerView == null)
    {
      return;
    }
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615202198_71b721804d));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(this.playlist);
      }
    }
    restoreListScroll();
    // Without both a playlist and a service the auto-play flags stay set for onServiceConnected;
    // in onCreate the service is not bound yet, since binding starts in onStart.
    if (this.playlist != null && this.audioService != null)
    {
      if (this.autoPlayTrack >= 0)
      {
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        // Autoplay happens only if the service is idle, or is paused on a different playlist; a
        // pause on this same playlist is left alone.
        if (!this.audioService.isActive() || this.audioService.isPaused() && !samePlaylist)
        {
          playTrackAt(this.autoPlayTrack);
        }
        this.autoPlayTrack = -1;
      }
      else
      {
        // With no explicit track the generic auto-play starts at index 0; autoPlayPending is
        // cleared in both branches below.
        if (!this.autoPlayPending)
        {
          return;
        }
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if (!this.audioService.isActive() || this.audioService.isPaused() && !samePlaylist)
        {
          playTrackAt(0);
        }
      }
      this.autoPlayPending = false;
    }
  }

  /**
   * A named file, unlike getPreferences, which is keyed to this activity's class name and holds
   * only list position and player state.
   */
  private SharedPreferences getAudioPreferences()
  {
    return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Saved preference first, then this playlist's mode, then the service's, then SEQUENTIAL; a
   * stored name must match a constant, since Enum.valueOf throws IllegalArgumentException
   * otherwise.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
    Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
    if (shuffleMode == null)
    {
      if (this.playlist != null)
      {
        shuffleMode = this.playlist.shuffleMode;
      }
      else if (this.audioService != null)
      {
        shuffleMode = this.audioService.getShuffleMode();
      }
      else
      {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  /**
   * Scrolls back to the item saved by saveListState, or to the top when nothing was saved.
   */
  private void restoreListScroll()
  {
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null)
    {
      int listIndex = preferences.getInt("listIndex", 0);
      if (this.layoutManager != null)
      {
        this.layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Saves the first fully visible row, using 0 when none is fully visible, plus the playlist's
   * playback state and current index; called from onPause and before a refresh.
   */
  private void saveListState()
  {
    if (this.layoutManager != null)
    {
      int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisible == -1)
      {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", firstVisible);
          if (this.playlist != null)
          {
            editor.putString("playerState", this.playlist.playbackState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Stops the timer and forces the time visible, since the timer may have left it invisible
   * mid-blink.
   */
  private void stopBlinking()
  {
    if (this.blinkTimer != null && this.currentTimeView != null)
    {
      this.blinkTimer.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Gate for most UI updates: true only when both exist and the service's playlist has the same
   * content as this screen's.
   */
  private boolean isPlayingCurrentPlaylist()
  {
    return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
  }

  /**
   * Before Android 6.0 no write-settings grant exists, so it always returns true there.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * Seek bar to 0 and time to 0:00; used when playback stops.
   */
  private void resetProgress()
  {
    if (this.seekBar == null)
    {
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (this.seekBar != null)
    {
      this.seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * A missing telephony service is treated as having a radio.
   */
  private boolean hasCellRadio()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Without a menu item yet, the request is kept in refreshAnimating and replayed by
   * onCreateOptionsMenu; with one, it animates now and clears the flag.
   */
  private void startRefreshAnimation()
  {
    boolean pending;
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    this.refreshAnimating = pending;
  }

  private void stopRefreshAnimation()
  {
    if (this.refreshMenuItem != null)
    {
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }
    this.refreshAnimating = false;
  }

  private void startBlinking()
  {
    if (this.blinkTimer != null)
    {
      this.blinkTimer.start();
    }
  }

  /**
   * Only acts while the service holds this playlist; an active service gets a title, if the view
   * was dropped, and a time, and while playing the progress chain restarts.
   */
  private void updateNowPlayingUi()
  {
    if (this.audioService != null && isPlayingCurrentPlaylist())
    {
      if (this.audioService.isActive())
      {
        if (this.trackTitleView == null)
        {
          setTrackTitleText(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (this.audioService.isPlaying() && this.currentTimeView != null)
        {
          // Removing first keeps at most one progress chain scheduled when this runs repeatedly.
          this.currentTimeView.removeCallbacks(this.progressUpdater);
          this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        setCurrentTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Hands this playlist to the manager's shared slot before the SAVE request, since the intent
   * carries only the file name.
   */
  private void savePlaylistFile()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202198_71b721804d_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202198_71b721804d_playlist.json");
    Shoutcastradio_1615202198_71b721804d_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  /**
   * Negative indexes are ignored; any other is played through playTrackAt.
   */
  @Override
  public final void onTrackSelected(int index)
  {
    if (index < 0)
    {
      return;
    }
    playTrackAt(index);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Each option uses its group as action code and the row index as item id, so
   * onContextItemSelected reads the index back from getItemId.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int index)
  {
    if (this.playlist != null && this.playlist.isValidIndex(index))
    {
      AudioItem item = this.playlist.getItem(index);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone option also needs a cell radio, matching the check in setItemAsSound.
      if (this.ringtoneAllowed && hasCellRadio())
      {
        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationAllowed)
      {
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmAllowed)
      {
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareAllowed)
      {
        menu.add(4, index, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1615202198_71b721804d_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Radio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    return parentCheck.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Request 50 is the write-settings screen; if writing is now allowed and a request is pending it
   * resumes through setSoundWithPermission, otherwise the pending values are cleared.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if (this.pendingPermissionType != -1 && this.pendingPermissionIndex != -1)
        {
          setSoundWithPermission(this.pendingPermissionType, this.pendingPermissionIndex);
        }
      }
      else
      {
        this.pendingPermissionType = -1;
        this.pendingPermissionIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Play always hands this playlist to the service and plays its current index, or 0 without a
   * playlist; pause and stop forward actions. Each needs a service reference and does nothing
   * without one.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.playerType = 3;
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
          startService(intent);
          getAnalyticsEventName();
          getActivityTitleForAnalytics();
          return;
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null)
        {
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
          return;
        }
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null)
        {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
          return;
        }
      }
      else
      {
        if (id == R.id.prev)
        {
          // On this playlist the service moves the track; otherwise only the list's cursor moves
          // and rows are redrawn to show it.
          if (isPlayingCurrentPlaylist())
          {
            startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            return;
          }
          if (this.playlist != null)
          {
            this.playlist.previous();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        if (id == R.id.next)
        {
          if (isPlayingCurrentPlaylist())
          {
            startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
            return;
          }
          if (this.playlist != null)
          {
            this.playlist.next(Playlist.AdvanceMode.MANUAL);
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
            return;
          }
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          return;
        }
        if (id == R.id.indicator_shuffle)
        {
          // Toggles between SEQUENTIAL and SHUFFLE based on the persisted mode, which
          // getShuffleMode reads before the playlist's own.
          if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
          {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            return;
          }
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          return;
        }
        if (id == R.id.indicator_repeat)
        {
          // Cycles OFF to ONE_TRACK to ALL_TRACKS and back; without a playlist the mode counts as
          // OFF, so the first tap selects ONE_TRACK.
          Playlist.RepeatMode repeatMode = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
          switch (repeatMode)
          {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              return;
            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * The item id is the row index set in onCreateItemContextMenu; -1 and unknown groups go to
   * super. Group 6 opens the progress dialog, whose preparation starts the info fetch; sound
   * groups check write-settings before storage permission.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    if (itemId != -1)
    {
      int groupId = menuItem.getGroupId();
      if (groupId != 6)
      {
        switch (groupId)
        {
          case 1:
            if (this.ringtoneAllowed)
            {
              if (canWriteSettings())
              {
                setSoundWithPermission(1, itemId);
                break;
              }
              requestWriteSettingsWithPermission(1, itemId);
            }
            break;
          case 2:
            if (this.notificationAllowed)
            {
              if (canWriteSettings())
              {
                setSoundWithPermission(2, itemId);
                break;
              }
              requestWriteSettingsWithPermission(2, itemId);
            }
            break;
          case 3:
            if (this.alarmAllowed)
            {
              if (canWriteSettings())
              {
                setSoundWithPermission(3, itemId);
                break;
              }
              requestWriteSettingsWithPermission(3, itemId);
            }
            break;
          case 4:
            if (this.shareAllowed)
            {
              Intent shareIntent = null;
              if (this.playlist != null)
              {
                AudioItem track = this.playlist.getItem(itemId);
                if (track != null)
                {
                  String description = describeTrack(track);
                  // Falls back to naming the station when the description is empty.
                  String shareText = description.length() == 0
                      ? getString(R.string.listening_to, StationNames.getStationName(this, this.appColorId)) : description;
                  shareIntent = new Intent("android.intent.action.SEND");
                  shareIntent.setType("text/plain");
                  shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                }
                else
                {
                  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
              }
              else
              {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              }
              if (shareIntent != null)
              {
                startActivity(shareIntent);
              }
            }
            break;
          case 11:
            if (this.playlist != null)
            {
              AudioItem track = this.playlist.getItem(itemId);
              if (track != null && track.isDownloadable() && !track.trackKind.isStream())
              {
                // Each PendingIntent gets a fresh request code; Android treats PendingIntents
                // whose intents differ only in extras as the same one, so distinct codes keep each
                // request's extras.
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = this.playlist;
                String title = track.title;
                Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (currentPlaylist != null)
                {
                  playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202198_71b721804d_PlaylistManager.getPreferencesName());
                if (title != null && !title.isEmpty())
                {
                  playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                }
                Intent loadIntent = Shoutcastradio_1615202198_71b721804d_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615202198_71b721804d_playlist.json");
                // The play intent also carries a PendingIntent that reloads this screen's playlist
                // file.
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (playPendingIntent != null)
                {
                  // With the cache service bound it downloads directly; otherwise a DOWNLOAD
                  // intent starts the service with the same auto-play PendingIntent.
                  if (this.audioCacheService != null)
                  {
                    this.audioCacheService.download(track.uri, false, true, playPendingIntent);
                  }
                  else
                  {
                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(downloadIntent);
                  }
                  getAnalyticsEventName();
                  getActivityTitleForAnalytics();
                }
                else
                {
                  Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
              }
            }
            break;
          case 12:
            if (this.playlist != null)
            {
              AudioItem track = this.playlist.getItem(itemId);
              if (track != null && track.isDownloadable() && !track.trackKind.isStream())
              {
                if (this.audioCacheService == null)
                {
                  Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                }
                else
                {
                  this.audioCacheService.downloadIfMissing(track.uri);
                }
              }
            }
            break;
          case 13:
            if (this.playlist != null && this.audioCacheService != null)
            {
              AudioItem track = this.playlist.getItem(itemId);
              if (track != null)
              {
                this.audioCacheService.cancelDownload(track.uri);
              }
            }
            break;
          case 14:
          case 15:
            playTrackAt(itemId);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            break;
          case 16:
            // Pause and stop apply only when the row is the current item of the playlist the
            // service holds.
            if (this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
            {
              this.audioService.playerType = 3;
              this.audioService.setAutoPlay(false);
              startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
          case 17:
            if (this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
            {
              this.audioService.playerType = 3;
              this.audioService.setAutoPlay(false);
              startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
          case 18:
            // Resets the cached size of the row's uri to 0, first stopping playback when the row
            // is what the service is playing; rows are redrawn only if something changed.
            if (this.audioService != null && this.playlist != null)
            {
              boolean changed = false;
              if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId))
              {
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);
                this.audioService.stop();
                if (this.audioCacheService != null)
                {
                  this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                }
                changed = true;
              }
              else if (this.audioCacheService != null)
              {
                this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                changed = true;
              }
              if (changed)
              {
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null)
                {
                  adapter.notifyDataSetChanged();
                }
              }
            }
            break;
          case 19:
            if (this.playlist != null)
            {
              AudioItem track = this.playlist.getItem(itemId);
              if (track != null)
              {
                if (this.audioCacheService == null)
                {
                  Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                  startService(deleteIntent);
                }
                else
                {
                  this.audioCacheService.deleteDownload(track.uri);
                }
              }
            }
            break;
          default:
            return super.onContextItemSelected(menuItem);
        }
      }
      else if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(itemId);
        if (track != null)
        {
          this.pendingTrackItem = track;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(menuItem);
  }

  /**
   * Builds the controls and list, restores saved state, reads auto-play extras, then either starts
   * a playlist manager load, builds the playlist from resources, or waits for a load or expansion
   * already running.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    setTitle(R.string.Shoutcastradio_1615202198_71b721804d_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID keeps the inflated layout's own root id instead of replacing it.
      stub.setInflatedId(-1);
      if (stub.inflate() == null)
      {
        stub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null)
    {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null)
    {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null)
    {
      this.stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (this.stopButton != null)
    {
      this.stopButton.setOnClickListener(this);
    }
    this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.appColorId == -1)
    {
      this.appColorId = StationNames.getTitleResId(this);
    }
    boolean restoringTrackInfo;
    if (bundle != null)
    {
      // Restoring with a pending info fetch counts as restoring track info too, which changes the
      // maximum playlist age below.
      restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      this.lastBadHtml = bundle.getString("LastBad7Html");
      this.pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      if (this.pendingTrackItem != null)
      {
        restoringTrackInfo = true;
      }
      this.trackInfoTitle = bundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = bundle.getString("TrackInfoArtist");
      this.trackInfoYear = bundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = bundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      this.statusText = bundle.getString("StatusText");
      if (this.statusText != null)
      {
        setTrackTitleText(this.statusText);
      }
      this.refreshAnimating = bundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    boolean fromNotification;
    if (intent != null)
    {
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    else
    {
      fromNotification = false;
    }
    // Recreation and launches from the notification never auto-play.
    this.autoPlayPending = bundle == null && !fromNotification;
    if (!Shoutcastradio_1615202198_71b721804d_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202198_71b721804d_track_types, R.array.Shoutcastradio_1615202198_71b721804d_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // A normal start accepts a saved playlist up to 86,400,000 ms (24 hours) old; with track
        // info showing or being restored it passes 0 instead.
        loadPlaylistFile(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      }
      else
      {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615202198_71b721804d/radio_playlist_23";
        Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
            R.array.Shoutcastradio_1615202198_71b721804d_track_files,
            R.array.Shoutcastradio_1615202198_71b721804d_track_titles,
            R.array.Shoutcastradio_1615202198_71b721804d_track_descriptions,
            R.array.Shoutcastradio_1615202198_71b721804d_track_types);
        trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        trackBuilder.shuffleMode = getShuffleMode();
        trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
        trackBuilder.ownerName = getClass().getName();
        // Built synchronously from the resource arrays, so the list appears without the playlist
        // manager.
        this.playlist = trackBuilder.build();
        refreshPlaylistAdapter();
      }
    }
    else
    {
      if (bundle == null)
      {
        // The manager is already working: on a fresh launch the flags are recomputed, and a
        // running expansion restarts the refresh animation.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202198_71b721804d_track_types, R.array.Shoutcastradio_1615202198_71b721804d_track_files);
      }
      if (Shoutcastradio_1615202198_71b721804d_PlaylistManager.isExpanding(this))
      {
        startRefreshAnimation();
      }
    }
    // The volume keys control music volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    // Reads the display rotation through the window service.
    Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if (display != null)
    {
      this.lastRotation = display.getRotation();
    }
    applyToolbarColor(-1);
  }

  /**
   * Dialog 2 shows track details and dialog 3 is the progress shown during a fetch;
   * onPrepareDialog fills one and starts the fetch for the other.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialogInterface, int which)
          {
            Shoutcastradio_1615202198_71b721804d.this.showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            Shoutcastradio_1615202198_71b721804d.this.showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            // Cancelling the progress dialog cancels the running fetch and discards the dialog, so
            // a later result does not find stale state.
            if (Shoutcastradio_1615202198_71b721804d.this.trackInfoTask != null)
            {
              Shoutcastradio_1615202198_71b721804d.this.trackInfoTask.cancel(true);
              Shoutcastradio_1615202198_71b721804d.this.trackInfoTask = null;
              Shoutcastradio_1615202198_71b721804d.this.pendingTrackItem = null;
              Shoutcastradio_1615202198_71b721804d.this.removeDialog(3);
            }
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.showShareAction)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // The refresh item stays only when needRefreshAction is set; an animation requested before the
    // menu existed starts now.
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.refreshAnimating)
      {
        startRefreshAnimation();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels any info fetch and drops the service reference before super.onDestroy, then stops the
   * blink timer.
   */
  @Override
  public void onDestroy()
  {
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingTrackItem = null;
    this.audioService = null;
    super.onDestroy();
    if (blinkTimer != null) blinkTimer.stop();
  }

  /**
   * Repeat choices need a playlist and are unhandled without one; shuffle and other unhandled
   * items fall through to super.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        saveListState();
        expandPlaylist();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (this.playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (this.playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (this.playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.share:
        String text = "";
        // An active service gives "listening to" plus the now-playing text, skipped when it is the
        // no_track text, and a remote item's uri after a space; otherwise the current list item is
        // described.
        if (this.audioService != null && this.audioService.isActive())
        {
          String trackTitle = this.audioService.getNowPlayingText();
          if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
          {
            text = getString(R.string.listening_to, trackTitle);
          }
          AudioItem currentItem = this.audioService.getCurrentItem();
          if (currentItem != null && currentItem.isRemote())
          {
            if (text.length() > 0)
            {
              text = text + " ";
            }
            text = text + currentItem.uri;
          }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
        {
          text = describeTrack(this.playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, StationNames.getStationName(this, this.appColorId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if (this.audioService != null)
        {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the list position and player state so restoreListScroll can return to them.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    saveListState();
    this.retainInstance = false;
  }

  /**
   * For dialog 2, each row shows when its text is non-empty and is hidden otherwise. For dialog 3,
   * a stream is fetched by StreamInfoTask2, an asset from its bundled file, and anything else by
   * RemoteInfoTask; without a pending item the dialog is removed.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if (this.showingTrackInfo && this.trackInfoView != null)
      {
        TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          // An empty or null title shows the track_has_no_title text.
          titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null)
          {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null)
          {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null)
          {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // Posted so the scroll applies after layout; before layout the content has no height
            // and the scroll would be clamped.
            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, Shoutcastradio_1615202198_71b721804d.this.trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null)
          {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    }
    else if (id == 3)
    {
      // Captured in a final local so the callbacks below report the item this fetch was started
      // for.
      final AudioItem track = this.pendingTrackItem;
      if (track != null)
      {
        if (track.trackKind.isStream())
        {
          // A stream uri equal to lastBadHtml gets empty info at once, without a fetch.
          if (isNewHtml(track.uri))
          {
            this.pendingTrackItem = track;
            StreamInfoTask2Handler liveHandler = new StreamInfoTask2Handler()
            {
              @Override
              public final void onTrackInfoFetched(StreamInfo info)
              {
                Shoutcastradio_1615202198_71b721804d.this.onTrackInfoFetched(track, info);
              }
            };
            StreamInfoTask2 liveTask = new StreamInfoTask2(liveHandler);
            this.trackInfoTask = liveTask;
            liveTask.execute(new String[] { track.uri });
            return;
          }
          onTrackInfoFetched(track, StreamInfo.empty());
          return;
        }
        this.pendingTrackItem = track;
        StreamInfoTask2Handler handler = new StreamInfoTask2Handler()
        {
          @Override
          public final void onTrackInfoFetched(StreamInfo info)
          {
            Shoutcastradio_1615202198_71b721804d.this.onTrackInfoFetched(track, info);
          }
        };
        // Asset tracks read metadata from the bundled file; anything else from the file at its uri.
        if (track.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(handler);
          this.trackInfoTask = assetTask;
          try
          {
            String uri = track.uri;
            String folder = this.playlist.folder;
            // With folder "radio" and uri "a.mp3" the asset path is "radio/a.mp3"; a null or empty
            // folder uses the uri alone.
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            // A failed asset open clears the fetch state and posts empty info, so the details
            // dialog still appears.
            e.printStackTrace();
            this.trackInfoTask = null;
            this.pendingTrackItem = null;
            if (this.uiHandler != null)
            {
              this.uiHandler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  Shoutcastradio_1615202198_71b721804d.this.onTrackInfoFetched(track, StreamInfo.empty());
                }
              });
            }
            return;
          }
        }
        TrackInfoTask streamTask = new RemoteInfoTask(handler);
        this.trackInfoTask = streamTask;
        streamTask.execute(new String[] { track.uri });
        return;
      }
      // No pending item, as after a cancelled fetch: the dialog is removed on the next main-thread
      // turn.
      if (this.uiHandler != null)
      {
        this.uiHandler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            Shoutcastradio_1615202198_71b721804d.this.removeDialog(3);
          }
        });
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Request codes 1, 2 and 3 come from setSoundWithPermission; granted results set the pending
   * index as ringtone, notification or alarm, type 4. Pending values are cleared in every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setItemAsSound(this.pendingPermissionIndex, 1);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setItemAsSound(this.pendingPermissionIndex, 2);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setItemAsSound(this.pendingPermissionIndex, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    this.pendingPermissionType = -1;
    this.pendingPermissionIndex = -1;
  }

  /**
   * For expandable playlists the manager's last status decides: EXPANDED re-expands and SAVED
   * reloads the file up to 24 hours old.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      AdManager.reset();
      PlaylistStatus status = Shoutcastradio_1615202198_71b721804d_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED)
      {
        loadPlaylistFile(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    this.retainInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Saves the track info fields, scroll, refresh flags and status text so onCreate can restore the
   * dialog, title and menu; the scroll is read only while dialog 2 is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (this.pendingTrackItem != null)
    {
      bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
    }
    bundle.putString("LastBad7Html", this.lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if (this.showingTrackInfo && this.trackInfoView != null)
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", this.trackInfoTitle);
    bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    bundle.putString("TrackInfoArtist", this.trackInfoArtist);
    bundle.putString("TrackInfoYear", this.trackInfoYear);
    bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", this.trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
    bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    bundle.putString("StatusText", this.statusText);
  }

  /**
   * Binds both services once per start and registers three local receivers, skipping any still
   * registered, then refreshes the controls from the service.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    if (!this.serviceBound && !this.bindPending)
    {
      this.bindPending = true;
      // Binds with a START intent carrying player type 3.
      Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null)
      {
        this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null)
      {
        this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null)
      {
        this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
      }
    }
    updateNowPlayingUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
   * the cache sync task, unbinds, unregisters and drops cached views so the next start looks them
   * up again.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (this.playlistExpandable && !Shoutcastradio_1615202198_71b721804d_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylistFile();
    }
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindPending = false;
    }
    if (this.cacheServiceBound)
    {
      unbindService(this.cacheConnection);
      this.cacheServiceBound = false;
    }
    if (this.audioServiceReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * A swatch of -1 leaves the controls background unchanged; the text color goes to
   * applyToolbarColor, which derives one from the theme when it is -1.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor)
  {
    if (swatchColor != -1)
    {
      this.toolbarSwatch = swatchColor;
      LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if (controls != null)
      {
        controls.setBackgroundColor(this.toolbarSwatch);
      }
    }
    applyToolbarColor(textColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * LOADED and EXPANDED adopt the manager's playlist with repeat OFF and the saved shuffle mode,
   * reconcile it with the service and refresh the list; NOT_LOADED falls back to expanding.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean applyToService = true;
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before this.playlist is replaced: false without a service, or when the service
        // holds a different list than the old one.
        if (Shoutcastradio_1615202198_71b721804d.this.audioService == null
            || Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist() != null
            && !Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202198_71b721804d.this.playlist))
        {
          applyToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615202198_71b721804d.this.getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1615202198_71b721804d_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          Shoutcastradio_1615202198_71b721804d.this.playlist = loadedPlaylist;
          Shoutcastradio_1615202198_71b721804d.this.playlist.repeatMode = repeatMode;
          Shoutcastradio_1615202198_71b721804d.this.playlist.shuffleMode = shuffleMode;
          Shoutcastradio_1615202198_71b721804d.this.syncServicePlaylist(Shoutcastradio_1615202198_71b721804d.this.playlist);
          Shoutcastradio_1615202198_71b721804d.this.refreshPlaylistAdapter();
          // A loaded playlist is saved again at once, unlike an expanded one, which the manager
          // saves itself.
          Shoutcastradio_1615202198_71b721804d.this.savePlaylistFile();
          if (applyToService)
          {
            Shoutcastradio_1615202198_71b721804d.this.audioService.setPlaylist(Shoutcastradio_1615202198_71b721804d.this.playlist);
            Shoutcastradio_1615202198_71b721804d.this.audioService.playerType = 3;
          }
          // Controls refresh, and a paused service on this playlist restarts the blinking time.
          Shoutcastradio_1615202198_71b721804d.this.updateNowPlayingUi();
          if (Shoutcastradio_1615202198_71b721804d.this.audioService != null
              && Shoutcastradio_1615202198_71b721804d.this.isPlayingCurrentPlaylist()
              && Shoutcastradio_1615202198_71b721804d.this.audioService.getState() == AudioService.PlaybackState.Paused)
          {
            Shoutcastradio_1615202198_71b721804d.this.startBlinking();
          }
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        Shoutcastradio_1615202198_71b721804d.this.expandPlaylist();
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if (Shoutcastradio_1615202198_71b721804d.this.audioService == null
            || Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist() != null
            && !Shoutcastradio_1615202198_71b721804d.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615202198_71b721804d.this.playlist))
        {
          applyToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615202198_71b721804d.this.getShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1615202198_71b721804d_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          Shoutcastradio_1615202198_71b721804d.this.playlist = expandedPlaylist;
          Shoutcastradio_1615202198_71b721804d.this.playlist.repeatMode = repeatMode;
          Shoutcastradio_1615202198_71b721804d.this.playlist.shuffleMode = shuffleMode;
          Shoutcastradio_1615202198_71b721804d.this.syncServicePlaylist(Shoutcastradio_1615202198_71b721804d.this.playlist);
          Shoutcastradio_1615202198_71b721804d.this.refreshPlaylistAdapter();
          if (applyToService)
          {
            Shoutcastradio_1615202198_71b721804d.this.audioService.setPlaylist(Shoutcastradio_1615202198_71b721804d.this.playlist);
            Shoutcastradio_1615202198_71b721804d.this.audioService.playerType = 3;
          }
        }
        Shoutcastradio_1615202198_71b721804d.this.stopRefreshAnimation();
        return;
      }
      // Only ERROR with status ERROR_EXPANDING acts, stopping the refresh animation;
      // PLAYLIST_SAVED leaves the screen as it is.
      if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.mivorio.dev315366.app303886.Shoutcastradio_1615202198_71b721804d.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
            case ERROR_EXPANDING:
              Shoutcastradio_1615202198_71b721804d.this.stopRefreshAnimation();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  /**
   * Every broadcast is ignored unless the service's playlist is this screen's, so another screen's
   * playback never changes these controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!Shoutcastradio_1615202198_71b721804d.this.isPlayingCurrentPlaylist())
      {
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        // The STATE extra must hold a PlaybackState name. Preparing and Playing show pause,
        // Stopped and Paused show play, and only Paused blinks the time.
        switch (AudioService.PlaybackState.valueOf(state))
        {
          case Preparing:
            if (Shoutcastradio_1615202198_71b721804d.this.audioService != null)
            {
              Shoutcastradio_1615202198_71b721804d.this.setTrackTitleText(Shoutcastradio_1615202198_71b721804d.this.audioService.getNowPlayingText());
            }
            Shoutcastradio_1615202198_71b721804d.this.updatePlayPauseButtons(true);
            Shoutcastradio_1615202198_71b721804d.this.stopBlinking();
            if (Shoutcastradio_1615202198_71b721804d.this.seekBar != null)
            {
              Shoutcastradio_1615202198_71b721804d.this.seekBar.setProgress(0);
            }
            Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText("0:00");
            break;
          case Stopped:
            Shoutcastradio_1615202198_71b721804d.this.resetProgress();
            Shoutcastradio_1615202198_71b721804d.this.updatePlayPauseButtons(false);
            Shoutcastradio_1615202198_71b721804d.this.stopBlinking();
            // On stop the title is blanked unless it already shows the no_track text.
            if (Shoutcastradio_1615202198_71b721804d.this.statusText != null
                && !Shoutcastradio_1615202198_71b721804d.this.statusText.equals(Shoutcastradio_1615202198_71b721804d.this.getString(R.string.no_track)))
            {
              Shoutcastradio_1615202198_71b721804d.this.setTrackTitleText("");
            }
            break;
          case Playing:
            Shoutcastradio_1615202198_71b721804d.this.updateNowPlayingUi();
            Shoutcastradio_1615202198_71b721804d.this.updatePlayPauseButtons(true);
            Shoutcastradio_1615202198_71b721804d.this.stopBlinking();
            break;
          case Paused:
            Shoutcastradio_1615202198_71b721804d.this.updatePlayPauseButtons(false);
            Shoutcastradio_1615202198_71b721804d.this.startBlinking();
            break;
          default:
            break;
        }
        // Rows are redrawn after every state change so their icons follow playback.
        RecyclerView.Adapter adapter = Shoutcastradio_1615202198_71b721804d.this.recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      // The position from SEEK_POSITION, default 0, goes to the seek bar when present and always
      // to the time text.
      if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Shoutcastradio_1615202198_71b721804d.this.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          Shoutcastradio_1615202198_71b721804d.this.seekBar.setProgress(position);
          Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText(TimeFormatter.format(position));
          return;
        }
        int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
        Shoutcastradio_1615202198_71b721804d.this.setCurrentTimeText(TimeFormatter.format(position));
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        // Empty text shows no_track; non-empty text is blanked while the service is stopped and
        // the title is not already no_track.
        if (nowPlaying != null && nowPlaying.length() != 0)
        {
          if (Shoutcastradio_1615202198_71b721804d.this.audioService != null
              && Shoutcastradio_1615202198_71b721804d.this.audioService.getState() == AudioService.PlaybackState.Stopped
              && Shoutcastradio_1615202198_71b721804d.this.statusText != null
              && !Shoutcastradio_1615202198_71b721804d.this.statusText.equals(Shoutcastradio_1615202198_71b721804d.this.getString(R.string.no_track)))
          {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = Shoutcastradio_1615202198_71b721804d.this.getString(R.string.no_track);
        }
        Shoutcastradio_1615202198_71b721804d.this.setTrackTitleText(nowPlaying);
        return;
      }
      // Of the remaining actions only ERROR changes the screen, putting its message in the title
      // when present.
      if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if (errorMessage != null)
        {
          Shoutcastradio_1615202198_71b721804d.this.setTrackTitleText(errorMessage);
        }
      }
    }
  }

  // Reconciles the audio cache entries with the playlist and the current playback state.
  final class CacheSyncTask extends AsyncTask
  {
    /**
     * Must be set before execute; the loop reads the activity's playlist and both services from
     * the worker thread.
     */
    Shoutcastradio_1615202198_71b721804d activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist playlist = this.activity.playlist;
      boolean changed = false;
      // Nothing is reconciled without a playlist and a bound cache service, and the result stays
      // false.
      if (playlist != null && this.activity.audioCacheService != null)
      {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (this.activity.audioService != null)
        {
          boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
          // The current item comes from the service only when it plays this playlist; otherwise
          // every row is treated as not current.
          AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = this.activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem track = this.activity.playlist.getItem(i);
            if (track != null)
            {
              String uri = track.uri;
              boolean isCurrent = track.isSameTrack(currentItem);
              if (this.activity.audioCacheService.contains(uri))
              {
                CacheItem entry = this.activity.audioCacheService.getItem(uri);
                // A pinned entry whose file is missing, or with caching off, is marked not
                // downloaded; an unpinned DOWNLOADED entry is confirmed when its file exists and
                // reset to NONE otherwise, each counting as a change.
                if (entry.pinned)
                {
                  if (!(cacheEnabled && this.activity.hasCachedFile(entry.path)))
                  {
                    this.activity.audioCacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                }
                else if (entry.state == CacheItem.State.DOWNLOADED)
                {
                  if (cacheEnabled && this.activity.hasCachedFile(entry.path))
                  {
                    this.activity.audioCacheService.setDownloaded(uri, true);
                  }
                  else
                  {
                    this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                  }
                  changed = true;
                }
                CacheItem.State state = entry.state;
                // Queued entries download when auto-download is on; a PLAYING or STREAMING mark on
                // a row that is not current in the service's playlist becomes STOPPED.
                if (autoDownload && state == CacheItem.State.QUEUED)
                {
                  if (track.isDownloadable() && !track.trackKind.isStream())
                  {
                    this.activity.audioCacheService.downloadIfMissing(track.uri);
                  }
                }
                else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!samePlaylist || !isCurrent))
                {
                  this.activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                  changed = true;
                }
              }
              // The current row takes STREAMING, PLAYING or PAUSED from the service; a stopped
              // service leaves it as it is.
              if (samePlaylist && isCurrent)
              {
                AudioCacheService service;
                CacheItem.State newState;
                if (this.activity.audioService.isPlaying())
                {
                  if (this.activity.audioService.isStreaming())
                  {
                    service = this.activity.audioCacheService;
                    newState = CacheItem.State.STREAMING;
                  }
                  else
                  {
                    service = this.activity.audioCacheService;
                    newState = CacheItem.State.PLAYING;
                  }
                }
                else
                {
                  if (!this.activity.audioService.isPaused())
                  {
                    continue;
                  }
                  service = this.activity.audioCacheService;
                  newState = CacheItem.State.PAUSED;
                }
                service.setState(uri, newState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without a service only the download marks are reconciled, with the same pinned and
          // DOWNLOADED rules as above.
          int count = this.activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++)
          {
            AudioItem track = this.activity.playlist.getItem(i);
            if (track != null)
            {
              String uri = track.uri;
              if (this.activity.audioCacheService.contains(uri))
              {
                CacheItem entry = this.activity.audioCacheService.getItem(uri);
                if (entry.pinned)
                {
                  if (cacheEnabled && this.activity.hasCachedFile(entry.path))
                  {
                    continue;
                  }
                  this.activity.audioCacheService.setDownloaded(uri, false);
                }
                else
                {
                  if (entry.state != CacheItem.State.DOWNLOADED)
                  {
                    continue;
                  }
                  if (cacheEnabled && this.activity.hasCachedFile(entry.path))
                  {
                    this.activity.audioCacheService.setDownloaded(uri, true);
                  }
                  else
                  {
                    this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (this.activity.playlist != null)
      {
        AudioCacheService service = this.activity.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    /**
     * Redraws the list only when the task was not cancelled and reported a change.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && this.activity.recyclerView != null)
      {
        RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
