/*
 * Runs a radio playlist screen. It lists stations or tracks and starts, pauses and stops playback
 * by sending intents to a bound AudioService, then keeps the controls, title and elapsed time in
 * step with that service's local broadcasts. The playlist is built directly from resource arrays,
 * or, when it is expandable, it comes from a playlist manager service that loads, expands and
 * saves it and reports back by broadcast to PlaylistManagerReceiver. Both services are bound and
 * the three receivers registered in onStart, and all of this is undone in onStop, so audioService
 * and audioCacheService may be null between those points and most methods test them first.
 * Long-pressing a row opens a context menu for track info dialogs, sharing, cache downloads and
 * setting a ringtone, notification or alarm sound; the last three pass through a write-settings
 * check and a storage permission request whose pending values wait in two fields until the result
 * arrives.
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
 * Acts as the click listener for the play, pause and stop buttons and as both PlaylistAdapter
 * callbacks, which is why refreshTrackList passes this instance to the adapter twice besides the
 * context.
 */
public class Shoutcastradio_1615201562_4dac7d1b23
  extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean enabled = true;
  /**
   * Shared by all instances of this screen; isParentReachable asks it with the "material" key.
   */
  private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
  /**
   * Holds the last swatch colour other than -1 from onToolbarSwatchReady, which is used as the
   * background of the controls bar.
   */
  private int toolbarColor;
  /**
   * The last text given to setTrackTitle. It is saved and restored under "StatusText", and the
   * state receiver compares it with the no_track string to decide whether to blank the title.
   */
  private String statusText;
  /**
   * Taken from the binder in onServiceConnected and set to null in onDestroy; it is null until the
   * first connection completes, so every use is guarded.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private boolean cacheBound;
  /**
   * Set when the cache service connects. While it is null, the download and delete menu actions
   * fall back to starting AudioCacheService with an intent.
   */
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * Cancelled and cleared in onStop so that a background sync never outlives the visible screen.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its child views and
   * onSaveInstanceState reads the scroll offset from it.
   */
  private View trackInfoView;
  /**
   * The trackInfo fields are the content of the info dialog. fillTrackInfo or the metadata
   * listener fills them, onPrepareDialog shows each one that is non-empty and hides its heading
   * and line otherwise, and all of them survive recreation through the saved state.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info is being fetched. It is saved as "GettingTrackInfo", so a recreated
   * activity shows dialog 3 again and restarts the fetch in onPrepareDialog.
   */
  AudioItem pendingItem;
  /**
   * The running info fetch; cancelling the progress dialog cancels it, and each result callback
   * clears it before showing dialog 2.
   */
  TrackInfoTask infoTask;
  /**
   * A stream whose path equals this value is not fetched again: hasNewHtml returns false for it,
   * and onPrepareDialog then shows the dialog with empty stream info. It is saved under
   * "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * When true, the playlist comes from the manager service: the refresh action is offered, onStop
   * saves the list, and onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * True only for a fresh launch that did not come from a notification. Whichever of
   * refreshTrackList or onServiceConnected first has both a playlist and a service clears it, so
   * auto-play is tried once.
   */
  private boolean autoPlayPending;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Null until the options menu has been built, or when the refresh action was removed;
   * startRefreshProgress then only records the request in progressActive.
   */
  private MenuItem refreshMenuItem;
  /**
   * Means "start the refresh progress once the menu item exists". onCreateOptionsMenu acts on it,
   * and it is saved as "StartProgressWhenActionReady".
   */
  private boolean progressActive;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set from the expandability
   * check in onCreate.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog is meant to be on screen. Its buttons and cancel clear it, and
   * onCreate uses it to pick a zero max age when loading the playlist.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private CacheSession cacheHolder;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Set once in onCreate from StationNames.getTitleResId, then passed to
   * StationNames.getStationName to build the share text when no track text is available.
   */
  int accentColorIndex = -1;
  /**
   * These two hold the sound type (1 to 3) and the row index of a sound-setting request that is
   * waiting on a permission; -1 in both means nothing is pending.
   */
  private int pendingPermissionType = -1;
  private int pendingPermissionRequest = -1;
  /**
   * Reloaded from PodcastPreferences each time the screen starts.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One toast is created lazily and reused, so showToast replaces the shown text instead of
   * stacking new toasts.
   */
  private Toast toast = null;
  /**
   * accentColor tints the controls and themeAccent is its blend with the toolbar background;
   * applyToolbarColor replaces both initial values.
   */
  private int accentColor = -536870913;
  private int themeAccent = -536870913;
  /**
   * bindRequested stops onStart from binding again while a connection is still pending. onStop
   * resets both flags after unbinding.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * These flags gate the context menu entries and their handlers. Ringtone, notification and alarm
   * start false and share starts true, and since the fields are private and never reassigned,
   * those values hold throughout.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean showShareAction = true;
  /**
   * Flipped by each blink step to decide whether the next step shows or hides the time text.
   */
  private boolean progressBlinkVisible = false;
  /**
   * Created with the activity, so its posts run on the UI thread; info-task callbacks post through
   * it before touching dialogs.
   */
  private final Handler handler = new Handler();
  /**
   * Recorded in onCreate from the default display.
   */
  private int displayRotation = -1;
  /**
   * Row to play on launch, taken from the "AutoPlayTrack" extra; -1 means none. It takes
   * precedence over autoPlayPending.
   */
  private int autoPlayTrack = -1;
  /**
   * On connect, this adopts or hands over the playlist and runs the one-time launch auto-play; on
   * disconnect, only the bound flag is cleared.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
      serviceBound = true;
      // Brings the controls and elapsed time up to date at once instead of waiting for the next
      // state broadcast.
      updatePlaybackUi();
      // A paused service playing this playlist makes the elapsed time start blinking straight
      // away.
      if ((audioService != null) && (isPlaybackForPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
        startBlinking();
      }
      if ((playlist != null) && (audioService != null))
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        // If the service already holds a non-empty playlist with the same content, the activity
        // switches to the service's object so both share one current index. A missing or empty
        // service list is replaced by this activity's list. A different non-empty list is left
        // playing untouched.
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          if (playlist.isSameAs(servicePlaylist))
          {
            playlist = servicePlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        // A track index from the launch intent wins over plain auto-play. Both flags are cleared
        // so the auto-play runs only once per connection.
        // As in refreshTrackList, auto-play starts only when the service is stopped, or paused on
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
          autoPlayPending = false;
          return;
        }
        if (autoPlayPending)
        {
          if (canAutoPlay)
          {
            playTrack(0);
          }
          autoPlayPending = false;
        }
      }
    }
    
    // Only the flag changes here; audioService keeps its last value until onDestroy.
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      serviceBound = false;
    }
  };
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      cacheBound = true;
      // Selects the shared cache file, then merges this screen's own cache file into the service.
      audioCacheService.setCacheFile("audio_cache.dat");
      audioCacheService.mergeCache("Shoutcastradio_1615201562_4dac7d1b23_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      // Dropped together with the flag because it belongs to the connection that was just lost.
      cacheHolder = null;
    }
  };
  /**
   * Each run toggles the visibility of the elapsed-time text, so BlinkController's repeated runs
   * make it blink. Starting from false, the first run hides it and the second shows it.
   * stopBlinking forces it visible again at the end.
   */
  private BlinkController blinkController = new BlinkController(new Runnable()
  {
    @Override
    public final void run()
    {
      if (currentTimeView != null)
      {
        if (progressBlinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        progressBlinkVisible = !progressBlinkVisible;
      }
    }
  });
  /**
   * Each run reads the service position and reposts itself one second later only while the service
   * is playing, so the loop ends by itself on pause or stop. updatePlaybackUi removes any queued
   * run before posting, which keeps a single loop alive.
   */
  private Runnable progressTicker = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int position = audioService.getPosition();
          // A position of -1 means the service has none; the bar receives -1 and the text shows
          // "0:00".
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(position);
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressTicker, 1000L);
          }
          return;
        }
        // Without a seek bar, only the text is updated, and the next tick is posted on the time
        // view instead.
        int position = audioService.getPosition();
        if (position != -1) {
          setCurrentTimeText(TimeFormatter.format(position));
        } else {
          setCurrentTimeText("0:00");
        }
        if (audioService.isPlaying()) {
          currentTimeView.postDelayed(progressTicker, 1000L);
        }
      }
    }
  };
  
  /**
   * Builds the text for sharing a row. With title "Song", artist "A" and year "1999" it yields
   * "Song (A, 1999)"; with album "B" and year only it yields "Song (B, 1999)"; with year only it
   * yields "Song (1999)". An item with no title falls back to its path, and a null item gives an
   * empty string. The result is always wrapped in the listening_to format string.
   */
  private String buildTitleText(AudioItem item)
  {
    String text = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // The bracket is added only when at least one of artist, album or year is present;
        // otherwise the bare title is used.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (!hasAlbum)
          {
            if (hasYear) {
              details = details + year;
            }
          }
          else
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // title is non-empty at this point, so a remote item always becomes the title, a space and
        // its path.
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.path : title;
      }
      else
      {
        String path = item.path;
        if ((path != null) && (path.length() > 0)) {
          text = item.path;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }
  
  /**
   * Remembers the request in the pending fields. Then, if storage writing is not yet granted, it
   * either explains why and asks, or asks directly, using the sound type itself as the request
   * code. When permission is already held, it sets the sound at once and clears the pending
   * fields.
   */
  private void setSoundWithPermissionCheck(int soundType, int trackIndex)
  {
    pendingPermissionType = soundType;
    pendingPermissionRequest = trackIndex;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showDialogWithOptions(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button goes on to the system request, and it keeps the pending
            // values so the result handler can use them.
            switch (which)
            {
            case DialogInterface.BUTTON_NEGATIVE: 
              pendingPermissionType = -1;
              pendingPermissionRequest = -1;
              return;
            case DialogInterface.BUTTON_POSITIVE: 
              // The request code comes from the pending field, which still holds the sound type,
              // so onRequestPermissionsResult can map it back to the same sound kind.
              ActivityCompat.requestPermissions(Shoutcastradio_1615201562_4dac7d1b23.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
              return;
            default: 
              pendingPermissionType = -1;
              pendingPermissionRequest = -1;
              return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
          }
        });
        return;
      }
      // The pending fields stay set here; onRequestPermissionsResult reads the track index from
      // them and clears them afterwards.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, soundType);
      return;
    }
    // Maps sound type to sound kind: 1 stays 1, 2 stays 2 and 3 becomes 4, the value
    // getSoundTypeName and setSound treat as an alarm sound.
    switch (soundType)
    {
    case 1: 
      setSound(trackIndex, 1);
      break;
    case 2: 
      setSound(trackIndex, 2);
      break;
    case 3: 
      setSound(trackIndex, 4);
      break;
    default: 
      break;
    }
    pendingPermissionType = -1;
    pendingPermissionRequest = -1;
  }
  
  /**
   * Asks the playlist manager service to read the saved JSON playlist, passing how old the file
   * may be in milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
   * broadcast, and the latter makes PlaylistManagerReceiver expand the list from the resource
   * arrays instead.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201562_4dac7d1b23_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  /**
   * Called when a stream-info fetch finishes. The task and pending item are cleared at once, while
   * the dialog work is posted to the UI thread: the progress dialog is removed, the fields are
   * filled, and dialog 2 opens scrolled to the top.
   */
  private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo)
  {
    infoTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          fillTrackInfo(item, streamInfo);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          hasNewHtml(item.path);
        }
      });
    }
  }
  
  /**
   * Applies the mode to both the activity's and the service's playlist objects, because these can
   * be different instances, and stores its name under PLAYLIST_MODE, where getShuffleMode reads it
   * back with valueOf. A null or empty message skips the toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }
    SharedPreferences preferences = getAppPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        // commit writes synchronously, so a getShuffleMode call straight afterwards already sees
        // the new value.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * The service gets the mode through its setter and the local playlist by field, and the name is
   * stored under REPEAT_MODE. As with shuffle, a null or empty message means no toast.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    SharedPreferences preferences = getAppPreferences();
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Fills the dialog fields for a stream. Only a non-null object other than the one returned by
   * StreamInfo.empty(), compared by reference, counts as real data. In that case the stream
   * description is appended to the title after two line separators, and five status lines (online
   * state, current and unique listeners, peak, maximum, bitrate) become the Shoutcast section.
   * Artist, album and year are always blanked, so onPrepareDialog hides those sections.
   */
  private void fillTrackInfo(AudioItem item, StreamInfo streamInfo)
  {
    String status;
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      trackInfoTitle = streamInfo.getDescription().length() > 0 ? item.title + lineSeparator + lineSeparator + streamInfo.getDescription() : item.title;
      status = new StringBuilder()
        .append(getString(streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitRate))).toString();
    }
    else
    {
      trackInfoTitle = item.title;
      status = "";
    }
    trackInfoShoutcast = status;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }
  
  /**
   * Both buttons share one click listener, which tells them apart by the which argument; back or
   * an outside tap triggers the cancel listener instead.
   */
  private void showDialogWithOptions(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * Play and pause swap places. Pause shows only when the caller reports playback and the service
   * is playing this playlist, so playback of another list leaves the play button visible.
   */
  private void updateControls(boolean playing)
  {
    boolean showPause;
    if ((playing) && (isPlaybackForPlaylist())) {
      showPause = true;
    } else {
      showPause = false;
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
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
  
  /**
   * True only when the cache service is bound and the file at the cache path it gives for this URI
   * exists on disk; any null or empty input gives false.
   */
  private boolean isCachedFilePresent(String path)
  {
    return (audioCacheService != null) && (path != null) && (path.length() > 0) && (new File(audioCacheService.getCacheFilePath(path)).exists());
  }
  
  /**
   * A null path is never treated as new; any other path counts as new unless it equals
   * lastBadHtml.
   */
  private boolean hasNewHtml(String path)
  {
    return (path != null) && (!path.equals(lastBadHtml));
  }
  
  /**
   * Same pending-field protocol as setSoundWithPermissionCheck, but a positive answer opens the
   * system write-settings screen for this package with request code 50. onActivityResult then
   * retries the whole check with the stored type and index if permission was granted.
   */
  private void requestWriteSettingsPermission(int soundType, int trackIndex)
  {
    pendingPermissionType = soundType;
    pendingPermissionRequest = trackIndex;
    showDialogWithOptions(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE: 
          pendingPermissionType = -1;
          pendingPermissionRequest = -1;
          return;
        case DialogInterface.BUTTON_POSITIVE: 
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
          startActivityForResult(intent, 50);
          return;
        default: 
          pendingPermissionType = -1;
          pendingPermissionRequest = -1;
          return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
      }
    });
  }
  
  /**
   * Hands a freshly loaded playlist to the service while keeping the service's place in it. If the
   * service holds another object with different content, the method returns without touching the
   * service. If the content is the same, the current index is carried over, and when the service
   * list's index no longer matches the service's current item, that item is looked up in the new
   * list, first as an item and then by path. The playback state is copied across before the
   * handover.
   */
  private void syncPlaylistWithService(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.ensureInitialized();
        // Callers have already assigned the new list to the playlist field, so this asks whether
        // the service already holds that very object; if it does, no index carry-over is needed.
        if (!servicePlaylist.isSameInstance(playlist))
        {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // Example: the service list's index is 2, but the service is playing an item that sits
          // at row 5 of the new list; the lookup returns 5, and that index is set on the new list.
          if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
          {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.path);
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index that is not found (-1) or is out of range leaves the new list's own index as
          // it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }
  
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * A colour of -1 asks for a derived one: the contrast colour of the toolbar theme's background.
   * If that theme attribute does not resolve, accentColor keeps its previous value. themeAccent is
   * then the blend of the toolbar background with the accent. Play, pause and stop are tinted with
   * SRC_IN, and the title and time text are recoloured.
   */
  private void applyToolbarColor(int color)
  {
    if (color == -1)
    {
      int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
      if (themeId != 0)
      {
        color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, themeId));
        accentColor = color;
      }
    }
    else
    {
      accentColor = color;
    }
    themeAccent = accentColor;
    int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      themeAccent = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, toolbarTheme), accentColor);
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = (TextView)findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(accentColor);
    }
    TextView timeView = (TextView)findViewById(R.id.time_current);
    if (timeView != null) {
      timeView.setTextColor(accentColor);
    }
    ImageView stopView = (ImageView)findViewById(R.id.stop);
    if (stopView != null) {
      stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
  }
  
  /**
   * Checks in order that external storage is mounted, that a playlist exists, that the index gives
   * an item, that the item is not a live stream, and, for ringtones (kind 1), that the device has
   * telephony. Each failure shows a long toast. On success the item, folder and kind go to
   * SetRingtoneService, whose answer arrives as a broadcast.
   */
  private void setSound(int trackIndex, int soundKind)
  {
    if (isExternalStorageMounted())
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.type.isStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
            return;
          }
          if ((!hasTelephony()) && (soundKind == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundKind);
          startService(intent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundKind)), Toast.LENGTH_LONG).show();
  }
  
  /**
   * The view is looked up lazily because onStop does not clear it and the controls come from an
   * inflated stub.
   */
  private void setCurrentTimeText(String text)
  {
    if (currentTimeView == null) {
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }
  
  /**
   * The index is set on the playlist before the adapter check, so the selection moves even when
   * nothing can be played. Playback starts only when the adapter has an item at that row and the
   * service is known. The play intent carries the row as TRACK_INDEX, and the same intent is used
   * for binding if no connection exists yet.
   */
  private void playTrack(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (((adapter != null ? adapter.getItem(index) : null) != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes the next updatePlaybackUi fetch the now-playing text again,
      // because that method sets the title only while this field is null.
      trackTitleView = null;
      if (!serviceBound)
      {
        bindRequested = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }
  
  /**
   * Also records the text in statusText, so a title set before the views exist is still saved with
   * the instance state.
   */
  private void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }
  
  /**
   * Only kinds 1, 2 and 4 are valid; any other value, including 3, throws. Callers convert sound
   * type 3 to kind 4 before reaching this method.
   */
  private String getSoundTypeName(int soundKind)
  {
    int resId;
    if (soundKind != 4)
    {
      switch (soundKind)
      {
      case 1: 
        resId = R.string.ringtone;
        break;
      case 2: 
        resId = R.string.notification_sound;
        break;
      default: 
        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundKind)));
      }
    }
    else
    {
      resId = R.string.alarm_sound;
    }
    return getString(resId);
  }
  
  private static String analyticsEvent()
  {
    // The result is always "radio_event"; lower-casing a plain ASCII constant does not depend on
    // the locale here.
    return "Radio".toLowerCase() + "_event";
  }
  
  /**
   * Publishes an empty playlist description (folder, shuffle mode read from preferences, repeat
   * off, class name as id) to the manager, then asks the manager service to fill it from the four
   * resource arrays and save it. The refresh progress runs until PLAYLIST_EXPANDED or an
   * ERROR_EXPANDING status arrives.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.folder = "Shoutcastradio_1615201562_4dac7d1b23/radio_playlist_15";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.playlistId = getClass().getName();
    Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201562_4dac7d1b23_track_files);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201562_4dac7d1b23_track_titles);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201562_4dac7d1b23_track_descriptions);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201562_4dac7d1b23_track_types);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201562_4dac7d1b23_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshProgress();
  }
  
  /**
   * The adapter is created only once; later calls hand it the current playlist, and the saved
   * scroll position is restored each time. Auto-play runs only when both the playlist and the
   * service exist; otherwise the flags are left for onServiceConnected. It starts only when the
   * service is stopped, or paused on a different list, so an active session on this list is never
   * restarted. Either way both flags are cleared afterwards.
   */
  private void refreshTrackList()
  {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null)
    {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615201562_4dac7d1b23));
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    if ((playlist != null) && (audioService != null))
    {
      if (autoPlayTrack >= 0)
      {
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else
      {
        if (!autoPlayPending) {
          return;
        }
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
      }
      autoPlayPending = false;
    }
  }
  
  /**
   * Uses a fixed file name rather than the activity's own preferences, so every screen that uses
   * this name shares the same shuffle and repeat settings.
   */
  private SharedPreferences getAppPreferences()
  {
    return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
  }
  
  /**
   * The saved name wins. Without one, the mode comes from the playlist, then from the service,
   * then defaults to SEQUENTIAL. A saved name that is not a valid constant makes valueOf throw.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    String savedMode = getAppPreferences().getString("PLAYLIST_MODE", null);
    Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
    if (shuffleMode == null)
    {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }
  
  /**
   * Reads the per-activity preferences written by saveListPosition; with nothing saved, it scrolls
   * to row 0.
   */
  private void restoreListPosition()
  {
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null)
    {
      int i = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(i);
      }
    }
  }
  
  /**
   * Stores the first fully visible row, or 0 when no row is fully visible (-1). When a playlist
   * exists, its playback state name and current index are stored as well.
   */
  private void saveListPosition()
  {
    if (layoutManager != null)
    {
      int position = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (position == -1) {
        position = 0;
      }
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", position);
          if (playlist != null)
          {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  
  /**
   * Does nothing until the time view has been looked up. Otherwise it stops the blink and forces
   * the text visible, because the last blink step may have hidden it.
   */
  private void stopBlinking()
  {
    if ((blinkController != null) && (currentTimeView != null))
    {
      blinkController.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Compares playlist content, not identity, so a reloaded copy of the same list still counts as
   * the one the service is playing.
   */
  private boolean isPlaybackForPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
  }
  
  /**
   * Before Android M there is no runtime write-settings permission, so the check always passes
   * there.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }
  
  private void resetProgress()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }
  
  /**
   * A missing telephony manager counts as having telephony; only an explicit PHONE_TYPE_NONE
   * blocks the ringtone option.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  /**
   * Shows the progress in the refresh action when the menu item exists. Otherwise progressActive
   * records the request, and onCreateOptionsMenu starts it later.
   */
  private void startRefreshProgress()
  {
    boolean pending;
    if (refreshMenuItem != null)
    {
      MenuItemCompat.expandActionView(refreshMenuItem);
      pending = false;
    }
    else
    {
      pending = true;
    }
    progressActive = pending;
  }
  
  private void stopRefreshProgress()
  {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressActive = false;
  }
  
  private void startBlinking()
  {
    if (blinkController != null) {
      blinkController.start();
    }
  }
  
  /**
   * Acts only when the service is playing this playlist. An active service updates the title (only
   * if the title view has not yet been looked up), the elapsed time and the one-second ticker; an
   * inactive one resets the time to "0:00". In both cases the play and pause buttons follow
   * isPlaying.
   */
  private void updatePlaybackUi()
  {
    if ((audioService != null) && (isPlaybackForPlaylist()))
    {
      if (audioService.isActive())
      {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if ((audioService.isPlaying()) && (currentTimeView != null)) {
          currentTimeView.removeCallbacks(progressTicker);
          currentTimeView.postDelayed(progressTicker, 1000L);
        }
      }
      else
      {
        setCurrentTimeText("0:00");
      }
      updateControls(audioService.isPlaying());
    }
  }
  
  /**
   * The manager saves whatever playlist it holds as current, so the activity's list is published
   * just before the SAVE intent is sent.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201562_4dac7d1b23_playlist.json");
    Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  /**
   * Negative positions are ignored. analyticsEvent and getActivityTitleForAnalytics are called
   * here only for their values, which are not used.
   */
  @Override
  public final void onItemClick(int position)
  {
    if (position < 0) {
      return;
    }
    playTrack(position);
    analyticsEvent();
    getActivityTitleForAnalytics();
  }
  
  /**
   * The menu item id carries the row position and the group id picks the action, which
   * onContextItemSelected decodes. Track info is offered only for a real item, and the ringtone
   * entry also needs telephony.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, int position)
  {
    if ((playlist != null) && (playlist.isValidIndex(position)))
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
      if ((ringtoneAllowed) && (hasTelephony())) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1615201562_4dac7d1b23_activity_title);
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
  
  /**
   * The candidate parent activities are listed in a resource array, not in code.
   */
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
    return parentResolver.isParentReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  /**
   * Request 50 is the return from the system write-settings screen. If writing is now allowed and
   * a request is still pending, the storage permission step is retried with the stored type and
   * index; otherwise the pending request is dropped. Every result is still passed on to the
   * superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
          setSoundWithPermissionCheck(pendingPermissionType, pendingPermissionRequest);
        }
      }
      else
      {
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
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
   * Play hands the activity's playlist to the service and starts it at the list's current index (0
   * without a list). Previous and next go through the service only when it is playing this list;
   * otherwise they just move the local selection and redraw the rows. Shuffle toggles between two
   * modes, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a toast.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int id = view.getId();
    if (id == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
        startService(intent);
        analyticsEvent();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.stop)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.prev)
    {
      if (isPlaybackForPlaylist())
      {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        return;
      }
      if (playlist != null)
      {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next)
    {
      if (isPlaybackForPlaylist())
      {
        startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
        return;
      }
      if (playlist != null)
      {
        playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.indicator_shuffle)
    {
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
      {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        return;
      }
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat)
    {
      Playlist.RepeatMode repeatMode = (playlist != null) && (playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
  
  /**
   * The item id is the row position, and -1 is passed to the superclass. Group 6 records the item
   * and opens progress dialog 3, whose onPrepareDialog starts the info fetch. Groups 1 to 3 first
   * check write-settings permission. Groups 11 to 19 act on the cache or on playback of that row.
   * Every recognised group returns true even when its checks stop it from doing anything.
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
          if (ringtoneAllowed)
          {
            if (canWriteSettings())
            {
              setSoundWithPermissionCheck(1, itemId);
              break;
            }
            requestWriteSettingsPermission(1, itemId);
          }
          break;
        case 2: 
          if (notificationAllowed)
          {
            if (canWriteSettings())
            {
              setSoundWithPermissionCheck(2, itemId);
              break;
            }
            requestWriteSettingsPermission(2, itemId);
          }
          break;
        case 3: 
          if (alarmAllowed)
          {
            if (canWriteSettings())
            {
              setSoundWithPermissionCheck(3, itemId);
              break;
            }
            requestWriteSettingsPermission(3, itemId);
          }
          break;
        case 4: 
          if (shareAllowed)
          {
            Intent shareIntent = null;
            if (playlist != null)
            {
              AudioItem audioItem = playlist.getItem(itemId);
              if (audioItem != null)
              {
                String text = buildTitleText(audioItem);
                // The station name is used only when the built text is empty.
                String shareText = text.length() == 0 ? getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex)) : text;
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
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case 11: 
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(itemId);
            if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isStream()))
            {
              // The play intent and the playlist load intent each get their own request code from
              // RequestCodes.next, so their PendingIntents stay distinct.
              int requestCode = RequestCodes.next();
              Playlist currentPlaylist = playlist;
              String title = audioItem.title;
              Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
              if (currentPlaylist != null) {
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.playlistId);
              }
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.getActionPrefix());
              if ((title != null) && (!title.isEmpty())) {
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
              }
              Intent loadIntent = Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.getLoadIntent(this, "Shoutcastradio_1615201562_4dac7d1b23_playlist.json");
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
              PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
              if (playPendingIntent != null)
              {
                if (audioCacheService != null)
                {
                  // With the cache bound, the download is started directly, and the PendingIntent
                  // is sent to play the track once it is ready; without the cache, the same
                  // request is started as a DOWNLOAD intent with AUTOPLAY set.
                  audioCacheService.download(audioItem.path, false, true, playPendingIntent);
                }
                else
                {
                  Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                  downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);
                  startService(downloadIntent);
                }
                analyticsEvent();
                getActivityTitleForAnalytics();
                break;
              }
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
          break;
        case 12: 
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(itemId);
            // Only downloadable items that are not streams are queued, and the bound service is
            // asked to download only when the file is missing.
            if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isStream()))
            {
              if (audioCacheService == null)
              {
                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                startService(downloadIntent);
                break;
              }
              audioCacheService.downloadIfMissing(audioItem.path);
            }
          }
          break;
        case 13: 
          // Cancelling needs the bound cache service; there is no intent fallback for it.
          if ((playlist != null) && (audioCacheService != null))
          {
            AudioItem audioItem = playlist.getItem(itemId);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.path);
            }
          }
          break;
        case 14: 
        case 15: 
          playTrack(itemId);
          analyticsEvent();
          getActivityTitleForAnalytics();
          break;
        case 16: 
          // Pause and stop act only when the service is playing this list and the chosen row is
          // its current track.
          if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
          {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;
        case 17: 
          if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
          {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;
        case 18: 
          if ((audioService != null) && (playlist != null))
          {
            boolean changed = false;
            // Resetting the downloaded size to 0 stops playback first when the row is the track
            // now playing. The rows are redrawn only if something was changed.
            if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemId)))
            {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              audioService.stop();
              if (audioCacheService != null) {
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
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19: 
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(itemId);
            if (audioItem != null)
            {
              if (audioCacheService == null)
              {
                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.path);
                startService(deleteIntent);
                break;
              }
              audioCacheService.deleteDownload(audioItem.path);
            }
          }
          break;
        default: 
          return super.onContextItemSelected(item);
        }
      }
      else if (playlist != null)
      {
        AudioItem audioItem = playlist.getItem(itemId);
        if (audioItem != null)
        {
          pendingItem = audioItem;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }
  
  /**
   * Inflates the controls into the stub, wires the three buttons, sets up the list, and restores
   * the info-dialog and menu state from a saved bundle. It then gets a playlist in one of three
   * ways: it asks the manager to load it, builds it directly from resource arrays, or waits for a
   * load already in progress. The launch intent decides the auto-play behaviour.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setTitle(R.string.Shoutcastradio_1615201562_4dac7d1b23_activity_title);
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID, the inflated view keeps the id its own layout gives it instead of taking the
      // stub's id.
      controlsStub.setInflatedId(View.NO_ID);
      if (controlsStub.inflate() == null) {
        controlsStub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (accentColorIndex == -1) {
      accentColorIndex = StationNames.getTitleResId(this);
    }
    boolean trackInfoPending;
    if (savedInstanceState != null)
    {
      trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = trackInfoPending;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (pendingItem != null) {
        // An item that was still being fetched counts as a pending dialog even if no dialog was
        // showing.
        trackInfoPending = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoPending = false;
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
    // Recreation and notification launches never auto-play, so returning to a running session does
    // not restart it.
    autoPlayPending = (savedInstanceState == null) && (!fromNotification);
    if (!Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_types, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A max age of 0 is passed while the info dialog is showing or pending; otherwise 86400000
        // ms (24 hours).
        loadPlaylist((!showingTrackInfo) && (!trackInfoPending) ? 86400000L : 0L);
      }
      else
      {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Shoutcastradio_1615201562_4dac7d1b23/radio_playlist_15";
        Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_files, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_titles, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_descriptions, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_types);
        resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
        resourceExpander.playlistId = getClass().getName();
        // A non-expandable list is built synchronously from the resource arrays, so the list can
        // be shown at once without waiting for the manager.
        playlist = resourceExpander.build();
        refreshTrackList();
      }
    }
    else
    {
      if (savedInstanceState == null) {
        // A fresh launch during a load still needs to know whether the list is expandable; after
        // recreation, the restored flags are kept.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_types, R.array.Shoutcastradio_1615201562_4dac7d1b23_track_files);
      }
      if (Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.isExpanding(this)) {
        startRefreshProgress();
      }
    }
    // The volume keys control the music stream, that is playback volume.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (defaultDisplay != null) {
      displayRotation = defaultDisplay.getRotation();
    }
    // -1 asks applyToolbarColor to derive the accent from the toolbar theme until a swatch
    // arrives.
    applyToolbarColor(-1);
  }
  
  /**
   * Dialog 2 is the track info view; its OK button and cancel both clear showingTrackInfo. Dialog
   * 3 is an indeterminate progress dialog whose cancel stops the running fetch and removes the
   * dialog, so the next request builds a fresh one.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          showingTrackInfo = false;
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
          if (infoTask != null)
          {
            infoTask.cancel(true);
            infoTask = null;
            pendingItem = null;
            removeDialog(3);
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
  
  /**
   * Share is pinned to the action bar when enabled. Refresh is kept only when the list is
   * expandable, and any refresh progress requested before the menu existed is started now. The
   * superclass finishes the menu through its three-argument overload.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (showShareAction)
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
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressActive) {
        startRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, false);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  /**
   * The fetch is cancelled and its references cleared before the superclass runs; the blink is
   * stopped afterwards so no step touches the views again.
   */
  @Override
  public void onDestroy()
  {
    if (infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
    if (blinkController != null) blinkController.stop();
  }
  
  /**
   * Refresh saves the scroll position before expanding, so refreshTrackList can return to it.
   * Share prefers the service's now-playing text (plus the path of a remote item), then the
   * current playlist item, then the station name. The shuffle items report not handled, so the
   * superclass also sees them.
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
      analyticsEvent();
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
      String text = "";
      // A now-playing text equal to the no_track string is not shared.
      if ((audioService != null) && (audioService.isActive()))
      {
        String currentTitle = audioService.getNowPlayingText();
        if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track)))) {
          text = getString(R.string.listening_to, currentTitle);
        }
        AudioItem currentItem = audioService.getCurrentItem();
        if ((currentItem != null) && (currentItem.isRemote()))
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + currentItem.path;
        }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
        text = buildTitleText(playlist.getCurrentItem());
      }
      String shareText = text.length() == 0 ? getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex)) : text;
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", shareText);
      startActivity(shareIntent);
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
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    return (handled) || (super.onOptionsItemSelected(item));
  }
  
  @Override
  public void onPause()
  {
    // The scroll position is saved on every pause, so restoreListPosition finds it after a reload.
    super.onPause();
    saveListPosition();
    retainingInstance = false;
  }
  
  /**
   * For dialog 2, each section (title, artist, album, year, Shoutcast status, description) is
   * shown with its heading and line only when its text is non-empty; an empty title shows the
   * track_has_no_title string. For dialog 3, the fetch is started: stream status for streams, tag
   * metadata from the packaged file for assets, and remote metadata otherwise. Each path ends by
   * removing dialog 3 and showing dialog 2.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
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
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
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
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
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
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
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
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so it runs after layout has measured the description; the
              // scroll position is restored only when a description is present.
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
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    }
    else if (id == 3)
    {
      final AudioItem item = pendingItem;
      if (item != null)
      {
        if (item.type.isStream())
        {
          // A path equal to lastBadHtml skips the network fetch and shows the dialog with empty
          // stream info straight away.
          if (hasNewHtml(item.path))
          {
            pendingItem = item;
            // Fetches the stream's status page and shows it once loaded
            ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Listener()
            {
              @Override
              public final void onStreamInfoLoaded(StreamInfo streamInfo)
              {
                showTrackInfo(item, streamInfo);
              }
            });
            infoTask = shoutcastTask;
            shoutcastTask.execute(new String[] { item.path });
            return;
          }
          showTrackInfo(item, StreamInfo.empty());
          return;
        }
        pendingItem = item;
        TrackInfoTask.Listener metadataListener = new TrackInfoTask.Listener()
        {
          @Override
          public final void onTrackInfoLoaded(String title, String album, String artist, String year)
          {
            infoTask = null;
            pendingItem = null;
            removeDialog(3);
            // An empty or null metadata title falls back to the item's own title; artist, album
            // and year are taken as given.
            trackInfoTitle = (title != null) && (title.length() > 0) ? title : item.title;
            trackInfoArtist = artist;
            trackInfoAlbum = album;
            trackInfoYear = year;
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(2);
          }
        };
        if (item.isAsset())
        {
          AssetTrackInfoTask assetTask = new AssetTrackInfoTask(metadataListener);
          infoTask = assetTask;
          try
          {
            String path = item.path;
            String folder = playlist != null ? playlist.folder : "Shoutcastradio_1615201562_4dac7d1b23/radio_playlist_15";
            // Example: folder "F" and path "x.mp3" open the asset "F/x.mp3"; an empty folder opens
            // "x.mp3" as is.
            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + path : path;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            return;
          }
          catch (IOException e)
          {
            // If the asset cannot be opened, the dialog still appears, built from the item's own
            // title and description.
            e.printStackTrace();
            infoTask = null;
            pendingItem = null;
            if (handler != null) {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  fillTrackInfo(item, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(metadataListener);
        infoTask = remoteTask;
        remoteTask.execute(new String[] { item.path });
        return;
      }
      // With no pending item there is nothing to fetch. The removal is posted so that it happens
      // after this prepare call has returned.
      if (handler != null) {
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
  
  /**
   * Request codes 1, 2 and 3 are the sound types from setSoundWithPermissionCheck, mapped to sound
   * kinds 1, 2 and 4. The pending values are cleared whatever the outcome.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // An empty grantResults array, which the platform gives when the request is interrupted, sets
    // nothing.
    switch (requestCode)
    {
    case 1: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setSound(pendingPermissionRequest, 1);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setSound(pendingPermissionRequest, 2);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setSound(pendingPermissionRequest, 4);
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    pendingPermissionType = -1;
    pendingPermissionRequest = -1;
  }
  
  /**
   * Applies only to expandable lists. An EXPANDED status triggers expansion again, and a SAVED
   * status reloads the file if it is no older than 24 hours; any other status leaves the list as
   * it is.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      AdManager.reset();
      PlaylistStatus status = Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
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
    // Lets the activity record that the instance is being kept across a configuration change;
    // onPause sets this back to false.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  /**
   * The dialog's scroll offset is read live only while the info dialog is showing; otherwise the
   * key is not written and onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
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
    outState.putBoolean("StartProgressWhenActionReady", progressActive);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  
  /**
   * Binds the audio and cache services once per start and registers the three local receivers
   * unless they are already registered. updatePlaybackUi has no effect until the service
   * connection sets audioService.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    playerType = PodcastPreferences.getPlayerType(this);
    if ((!serviceBound) && (!bindRequested))
    {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
      // BIND_AUTO_CREATE also creates the service if needed.
      intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, filter);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    updatePlaybackUi();
  }
  
  /**
   * An expandable list is saved unless the manager is already saving. The services are unbound and
   * the receivers unregistered to mirror onStart. The cached title view and seek bar are cleared
   * so they are looked up again next time, and the refresh progress is stopped.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if ((playlistExpandable) && (!Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.isSaving(this))) {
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
      bindRequested = false;
    }
    if (cacheBound)
    {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }
    if (audioReceiver != null)
    {
      broadcastManager.unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null)
    {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    stopRefreshProgress();
  }
  
  /**
   * A swatch of -1 leaves the controls background unchanged; the text colour is always applied,
   * and -1 there makes applyToolbarColor derive one from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor)
  {
    if (swatchColor != -1)
    {
      toolbarColor = swatchColor;
      LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarColor(textColor);
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  /**
   * Registered in onStart for the ringtone service's result and error actions; receiving either
   * leaves the screen unchanged.
   */
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  /**
   * Handles the manager's replies. A loaded or expanded list replaces the activity's list with
   * repeat forced off and the stored shuffle mode, is synced with the service and redrawn, and the
   * refresh progress stops after expansion. A failed load triggers expansion, a save is ignored,
   * and an error stops the progress only for ERROR_EXPANDING.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean attachToService = true;
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // The decision is made against the list held before the replacement: the new list is
        // attached only if the service exists and either holds no list or holds one with the same
        // content.
        if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist)))) {
          attachToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylistWithService(playlist);
          refreshTrackList();
          // The loaded list is saved again right away so the manager's stored copy carries the
          // modes just applied.
          savePlaylist();
          if (attachToService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updatePlaybackUi();
          if ((audioService != null) && (isPlaybackForPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
            startBlinking();
          }
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        expandPlaylist();
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist)))) {
          attachToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1615201562_4dac7d1b23_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylistWithService(playlist);
          refreshTrackList();
          if (attachToService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        stopRefreshProgress();
        return;
      }
      if ((!"com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201562_4dac7d1b23.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          // valueOf throws if the status name is not a PlaylistStatus constant.
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status)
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
    public void onReceive(Context context, Intent intent) {}
  }
  
  /**
   * Ignores every broadcast unless the service is playing this playlist. State changes drive the
   * controls, blinking and title; position updates move the bar and time; text changes set the
   * title; errors show their message as the title. TRACK_CHANGED is accepted but changes nothing.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!isPlaybackForPlaylist()) {
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(state))
        {
        case Preparing: 
          if (audioService != null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          updateControls(true);
          stopBlinking();
          if (seekBar != null) {
            seekBar.setProgress(0);
          }
          setCurrentTimeText("0:00");
          break;
        case Stopped: 
          resetProgress();
          updateControls(false);
          stopBlinking();
          // When playback stops, the title is blanked unless it already shows the no_track string.
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            setTrackTitle("");
          }
          break;
        case Playing: 
          updatePlaybackUi();
          updateControls(true);
          stopBlinking();
          break;
        case Paused: 
          updateControls(false);
          startBlinking();
          break;
        default: 
          break;
        }
        // The rows are redrawn after every state change so each row's playback indicator follows
        // the service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
          return;
        }
        int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
        setCurrentTimeText(TimeFormatter.format(position));
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        if ((nowPlaying != null) && (nowPlaying.length() != 0))
        {
          // A new text arriving while the service is stopped is replaced by an empty title, unless
          // the title currently shows no_track; an empty text becomes no_track.
          if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = getString(R.string.no_track);
        }
        setTrackTitle(nowPlaying);
        return;
      }
      if ((!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }
  
  /**
   * Reconciles cache entries with the playlist and with playback on a background thread. activity
   * must be set before execute. For each cached row: a pinned entry loses its downloaded mark
   * unless caching is enabled and the file exists; a DOWNLOADED entry is confirmed or reset to
   * NONE; a QUEUED entry is downloaded when auto-download is on; a PLAYING or STREAMING entry that
   * is not the current track becomes STOPPED. The current track then gets STREAMING, PLAYING or
   * PAUSED. onPostExecute redraws the rows only if something changed.
   */
  final class CacheSyncTask
    extends AsyncTask
  {
    Shoutcastradio_1615201562_4dac7d1b23 activity;
    
    @Override
    protected final Object doInBackground(Object... params)
    {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if ((currentPlaylist != null) && (activity.audioCacheService != null))
      {
        boolean preload = CachePrefs.isCacheEnabled();
        boolean download = CachePrefs.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service plays another list, a placeholder item stands in for the current
          // item, and the later status step also requires samePlaylist.
          AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String path = item.path;
              boolean isCurrent = item.isSameAs(currentItem);
              if (activity.audioCacheService.contains(path))
              {
                CacheItem entry = activity.audioCacheService.getItem(path);
                if (entry.pinned)
                {
                  if (!((preload) && (activity.isCachedFilePresent(entry.path))))
                  {
                    activity.audioCacheService.setDownloaded(path, false);
                    changed = true;
                  }
                }
                else if (entry.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if ((preload) && (activity.isCachedFilePresent(entry.path))) {
                    activity.audioCacheService.setDownloaded(path, true);
                  } else {
                    activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = entry.state;
                if ((download) && (state == CacheItem.CacheState.QUEUED))
                {
                  if ((item.isDownloadable()) && (!item.type.isStream())) {
                    activity.audioCacheService.downloadIfMissing(item.path);
                  }
                }
                else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
                {
                  activity.audioCacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              if ((samePlaylist) && (isCurrent))
              {
                AudioCacheService cacheService;
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    cacheService = activity.audioCacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    cacheService = activity.audioCacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  // A current track that is neither playing nor paused keeps its cache status.
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  cacheService = activity.audioCacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                cacheService.setStatus(path, newState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service, only the pinned and downloaded reconciliation runs; no
          // playback status is written.
          int count = activity.playlist.size();
          changed = false;
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null)
            {
              String path = item.path;
              if (activity.audioCacheService.contains(path))
              {
                CacheItem entry = activity.audioCacheService.getItem(path);
                if (entry.pinned)
                {
                  if ((preload) && (activity.isCachedFilePresent(entry.path))) {
                    continue;
                  }
                  activity.audioCacheService.setDownloaded(path, false);
                }
                else
                {
                  if (entry.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((preload) && (activity.isCachedFilePresent(entry.path))) {
                    activity.audioCacheService.setDownloaded(path, true);
                  } else {
                    activity.audioCacheService.setStatus(path, CacheItem.CacheState.NONE);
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
        AudioCacheService cacheService = activity.audioCacheService;
      }
      return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object result)
    {
      // doInBackground always returns a Boolean, so the cast and the unboxing below cannot fail.
      Boolean changed = (Boolean)result;
      if ((!isCancelled()) && (changed) && (activity.recyclerView != null))
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /** The stream info resolver's accessor: the stream info goes to the dialog. */
  static void handleStreamInfo(Shoutcastradio_1615201562_4dac7d1b23 radio, AudioItem item, StreamInfo info)
  {
    // showTrackInfo posts its dialog work to the activity's handler, so this can be reached from a
    // task callback.
    radio.showTrackInfo(item, info);
  }

  /** The info helpers' steps (as inline in onPrepareDialog): the task is done. */
  void clearInfoTask()
  {
    infoTask = null;
  }

  /** The info helpers' steps: the new dialog starts at the top. */
  void resetTrackInfoScroll()
  {
    trackInfoScrollY = 0;
  }

  /** The info helpers' steps: no item is waiting for info. */
  void clearPendingItem()
  {
    pendingItem = null;
  }
}
