/*
 * Shows a radio station playlist in a list and drives playback through a bound audio service,
 * while a bound cache service tracks what is stored on disk. onStart binds both services and
 * registers three local broadcast receivers, and onStop unbinds and unregisters them. The playlist
 * is either built at once from resource arrays or, when expandable, loaded, expanded and saved as
 * a JSON file by a playlist manager service that answers by broadcast. PlaylistManagerReceiver
 * adopts that result, hands it to the audio service and refreshes the list. Track info is fetched
 * by a background task behind a progress dialog (id 3) and shown in an info dialog (id 2); its
 * fields live in the activity and are saved across recreation.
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
import android.media.RingtoneManager;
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
 * The activity is itself the click listener for the transport buttons and list rows, and it builds
 * the long-press context menu for each row.
 */
public class Shoutcastradio_1615203819_7950423332
  extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean firstLaunch = true;
  /**
   * Static, so one checker serves every instance; isParentReachable asks it with the "material"
   * key.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  /**
   * Background colour from onToolbarSwatchReady, applied to the music controls bar.
   */
  private int toolbarColor;
  /**
   * Last text passed to setTitleText, kept even when the title view is missing; saved as
   * "StatusText" and compared against the no_track string when playback stops.
   */
  private String statusText;
  /**
   * Set in onServiceConnected and cleared in onDestroy; nearly every caller null-checks it because
   * broadcasts and clicks can arrive before the binding completes.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * Cancelled and dropped in onStop.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated when dialog 2 is first created; onPrepareDialog fills it and onSaveInstanceState
   * reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the info dialog; read from the live view on save, restored from the bundle
   * and reapplied after layout. It is reset to 0 whenever new info is shown.
   */
  int trackInfoScrollY;
  /**
   * These six strings are what dialog 2 displays. setTrackInfo fills them, and each one survives
   * recreation through its own bundle key.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Non-null while a track-info fetch is pending. It is saved as "GettingTrackInfo", so a
   * recreated activity loads its playlist with a zero max age.
   */
  AudioItem trackInfoItem;
  /**
   * The running fetch; cancelling the progress dialog or destroying the activity cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Volatile because it may be read off the main thread; isNewBadHtml compares urls against it,
   * and a stream's info is fetched only when the url differs.
   */
  volatile String lastBad7Html;
  private boolean playlistIsExpandable;
  /**
   * True only on a fresh launch that did not come from the notification; cleared once auto-play
   * has been considered, so it fires at most once.
   */
  private boolean autoPlayOnLoad;
  /**
   * Set when the activity is handing over a non-configuration instance and cleared again in
   * onPause.
   */
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh menu item; it stays null until onCreateOptionsMenu keeps the refresh action, and while
   * it is null progress requests are deferred.
   */
  private MenuItem refreshItem;
  /**
   * Records a refresh progress request made before the menu existed; onCreateOptionsMenu starts
   * it, and it is saved across recreation.
   */
  private boolean startProgressWhenActionReady;
  /**
   * Whether the options menu keeps the refresh action; set for expandable playlists.
   */
  private boolean needRefreshAction;
  /**
   * True while dialog 2 is meant to be visible; it is cleared by that dialog's OK and cancel
   * handlers.
   */
  boolean showingTrackInfo;
  /**
   * May be swapped for the service's own instance when both describe the same list, so index and
   * state come from the service.
   */
  private Playlist playlist;
  private CacheObserver cacheObserver;
  private SeekBar seekBar;
  private TextView timeText;
  private TextView titleText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 means unset; onCreate fills it from AppInfo, and the share fallback uses it to look up the
   * station name.
   */
  int appId = -1;
  /**
   * The pair remembers which sound action (1 ringtone, 2 notification, 3 alarm) and which row is
   * waiting on a permission step; -1 means none, and every ending path resets both.
   */
  private int pendingPermissionRequest = -1;
  private int pendingTrackPosition = -1;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlaybackSource playbackSource = PlaybackSource.STREAM;
  private Toast toast = null;
  /**
   * Starting value only; applyControlColor replaces it with the theme's or the toolbar swatch's
   * colour.
   */
  private int controlColor = -536870913;
  private int secondaryControlColor = -536870913;
  /**
   * serviceBinding blocks a second bindService while one is pending; onStop clears both flags
   * after unbinding.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * These flags gate the matching context-menu entries and their handlers; the three sound options
   * start off.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean trackShareEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Flipped on every blink tick so the elapsed time alternates between shown and hidden.
   */
  private boolean timeVisible = false;
  /**
   * Created with the activity, so posted runnables run on the thread that built it, where dialogs
   * may be shown and removed.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra; -1 means no request, and it is
   * cleared after one attempt.
   */
  private int autoPlayTrack = -1;
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder carries a reference to the service; get() may return null, which the checks
      // below allow for.
      audioService = (AudioService) ((ServiceBinder) binder).service.get();
      serviceBound = true;
      isProgressEnabled();
      updatePlaybackStatus();
      // Resumes the blinking time when reconnecting to a service that is paused on this activity's
      // list.
      if (audioService != null && isPlaylistActive()
          && audioService.getState() == AudioService.PlaybackState.Paused)
      {
        startBlinking();
      }
      if (playlist != null && audioService != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0)
        {
          // When the service already holds this list, its instance is adopted so the current track
          // and state shown match the player.
          if (playlist.isSameAs(servicePlaylist))
          {
            playlist = servicePlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(isAutoPlayEnabled());
            isAutoPlayEnabled();
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // The service has no usable list, so it receives this activity's playlist.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(isAutoPlayEnabled());
        }
        isAutoPlayEnabled();
        // A track requested through the launching intent takes priority over the plain autoplay of
        // the first track. Both flags are cleared so the request fires once, even if the service
        // reconnects.
        // As in updatePlaylistView, auto-play starts only when the service is stopped, or paused on
        // another list.
        boolean canAutoPlay = audioService.isStopped()
            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
        if (autoPlayTrack >= 0)
        {
          if (canAutoPlay)
          {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayOnLoad = false;
          return;
        }
        if (autoPlayOnLoad)
        {
          if (canAutoPlay)
          {
            playTrack(0);
          }
          autoPlayOnLoad = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      serviceBound = false;
    }
  };
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // Same binder pattern as the audio service; the service reference comes out of the binder.
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
      cacheServiceBound = true;
      // The shared cache file is set first, then the activity-specific cache file is merged into
      // the service.
      audioCacheService.setCacheFile("audio_cache.dat");
      audioCacheService.mergeCache("Shoutcastradio_1615203819_7950423332_cache.dat");
      isAutoPlayEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      // The observer belongs to the departed service, so it is dropped with it.
      cacheObserver = null;
      isAutoPlayEnabled();
    }
  };
  // Blinks the elapsed time while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (timeText != null)
      {
        // The current flag sets visibility and is then inverted, so successive ticks toggle;
        // stopBlinking forces the text back to visible.
        timeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
        timeVisible = !timeVisible;
      }
    }
  });
  /**
   * Polls the playback position once a second and reposts itself only while the service reports
   * playing, so the loop ends by itself on pause or stop. A position of -1 means none and is shown
   * as 0:00.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int position = audioService.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setTimeText(formatTime(position));
          }
          else
          {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          if (audioService.isPlaying())
          {
            // The repost goes through whichever view exists; updatePlaybackStatus removes pending
            // callbacks from the time view before adding one.
            seekBar.postDelayed(progressUpdater, 1000L);
          }
          return;
        }
        isProgressEnabled();
        int position = audioService.getPosition();
        if (position != -1)
        {
          setTimeText(formatTime(position));
        }
        else
        {
          setTimeText("0:00");
        }
        if (audioService.isPlaying())
        {
          timeText.postDelayed(progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Builds the share line for one item. With title "Song", artist "A" and year "1999" the details
   * read "Song (A, 1999)"; album and year alone give "Song (Album, 1999)"; year alone gives "Song
   * (1999)". A remote item then gets a space and its url appended. An item without a title shares
   * only its url, and the result is always wrapped in the listening_to string.
   */
  private String getShareText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if (title != null && title.length() > 0)
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
            {
              details = details + ", " + album;
            }
            if (hasYear)
            {
              details = details + ", " + year;
            }
          }
          else if (!hasAlbum)
          {
            if (hasYear)
            {
              details = details + year;
            }
          }
          else
          {
            details = details + album;
            if (hasYear)
            {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // An empty title cannot reach this point, so the remote case is always title, space, url.
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.url : title;
      }
      else
      {
        String url = item.url;
        if (url != null && url.length() > 0)
        {
          text = item.url;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Records the request, then asks for storage write permission if it is missing, showing a
   * rationale dialog first when the platform suggests one. The answer arrives in
   * onRequestPermissionsResult. With permission already granted, the sound is set at once and the
   * pending pair is cleared.
   */
  private void requestRingtone(int requestCode, int position)
  {
    pendingPermissionRequest = requestCode;
    pendingTrackPosition = position;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showPermissionDialog(getString(R.string.file_save_permission_request),
          new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
              // -2 and -1 are the platform's negative and positive button values; only the
              // positive button goes on to ask for the permission.
              switch (which)
              {
                case -2:
                  pendingPermissionRequest = -1;
                  pendingTrackPosition = -1;
                  return;
                case -1:
                  // Uses the stored code, which equals the requestCode this method received.
                  ActivityCompat.requestPermissions(Shoutcastradio_1615203819_7950423332.this,
                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionRequest);
                  return;
                default:
                  pendingPermissionRequest = -1;
                  pendingTrackPosition = -1;
                  return;
              }
            }
          }, new DialogInterface.OnCancelListener()
          {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
              pendingPermissionRequest = -1;
              pendingTrackPosition = -1;
            }
          });
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      return;
    }
    // Codes 1 to 3 select ringtone, notification and alarm; any other code sets nothing.
    switch (requestCode)
    {
      case 1:
        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setRingtone(position, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }
    pendingPermissionRequest = -1;
    pendingTrackPosition = -1;
  }

  /**
   * Asks the playlist manager service to read the saved JSON playlist if it is no older than
   * maxAgeMillis. The result comes back as a LOADED or NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.action.LOAD",
      null, this, Shoutcastradio_1615203819_7950423332_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
      "Shoutcastradio_1615203819_7950423332_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Called from the fetch task's listener. It clears the task and item at once, so a save that
   * happens now no longer records a pending fetch. The dialog swap is posted to the handler, so
   * the progress dialog is removed before the info dialog is filled and shown.
   */
  void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
  {
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          setTrackInfo(item, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewBadHtml(item.url);
        }
      });
    }
  }

  // For the pieces: each does one step of showTrackInfo above.
  void clearInfoTask()
  {
    trackInfoTask = null;
  }

  void clearPendingItem()
  {
    trackInfoItem = null;
  }

  void resetTrackInfoScroll()
  {
    trackInfoScrollY = 0;
  }

  /**
   * The new mode is set on both the activity's and the service's playlist, which may be one
   * object, and is stored under "PLAYLIST_MODE", where getShuffleMode reads it first. A toast
   * appears only for a non-empty message; menu callers pass null.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist;
    if (audioService != null)
    {
      servicePlaylist = audioService.getPlaylist();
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
   * Same pattern as setShuffleMode: service, local playlist, then "REPEAT_MODE" in the audio
   * preferences, with a toast only for a non-empty message.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null)
    {
      playlist.repeatMode = repeatMode;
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
   * The metadata branch is taken only for a non-null object that is not the StreamMetadata.empty()
   * instance; the check is by identity. The title becomes the item title, two line breaks and the
   * song title, or just the item title when the song title is empty. The stream block has five
   * lines: online or offline (status 0), current and unique listeners, peak, maximum and bitrate.
   * Artist, album and year are always blanked.
   */
  private void setTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    String shoutcastInfo;
    if (metadata != null && metadata != StreamMetadata.empty())
    {
      String separator = System.getProperty("line.separator");
      trackInfoTitle = metadata.getSongTitle().length() > 0
        ? item.title + separator + separator + metadata.getSongTitle() : item.title;
      shoutcastInfo = new StringBuilder()
        .append(getString(metadata.status != 0
          ? R.string.metadata_status_online
          : R.string.metadata_status_offline)).append(separator)
        .append(getString(R.string.metadata_current_listeners,
          Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(separator)
        .append(getString(R.string.metadata_peak_listeners,
          Integer.valueOf(metadata.peakListeners))).append(separator)
        .append(getString(R.string.metadata_max_listeners,
          Integer.valueOf(metadata.maxListeners))).append(separator)
        .append(getString(R.string.metadata_bitrate,
          Integer.valueOf(metadata.bitrate))).toString();
    }
    else
    {
      trackInfoTitle = item.title;
      shoutcastInfo = "";
    }
    trackInfoShoutcast = shoutcastInfo;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    // Both buttons share one listener, which tells them apart by its which argument; dismissing
    // the dialog goes to the cancel listener.
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Shows pause instead of play only when the service is playing and the list is this activity's
   * own. Buttons are looked up lazily in case onCreate found none.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlaylistActive();
    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (showPause)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (showPause)
      {
        pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      pauseButton.setVisibility(View.GONE);
    }
  }

  private static boolean isDebugEnabled()
  {
    return false;
  }

  private boolean isCachedFileAvailable(String url)
  {
    // The service maps the given string to a cache path, and the answer is true only if that file
    // exists.
    return audioCacheService != null && url != null && url.length() > 0
      && new File(audioCacheService.getCacheFilePath(url)).exists();
  }

  private boolean isNewBadHtml(String url)
  {
    // A null url is never new; any other url counts as new when it differs from lastBad7Html.
    return url != null && !url.equals(lastBad7Html);
  }

  private static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  /**
   * Used on API levels where writing system settings needs the user's approval. The positive
   * button opens the system screen for this package with request code 50. onActivityResult then
   * resumes through requestRingtone, or clears the pending pair if approval was not given.
   */
  private void requestWriteSettings(int requestCode, int position)
  {
    pendingPermissionRequest = requestCode;
    pendingTrackPosition = position;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
      new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          switch (which)
          {
            case -2:
              pendingPermissionRequest = -1;
              pendingTrackPosition = -1;
              return;
            case -1:
            {
              Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
              intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
              startActivityForResult(intent, 50);
              return;
            }
            default:
              pendingPermissionRequest = -1;
              pendingTrackPosition = -1;
              return;
          }
        }
      }, new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
          pendingPermissionRequest = -1;
          pendingTrackPosition = -1;
        }
      });
  }

  // Hands the loaded playlist to the audio service, keeping its current track where possible.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        // Runs before the comparisons below, which presumably depend on it.
        Playlist.ensureInitialized();
        if (!servicePlaylist.isSameInstance(playlist))
        {
          if (!servicePlaylist.isSameAs(newPlaylist))
          {
            return;
          }
          // For example, if the service index is 2 and its item 2 is still the item playing, index
          // 2 is set on the new list. If it is -1, the playing item's position in the new list is
          // used instead.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1)
              {
                index = newPlaylist.indexOfUri(item.url);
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
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * One Toast object is reused, so a new message replaces the one on screen instead of queueing
   * behind it.
   */
  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private static boolean isProgressEnabled()
  {
    return true;
  }

  /**
   * A colour of -1 means it is taken from the toolbar theme's text colour; if that theme attribute
   * does not resolve, controlColor keeps its previous value. The secondary colour is the theme's
   * accent, falling back to controlColor. Play, pause and stop icons are tinted SRC_IN, and the
   * title and time texts take the same colour.
   */
  private void applyControlColor(int color)
  {
    if (color == -1)
    {
      int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
      if (theme != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, theme));
        controlColor = color;
      }
    }
    else
    {
      controlColor = color;
    }
    secondaryControlColor = controlColor;
    int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0)
    {
      secondaryControlColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), controlColor);
    }
    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null)
    {
      play.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null)
    {
      pause.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null)
    {
      trackTitle.setTextColor(controlColor);
    }
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null)
    {
      timeCurrent.setTextColor(controlColor);
    }
    ImageView stop = (ImageView) findViewById(R.id.stop);
    if (stop != null)
    {
      stop.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The checks run in this order: external storage mounted, a playlist present, a valid item, not
   * a live stream, and telephony for the ringtone type. Each failure shows a long toast naming the
   * problem. On success SetRingtoneService receives the item, the audio folder and the type, and
   * reports back by broadcast.
   */
  private void setRingtone(int position, int ringtoneType)
  {
    if (isExternalStorageMounted())
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(position))
        {
          item = playlist.getItem(position);
        }
        else
        {
          item = null;
        }
        if (item != null)
        {
          if (item.type.isStream())
          {
            Toast.makeText(this,
              getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
          }
          if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this,
      getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
  }

  private void setTimeText(String text)
  {
    if (timeText == null)
    {
      timeText = (TextView) findViewById(R.id.time_current);
    }
    if (timeText != null)
    {
      timeText.setText(text);
    }
  }

  private static boolean isNowPlayingEnabled()
  {
    return true;
  }

  /**
   * The index is set on the playlist before the playlist is handed to the service, so the service
   * sees the new current track. The play intent runs only when the adapter has a row there and the
   * service is known. If the service is not bound yet, the same intent is used to bind.
   */
  private void playTrack(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
      startService(intent);
      // updatePlaybackStatus writes the title only while this cached view is null, so dropping it
      // makes the next status update show the new now-playing text.
      titleText = null;
      if (!serviceBound)
      {
        serviceBinding = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackStatus();
    }
  }

  private void setTitleText(String text)
  {
    // statusText is stored even if the view cannot be found, so it is still saved with the
    // instance state.
    statusText = text;
    if (titleText == null)
    {
      titleText = (TextView) findViewById(R.id.track_title);
    }
    if (titleText != null)
    {
      titleText.setText(text);
    }
  }

  private static boolean isAutoPlayEnabled()
  {
    return false;
  }

  private static Playlist.RepeatMode getDefaultRepeatMode()
  {
    return Playlist.RepeatMode.OFF;
  }

  /**
   * Maps the alarm, ringtone and notification types to their display names; any other type throws
   * IllegalArgumentException, for example "Invalid type: 7".
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    int resId;
    if (ringtoneType != RingtoneManager.TYPE_ALARM)
    {
      switch (ringtoneType)
      {
        case RingtoneManager.TYPE_RINGTONE:
          resId = R.string.ringtone;
          break;
        case RingtoneManager.TYPE_NOTIFICATION:
          resId = R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
      }
    }
    else
    {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }

  private static String getAnalyticsEventName()
  {
    // Evaluates to "radio_event".
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Publishes an empty playlist template through the manager's static current playlist: fixed
   * name, automatic source, current shuffle mode and repeat off. The manager fills it from the
   * four resource arrays and saves it to the JSON file. The refresh spinner runs until an EXPANDED
   * broadcast, an ERROR_EXPANDING status or onStop collapses it.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.action.EXPAND",
      null, getApplicationContext(), Shoutcastradio_1615203819_7950423332_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.name = "Shoutcastradio_1615203819_7950423332/radio_playlist_59";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = getClass().getName();
    Shoutcastradio_1615203819_7950423332_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
      R.array.Shoutcastradio_1615203819_7950423332_track_files);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
      R.array.Shoutcastradio_1615203819_7950423332_track_titles);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      R.array.Shoutcastradio_1615203819_7950423332_track_descriptions);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
      R.array.Shoutcastradio_1615203819_7950423332_track_types);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
      "Shoutcastradio_1615203819_7950423332_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshProgress();
  }

  /**
   * The adapter is created on first use and otherwise given the current playlist, and then the
   * saved scroll position is restored. Auto-play needs both a playlist and a service; otherwise
   * the flags wait for onServiceConnected. A requested track takes precedence over track 0, and
   * each starts only when the service is stopped, or paused on another list.
   */
  private void updatePlaylistView()
  {
    if (recyclerView == null)
    {
      return;
    }
    if (recyclerView.getAdapter() == null)
    {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
        R.layout.audio_list_row_shoutcastradio_1615203819_7950423332));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if (playlist != null && audioService != null)
    {
      if (autoPlayTrack >= 0)
      {
        boolean active = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !active)
        {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else
      {
        if (!autoPlayOnLoad)
        {
          // Nothing was requested, so autoPlayOnLoad is left as it is.
          return;
        }
        boolean active = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !active)
        {
          playTrack(0);
        }
      }
      // Reached after either branch, so a track request also consumes the plain autoplay.
      autoPlayOnLoad = false;
    }
  }

  private SharedPreferences getAudioPreferences()
  {
    // A private preferences file under a fixed name, so the shuffle and repeat keys are read back
    // from that same file.
    return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
  }

  /**
   * The saved preference wins; without one the mode comes from the playlist, then the service, and
   * finally defaults to SEQUENTIAL. A stored name that matches no constant makes valueOf throw.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
    Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
    if (shuffleMode == null)
    {
      if (playlist != null)
      {
        shuffleMode = playlist.shuffleMode;
      }
      else if (audioService != null)
      {
        shuffleMode = audioService.getShuffleMode();
      }
      else
      {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  private void restoreListPosition()
  {
    // Activity-private preferences; without a saved value the list scrolls to row 0.
    SharedPreferences preferences = getPreferences(0);
    if (preferences != null)
    {
      int listIndex = preferences.getInt("listIndex", 0);
      if (layoutManager != null)
      {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  private void saveListPosition()
  {
    if (layoutManager != null)
    {
      // -1 means no row is fully visible, and it is stored as 0. The player state and current
      // track are saved alongside.
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisible == -1)
      {
        firstVisible = 0;
      }
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", firstVisible);
          if (playlist != null)
          {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private void stopBlinking()
  {
    if (blinkTimer != null && timeText != null)
    {
      blinkTimer.stop();
      // Forced visible so stopping mid-blink never leaves the time hidden.
      timeText.setVisibility(View.VISIBLE);
    }
  }

  private boolean isPlaylistActive()
  {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  private boolean canWriteSettings()
  {
    // Before Android M no approval exists, so writing settings counts as allowed.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * Looks up the seek bar lazily, then zeroes both the bar and the time text.
   */
  private void resetProgress()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; otherwise only PHONE_TYPE_NONE means
    // no phone, which is what blocks the ringtone option.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * If the menu item exists, its action view is expanded now; otherwise the flag defers this until
   * onCreateOptionsMenu.
   */
  private void startRefreshProgress()
  {
    boolean pending;
    if (refreshItem != null)
    {
      MenuItemCompat.expandActionView(refreshItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    startProgressWhenActionReady = pending;
  }

  private void stopRefreshProgress()
  {
    if (refreshItem != null)
    {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    startProgressWhenActionReady = false;
  }

  private void startBlinking()
  {
    if (blinkTimer != null)
    {
      blinkTimer.start();
    }
  }

  /**
   * Acts only when the service plays this activity's list. For an active service it fills the
   * title if the view is not cached, shows the time and restarts the one-second poller while
   * playing. Removing pending callbacks first keeps a single poller queued. An inactive service
   * shows 0:00. The buttons always follow isPlaying.
   */
  private void updatePlaybackStatus()
  {
    if (audioService != null && isPlaylistActive())
    {
      if (audioService.isActive())
      {
        if (titleText == null)
        {
          setTitleText(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (audioService.isPlaying() && timeText != null)
        {
          timeText.removeCallbacks(progressUpdater);
          timeText.postDelayed(progressUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The playlist is handed over through the manager's static current playlist before the SAVE
   * request starts; completion is broadcast as PLAYLIST_SAVED.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.action.SAVE",
      null, this, Shoutcastradio_1615203819_7950423332_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
      "Shoutcastradio_1615203819_7950423332_playlist.json");
    Shoutcastradio_1615203819_7950423332_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  public final void onItemClick(int position)
  {
    // Negative positions, such as a row no longer in the adapter, are ignored.
    if (position < 0)
    {
      return;
    }
    playTrack(position);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    // The group id carries the action and the item id carries the row, and onContextItemSelected
    // decodes both. Group 6 (track info) is added for every non-null item.
    if (playlist != null && playlist.isValidIndex(position))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a telephony-capable device, the same check setRingtone
      // makes.
      if (ringtoneEnabled && hasTelephony())
      {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled)
      {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled)
      {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (trackShareEnabled)
      {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1615203819_7950423332_activity_title);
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
    return parentChecker.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Request code 50 comes from requestWriteSettings. Once approved, the flow resumes through
    // requestRingtone, which may still ask for storage permission. Otherwise the pending pair is
    // cleared.
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if (pendingPermissionRequest != -1 && pendingTrackPosition != -1)
        {
          requestRingtone(pendingPermissionRequest, pendingTrackPosition);
        }
      }
      else
      {
        pendingPermissionRequest = -1;
        pendingTrackPosition = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Play, pause and stop send the matching service action. Previous and next go to the service
   * only when it plays this list; otherwise they just move the local current index and redraw the
   * rows. The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, and the repeat indicator
   * cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // The playlist's current index is sent, or 0 when there is no playlist; the player type
          // 3 matches the value set on the service just above.
          intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
          startService(intent);
          getAnalyticsEventName();
          getActivityTitleForAnalytics();
          return;
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          return;
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          return;
        }
      }
      else
      {
        if (id == R.id.prev)
        {
          if (isPlaylistActive())
          {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null)
          {
            playlist.previous();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
          if (isPlaylistActive())
          {
            startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            return;
          }
          if (playlist != null)
          {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
          // A missing playlist or repeat mode is treated as OFF, so the first tap turns on repeat
          // for one track.
          Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                  ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
   * The group id picks the action and the item id is the row. Groups 1 to 3 go through the
   * write-settings step first if it is needed, then the storage permission step. Group 6 starts a
   * track-info fetch. Handled groups return true even when their feature flag is off; unknown
   * groups and item id -1 go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId != -1)
    {
      int groupId = item.getGroupId();
      if (groupId != 6)
      {
        switch (groupId)
        {
          case 1:
            if (ringtoneEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtone(1, itemId);
              }
              else
              {
                requestWriteSettings(1, itemId);
              }
            }
            break;
          case 2:
            if (notificationSoundEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtone(2, itemId);
              }
              else
              {
                requestWriteSettings(2, itemId);
              }
            }
            break;
          case 3:
            if (alarmSoundEnabled)
            {
              if (canWriteSettings())
              {
                requestRingtone(3, itemId);
              }
              else
              {
                requestWriteSettings(3, itemId);
              }
            }
            break;
          case 4:
            if (trackShareEnabled)
            {
              Intent intent = null;
              if (playlist != null)
              {
                // The share text falls back to the station name only when getShareText returns an
                // empty string.
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null)
                {
                  String text = getShareText(selected);
                  String shareText = text.length() == 0
                    ? getString(R.string.listening_to, AppInfo.getStationName(this, appId)) : text;
                  intent = new Intent("android.intent.action.SEND");
                  intent.setType("text/plain");
                  intent.putExtra("android.intent.extra.TEXT", shareText);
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
              if (intent != null)
              {
                startActivity(intent);
              }
            }
            break;
          // Download, then play. A play intent for this row, tagged with the playlist id and the
          // manager prefix, is wrapped in a PendingIntent. A second PendingIntent that reloads the
          // JSON playlist is attached, so the player can rebuild the list. The cache service fires
          // the play intent when the download finishes. Without a bound cache service, the same
          // request goes out as a DOWNLOAD intent with AUTOPLAY set.
          case 11:
            if (playlist != null)
            {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null && selected.isDownloadable() && !selected.type.isStream())
              {
                // Each of the two PendingIntents gets its own code from RequestCodes.
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = playlist;
                String title = selected.title;
                Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                  null, this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (currentPlaylist != null)
                {
                  playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                  Shoutcastradio_1615203819_7950423332_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty())
                {
                  playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                }
                Intent loadIntent = Shoutcastradio_1615203819_7950423332_PlaylistManager.createLoadIntent(this,
                  "Shoutcastradio_1615203819_7950423332_playlist.json");
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                  PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (service != null)
                {
                  if (audioCacheService != null)
                  {
                    audioCacheService.download(selected.url, false, true, service);
                  }
                  else
                  {
                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", service);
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
          // Download only, with no autoplay; a bound service skips the download if the file is
          // already present.
          case 12:
            if (playlist != null)
            {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null && selected.isDownloadable() && !selected.type.isStream())
              {
                if (audioCacheService == null)
                {
                  Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                  startService(downloadIntent);
                }
                else
                {
                  audioCacheService.downloadIfMissing(selected.url);
                }
              }
            }
            break;
          case 13:
            if (playlist != null && audioCacheService != null)
            {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null)
              {
                audioCacheService.cancelDownload(selected.url);
              }
            }
            break;
          case 14:
          case 15:
            playTrack(itemId);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            break;
          // Pause and stop, below, act only when the row is the current track of the list the
          // service is playing.
          case 16:
            if (audioService != null && playlist != null
              && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
          case 17:
            if (audioService != null && playlist != null
              && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
          // Resets the downloaded size to 0. If the row is the track playing from this list,
          // playback stops first. The rows are redrawn only if something changed.
          case 18:
            if (audioService != null && playlist != null)
            {
              boolean changed = false;
              if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
              {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                audioService.stop();
                if (audioCacheService != null)
                {
                  audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                }
                changed = true;
              }
              else if (audioCacheService != null)
              {
                audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                changed = true;
              }
              if (changed)
              {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                  adapter.notifyDataSetChanged();
                }
              }
            }
            break;
          case 19:
            if (playlist != null)
            {
              AudioItem selected = playlist.getItem(itemId);
              if (selected != null)
              {
                if (audioCacheService == null)
                {
                  Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                    null, getApplicationContext(), AudioCacheService.class);
                  deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.url);
                  startService(deleteIntent);
                }
                else
                {
                  audioCacheService.deleteDownload(selected.url);
                }
              }
            }
            break;
          default:
            return super.onContextItemSelected(item);
        }
      }
      else if (playlist != null)
      {
        // Group 6: remembering the item and showing dialog 3 makes onPrepareDialog start the
        // fetch.
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null)
        {
          trackInfoItem = selected;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * The steps run in this order: inflate and wire the controls, set up the list, restore saved
   * fields, read the launch intent, then obtain the playlist. After that come the volume stream,
   * the content ad, the display rotation and the control colours. Receivers and service binding
   * wait until onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setTitle(R.string.Shoutcastradio_1615203819_7950423332_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      // NO_ID (-1) leaves the inflated layout with its own id, so later lookups of the controls
      // bar find it.
      stub.setInflatedId(-1);
      if (stub.inflate() == null)
      {
        stub.setVisibility(View.GONE);
      }
    }
    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null)
    {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null)
    {
      stopButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (appId == -1)
    {
      appId = AppInfo.getTitleResId(this);
    }
    boolean hasTrackInfo;
    if (savedInstanceState != null)
    {
      hasTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = hasTrackInfo;
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      // A saved pending fetch counts as track info, so the playlist is then loaded with a zero max
      // age.
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null)
      {
        hasTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setTitleText(statusText);
      }
      startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      hasTrackInfo = false;
    }
    Intent intent = getIntent();
    boolean fromNotification;
    if (intent != null)
    {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    else
    {
      fromNotification = false;
    }
    // Auto-play is armed only on a fresh launch that did not come from the notification.
    autoPlayOnLoad = savedInstanceState == null && !fromNotification;
    // When no load is already running, an expandable playlist is loaded from the JSON file with a
    // max age of 86400000 ms (24 hours), or 0 while track info is showing or pending. A fixed list
    // is built straight from the resource arrays. If a load is already under way, its broadcast
    // supplies the list.
    if (!Shoutcastradio_1615203819_7950423332_PlaylistManager.isLoading(this))
    {
      playlistIsExpandable = Playlist.isExpandable(this,
        R.array.Shoutcastradio_1615203819_7950423332_track_types,
        R.array.Shoutcastradio_1615203819_7950423332_track_files);
      if (playlistIsExpandable)
      {
        needRefreshAction = true;
        loadPlaylist(!showingTrackInfo && !hasTrackInfo ? 86400000L : 0L);
      }
      else
      {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615203819_7950423332/radio_playlist_59";
        Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
          R.array.Shoutcastradio_1615203819_7950423332_track_files,
          R.array.Shoutcastradio_1615203819_7950423332_track_titles,
          R.array.Shoutcastradio_1615203819_7950423332_track_descriptions,
          R.array.Shoutcastradio_1615203819_7950423332_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.ownerClassName = getClass().getName();
        playlist = resourceBuilder.build();
        updatePlaylistView();
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        // Only a fresh launch recomputes these; a recreated activity keeps the values from its
        // bundle.
        needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1615203819_7950423332_track_types,
          R.array.Shoutcastradio_1615203819_7950423332_track_files);
      }
      if (Shoutcastradio_1615203819_7950423332_PlaylistManager.isExpanding(this))
      {
        startRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null)
    {
      displayRotation = defaultDisplay.getRotation();
    }
    applyControlColor(-1);
  }

  /**
   * Dialog 2 shows track info, and its OK and cancel handlers clear showingTrackInfo. Dialog 3 is
   * an indeterminate progress dialog. Cancelling it stops the fetch and removes the dialog, so the
   * next showDialog builds it again.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface di, int which)
            {
              showingTrackInfo = false;
            }
          }).setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public final void onCancel(DialogInterface di)
            {
              showingTrackInfo = false;
            }
          }).create();
        break;
      case 3:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface di)
          {
            if (trackInfoTask != null)
            {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * Share is pinned as an always-shown action when enabled. Refresh is kept only when
   * needRefreshAction is set, and a deferred progress request starts now that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareEnabled)
    {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null)
      {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null)
        {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    if (needRefreshAction)
    {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenActionReady)
      {
        startRefreshProgress();
      }
    }
    else
    {
      refreshItem = null;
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

  @Override
  public void onDestroy()
  {
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    // The pending item and the service reference are dropped, so late callbacks find nothing to
    // act on.
    trackInfoItem = null;
    audioService = null;
    super.onDestroy();
    if (blinkTimer != null) blinkTimer.stop();
  }

  /**
   * Shuffle items return false after changing the mode, so the superclass also sees them. Repeat
   * items count as handled only when a playlist exists.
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
        saveListPosition();
        expandPlaylist();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case R.id.share:
      {
        String text = "";
        // While the service is active, the text is "listening to" plus its now-playing text,
        // unless that is the no_track string, and a remote current item adds its url. Otherwise
        // the playlist's current item is described, and an empty result falls back to the station
        // name.
        if (audioService != null && audioService.isActive())
        {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
          {
            text = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem current = audioService.getCurrentItem();
          if (current != null && current.isRemote())
          {
            if (text.length() > 0)
            {
              text = text + " ";
            }
            text = text + current.url;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
          text = getShareText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
          ? getString(R.string.listening_to, AppInfo.getStationName(this, appId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
      }
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Saving the scroll row here means restoreListPosition puts it back after recreation.
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * For dialog 2 each section is shown only when its text is non-empty; its heading, divider and
   * text are hidden otherwise. The saved scroll is reapplied only when the description is shown.
   * For dialog 3 the fetch is chosen by item type. With no item, the progress dialog is removed
   * through a posted runnable.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
            : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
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
            artistText.setText(trackInfoArtist);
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
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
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
            albumText.setText(trackInfoAlbum);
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
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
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
            yearText.setText(trackInfoYear);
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
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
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
            shoutcastText.setText(trackInfoShoutcast);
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
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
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
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so the scroll runs after the dialog has laid out its content.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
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
      final AudioItem item = trackInfoItem;
      if (item != null)
      {
        // A stream whose url differs from lastBad7Html gets a network fetch. Otherwise the dialog
        // shows the item with empty metadata at once.
        if (item.type.isStream())
        {
          if (isNewBadHtml(item.url))
          {
            trackInfoItem = item;
            TrackInfoTask.Listener streamListener = new TrackInfoTask.Listener()
            {
              @Override
              public void onTrackInfo(StreamMetadata metadata)
              {
                showTrackInfo(item, metadata);
              }
            };
            StreamInfoTask2 streamTask = new StreamInfoTask2(streamListener);
            trackInfoTask = streamTask;
            streamTask.execute(new String[] { item.url });
            return;
          }
          showTrackInfo(item, StreamMetadata.empty());
          return;
        }
        trackInfoItem = item;
        TrackInfoTask.Listener fileListener = new TrackInfoTask.Listener()
        {
          @Override
          public void onTrackInfo(StreamMetadata metadata)
          {
            showTrackInfo(item, metadata);
          }
        };
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(fileListener);
          trackInfoTask = assetTask;
          try
          {
            String url = item.url;
            String audioFolder = playlist.audioFolder;
            // With audio folder "tracks" and url "a.mp3" the asset opened is "tracks/a.mp3"; an
            // empty or null folder opens the url as is.
            String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + url : url;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            // If the asset cannot be opened, the dialog shows the item without metadata.
            e.printStackTrace();
            trackInfoTask = null;
            trackInfoItem = null;
            if (handler != null)
            {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  setTrackInfo(item, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        // Anything that is neither a stream nor an asset is read through its url.
        UrlInfoTask urlTask = new UrlInfoTask(fileListener);
        trackInfoTask = urlTask;
        urlTask.execute(new String[] { item.url });
        return;
      }
      if (handler != null)
      {
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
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

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Codes 1 to 3 match requestRingtone, and 3 maps to ringtone type 4. The pending fields are
    // cleared after every result, including a denial.
    switch (requestCode)
    {
      case 1:
        // An empty grantResults array, as when the request was interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          setRingtone(pendingTrackPosition, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingTrackPosition = -1;
  }

  /**
   * Only expandable playlists react. After ads are reset, the manager's saved status decides:
   * EXPANDED expands again, SAVED reloads with a 24-hour max age, and any other status changes
   * nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistIsExpandable)
    {
      AdManager.reset();
      PlaylistStatus status = Shoutcastradio_1615203819_7950423332_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // The flag is cleared again in onPause.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (trackInfoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live view so a recreated dialog reopens at the same
    // place.
    if (showingTrackInfo && trackInfoView != null)
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * The player type preference is re-read on every start. The audio service is bound with the
   * START action and player type 3 unless a binding exists or is pending. The cache service and
   * three local receivers follow. The final status update has no effect until the service
   * connects, because isPlaylistActive needs it.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    playbackSource = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !serviceBinding)
    {
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
        AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
      {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
      {
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
      {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updatePlaybackStatus();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // An expandable list is saved unless the manager is already saving one.
    if (playlistIsExpandable && !Shoutcastradio_1615203819_7950423332_PlaylistManager.isSaving(this))
    {
      savePlaylist();
    }
    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (serviceBound)
    {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
    }
    if (audioServiceReceiver != null)
    {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null)
    {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Cached views are dropped so the next start looks them up again, and the refresh spinner is
    // collapsed.
    titleText = null;
    seekBar = null;
    stopRefreshProgress();
  }

  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
  {
    // A background of -1 leaves the bar's colour unchanged; the foreground goes to
    // applyControlColor, where -1 means the theme colour.
    if (backgroundColor != -1)
    {
      toolbarColor = backgroundColor;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null)
      {
        layout.setBackgroundColor(toolbarColor);
      }
    }
    applyControlColor(foregroundColor);
  }

  @Override
  protected void onUserLeaveHint() {}

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver
    extends BroadcastReceiver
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
   * LOADED and EXPANDED both adopt the manager's current playlist, apply repeat OFF and the saved
   * shuffle mode, sync it with the service and redraw the list. LOADED also saves the list back.
   * NOT_LOADED falls back to expanding from resources. An ERROR broadcast with status
   * ERROR_EXPANDING stops the spinner.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean loaded = "com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action);
      boolean updateService = true;
      if (loaded)
      {
        // Decided before the playlist is replaced, against the old list. With no service the flag
        // is false, which also keeps the later setPlaylist call from running.
        if (audioService == null
          || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
        {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1615203819_7950423332_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          updatePlaylistView();
          savePlaylist();
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          isDebugEnabled();
          isProgressEnabled();
          updatePlaybackStatus();
          if (audioService != null && isPlaylistActive()
            && audioService.getState() == AudioService.PlaybackState.Paused)
          {
            startBlinking();
          }
          isAutoPlayEnabled();
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action))
      {
        // When no usable saved file exists, the list is rebuilt from resources.
        expandPlaylist();
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action))
      {
        if (audioService == null
          || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
        {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1615203819_7950423332_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          updatePlaylistView();
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          isAutoPlayEnabled();
        }
        // Stopped even when the manager returned no playlist, so the spinner never stays on.
        stopRefreshProgress();
        return;
      }
      if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.mivorio.dev315366.app303886.Shoutcastradio_1615203819_7950423332.PlaylistManager.broadcast.ERROR"
        .equals(action))
      {
        String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          // valueOf throws if the status string names no PlaylistStatus constant.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
            case ERROR_EXPANDING:
              stopRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      isAutoPlayEnabled();
    }
  }

  /**
   * Every broadcast is ignored unless the service plays this activity's list. STATE_CHANGED maps
   * the state name to PlaybackState, updates the controls, and then redraws the rows so their
   * state icons match. POSITION_CHANGED moves the bar and time, NOW_PLAYING_TEXT_CHANGED sets the
   * title, and ERROR shows its message as the title.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!isPlaylistActive())
      {
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(state))
        {
          // Preparing shows the new title, switches to the pause button and zeroes the progress.
          case Preparing:
            if (audioService != null)
            {
              setTitleText(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null)
            {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            // The title is blanked on stop unless it already shows the no_track text.
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
            {
              setTitleText("");
            }
            break;
          case Playing:
            isDebugEnabled();
            isProgressEnabled();
            // updatePlaybackStatus restarts the one-second position poller for the playing track.
            updatePlaybackStatus();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            startBlinking();
            break;
          default:
            break;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          // The seek position extra defaults to 0 when it is missing.
          int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeText(formatTime(position));
          return;
        }
        isProgressEnabled();
        int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
        setTimeText(formatTime(position));
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        isNowPlayingEnabled();
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes the no_track string. A non-empty text is blanked while
        // the service is stopped and the title is not no_track.
        if (nowPlaying != null && nowPlaying.length() != 0)
        {
          if (audioService != null
            && audioService.getState() == AudioService.PlaybackState.Stopped
            && statusText != null
            && !statusText.equals(getString(R.string.no_track)))
          {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = getString(R.string.no_track);
        }
        setTitleText(nowPlaying);
        return;
      }
      if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
        && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if (errorMessage != null)
        {
          setTitleText(errorMessage);
        }
      }
    }
  }

  // Brings the cache state of every playlist item in line with the files on disk and the player state.
  final class CacheSyncTask
    extends AsyncTask
  {
    /**
     * Must be set before execute, since the background work reads the activity's playlist and
     * services directly.
     */
    Shoutcastradio_1615203819_7950423332 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if (currentPlaylist != null && activity.audioCacheService != null)
      {
        // With an audio service, each item's cache flag is checked against the file on disk, and
        // queued items are downloaded when auto-download is on. Playing or streaming marks on
        // items that are not current are turned into STOPPED. The current item of an active list
        // then gets STREAMING, PLAYING or PAUSED. Without a service only the disk checks run.
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          boolean active = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // For an inactive list, items are compared with AudioItem.empty() rather than the
          // service's current item.
          AudioItem currentItem = active ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String url = item.url;
              boolean isCurrent = item.matches(currentItem);
              if (activity.audioCacheService.contains(url))
              {
                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                // An item flagged as cached loses the flag when caching is off or its file is
                // gone. A DOWNLOADED item without the flag gains it when the file exists, and is
                // reset to NONE otherwise.
                if (cacheItem.cached)
                {
                  if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath)))
                  {
                    activity.audioCacheService.setDownloaded(url, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath))
                  {
                    activity.audioCacheService.setDownloaded(url, true);
                  }
                  else
                  {
                    activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                // The state read here comes from the CacheItem fetched at the top of this
                // iteration.
                CacheItem.CacheState state = cacheItem.state;
                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                {
                  if (item.isDownloadable() && !item.type.isStream())
                  {
                    activity.audioCacheService.downloadIfMissing(item.url);
                  }
                }
                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!active || !isCurrent))
                {
                  activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              if (active && isCurrent)
              {
                AudioCacheService service;
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    service = activity.audioCacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!activity.audioService.isPaused())
                  {
                    // The current item is neither playing nor paused, so its cache state is left
                    // alone.
                    continue;
                  }
                  service = activity.audioCacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                service.setState(url, newState);
                changed = true;
              }
            }
          }
        }
        else
        {
          int count = activity.playlist.size();
          changed = false;
          // Same loop without a service: only the cached-flag and DOWNLOADED checks run, and
          // changed is set only after an update.
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String url = item.url;
              if (activity.audioCacheService.contains(url))
              {
                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                if (cacheItem.cached)
                {
                  if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath))
                  {
                    continue;
                  }
                  activity.audioCacheService.setDownloaded(url, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                  {
                    continue;
                  }
                  if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.filePath))
                  {
                    activity.audioCacheService.setDownloaded(url, true);
                  }
                  else
                  {
                    activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService service = activity.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean) result;
      // The rows are redrawn only when the task finished normally and changed at least one item.
      if (!isCancelled() && changed && activity.recyclerView != null)
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
