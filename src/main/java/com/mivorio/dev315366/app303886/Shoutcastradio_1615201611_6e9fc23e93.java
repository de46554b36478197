/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService, with
 * an AudioCacheService bound beside it for downloaded copies of tracks. onStart binds both
 * services and registers three local broadcast receivers, and onStop undoes all of it, so playback
 * state reaches the screen only between those two calls. The playlist is either built inline from
 * resource arrays or loaded and expanded by the playlist manager service, which replies with
 * broadcasts that swap the shared playlist field and hand it to the audio service. Track details
 * use two managed dialogs: id 3 shows progress while a background task fetches information, and
 * its callback removes 3 and shows id 2. Context menu entries encode the action as group id and
 * the list position as item id, and lead to playback, download, share or set-as-sound flows, the
 * last one passing through write-settings and storage permission steps.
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
 * Passes itself to PlaylistAdapter as the context, the track click listener and the context menu
 * listener, so row taps land in onTrackClicked and row menus in onCreateTrackContextMenu. The
 * fields audioService, cacheService and playlist are read by the receivers, the service
 * connections and CacheSyncTask, so each of them must stay null-checked wherever they are used.
 */
public class Shoutcastradio_1615201611_6e9fc23e93
    extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean cacheEnabled = true;
  /**
   * Static, so every instance of this activity asks the same resolver; isParentReachable queries
   * it with the "material" key.
   */
  private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
  /**
   * Set only by onToolbarSwatchReady when it gets a theme color other than -1, and used as the
   * background of the music controls bar.
   */
  private int swatchColor;
  /**
   * Last text handed to setTrackTitle, kept even when the title view is missing. It is saved under
   * "StatusText" and re-applied in onCreate, and the audio receiver compares it with the no_track
   * string to decide whether to blank the title.
   */
  private String statusText;
  /**
   * Assigned in onServiceConnected from the binder and set back to null only in onDestroy, so
   * after onStop unbinds it may still hold the last service.
   */
  private AudioService audioService;
  /**
   * Created and registered in onStart only while null, then unregistered and cleared in onStop;
   * the null test keeps a second onStart from registering a duplicate.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheServiceBound;
  /**
   * Filled in when the cache connection comes up; onServiceDisconnected clears only the bound
   * flag, so code that needs a live service tests this field for null.
   */
  private AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Cancelled and cleared in onStop so a background pass never outlives the visible activity.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Root view of the track info dialog (id 2), inflated in onCreateDialog. onPrepareDialog fills
   * its text sections and onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the info dialog's scroll view. showTrackInfo resets it to 0 for new
   * content, onSaveInstanceState records it while the dialog is up, and onPrepareDialog scrolls
   * back to it after layout.
   */
  int trackInfoScrollY;
  /**
   * The trackInfo* strings hold the text of the info dialog's sections; an empty or null value
   * hides that section. setTrackInfo always sets artist, album and year to "", so those sections
   * appear only when non-empty values come back from a saved bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched; non-null means a fetch is in progress. It is saved as a
   * Parcelable so onCreate can tell that a fetch was interrupted by recreation.
   */
  AudioItem trackInfoItem;
  /**
   * Background fetch started by onPrepareDialog(3); cancelled when the progress dialog is
   * cancelled or the activity is destroyed, and cleared by showTrackInfo once results arrive.
   */
  TrackInfoTask trackInfoTask;
  // Stream URI whose status page could not be read; it is not queried again.
  volatile String lastBadHtml;
  /**
   * True when the track resources describe a list that must be expanded, in which case the
   * playlist comes from the playlist manager service instead of being built inline. It also makes
   * onRestart reload and onStop save the list file.
   */
  private boolean playlistExpandable;
  /**
   * True only on a fresh launch that did not come from a notification; either updateAdapter or
   * onServiceConnected consumes it once and clears it, so later list reloads or rebinds never
   * start track 0 again.
   */
  private boolean startupAutoPlay;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh menu item whose action view is expanded while a playlist expansion runs; null until
   * the menu is created, or when the refresh item was removed.
   */
  private MenuItem refreshItem;
  /**
   * Records that progress was requested before the menu existed; onCreateOptionsMenu replays it,
   * and it survives recreation through the saved bundle.
   */
  private boolean progressStartPending;
  /**
   * Keeps the refresh item in the options menu; set when the playlist is expandable.
   */
  private boolean refreshActionNeeded;
  /**
   * True while the info dialog (id 2) is meant to be visible; its OK button and cancel listener
   * clear it, and onCreate uses it to load the playlist with a max age of 0.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private CacheStatusListener cacheStatusListener;
  /**
   * Views below are looked up lazily with findViewById and cached; onStop drops trackTitleView and
   * seekBar so they are found again after restart.
   */
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 means not resolved yet; onCreate fills it with the title resource from ResourceHelper, and
   * share actions use it for the station name when no track text is available.
   */
  int fallbackTextRes = -1;
  /**
   * pendingRequestType and pendingRequestItem carry a set-as-sound request across the permission
   * dialog, the system settings screen and the permission result. Both return to -1 after every
   * outcome, and the type uses request codes 1, 2 and 3, which map to sound types 1, 2 and 4.
   */
  private int pendingRequestType = -1;
  private int pendingRequestItem = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One Toast instance is created on first use and reused with new text for each message shown by
   * showToast.
   */
  private Toast statusToast = null;
  /**
   * These starting values stay in place until applyThemeColor replaces them from the theme or the
   * toolbar swatch.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  /**
   * serviceBound turns true in onServiceConnected; serviceBindPending turns true when bindService
   * is called and is reset only in onStop after unbinding, so onStart and playTrack do not issue a
   * second bind while one is under way.
   */
  private boolean serviceBound = false;
  private boolean serviceBindPending = false;
  /**
   * These flags gate both which entries onCreateTrackContextMenu adds and whether
   * onContextItemSelected acts on them.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  private boolean showShareItem = true;
  /**
   * State flag for the blinking time label; each blink tick applies it and then inverts it.
   */
  private boolean timeVisible = false;
  /**
   * Created on the thread that builds the activity, the main thread, and used to move dialog and
   * toast work from fetch callbacks onto it.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it is consumed
   * by updateAdapter or onServiceConnected, whichever first sees both a playlist and a service.
   */
  private int autoPlayIndex = -1;

  /**
   * Receives the audio service binding; on connect it reconciles the activity's playlist with the
   * service's, then decides once whether to auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // serviceRef.get() can yield null, which is why each use below tests audioService again.
      audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
      serviceBound = true;
      // Refreshes title, time and buttons right away instead of waiting for the next state
      // broadcast.
      updatePlaybackUi();
      // A service already paused on this list starts the blinking time label, as the Paused state
      // broadcast would.
      if (audioService != null && isPlayingThisPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        startBlinking();
      }
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          // When the service already holds a list matching ours, the activity adopts the service's
          // instance so both share one current index and status, and the adapter is pointed at it.
          if (playlist.isSameAs(servicePlaylist)) {
            playlist = servicePlaylist;
            // Player type 3 is the same value this class sends as the PLAYER_TYPE extra when
            // binding and playing.
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          // A service with no list or an empty one is given the activity's list, so the play and
          // skip buttons act on it.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        // A track index from the launch intent takes precedence over startup auto-play. Both flags
        // are cleared so a later rebind does not start playback again.
        // As in updateAdapter, auto-play starts only when the service is stopped, or paused on
        // another list.
        boolean canAutoPlay = audioService.isStopped()
            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
        // Example: launched with AutoPlayTrack = 2 while the service is stopped, playTrack(2)
        // runs; if the service is already playing this list, nothing starts, but both flags are
        // still cleared.
        if (autoPlayIndex >= 0) {
          if (canAutoPlay) {
            playTrack(autoPlayIndex);
          }
          autoPlayIndex = -1;
          startupAutoPlay = false;
          return;
        }
        if (startupAutoPlay) {
          if (canAutoPlay) {
            playTrack(0);
          }
          startupAutoPlay = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; audioService keeps its reference, and serviceBindPending stays
      // set until onStop.
      serviceBound = false;
    }
  };

  /**
   * Binds the audio cache service, which holds the per-track download state read by CacheSyncTask
   * and the context menu actions.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      cacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
      cacheServiceBound = true;
      // Selects the shared cache and then this activity's own cache file, in this order, before
      // any download request can use the service.
      cacheService.selectCache("audio_cache.dat");
      cacheService.setCacheFile("Shoutcastradio_1615201611_6e9fc23e93_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      // The status listener is dropped together with the binding.
      cacheStatusListener = null;
    }
  };

  // Blinks the elapsed time while playback is paused.
  private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      // timeCurrentView stays null until setTimeText or another lookup finds it, so a tick before
      // that does nothing.
      if (timeCurrentView != null) {
        if (timeVisible) {
          timeCurrentView.setVisibility(View.VISIBLE);
        } else {
          timeCurrentView.setVisibility(View.INVISIBLE);
        }
        // Flipping after each tick alternates VISIBLE and INVISIBLE on successive ticks.
        timeVisible = !timeVisible;
      }
    }
  });

  /**
   * Updates the seek bar and elapsed time from the service and posts itself again after 1000 ms
   * while the service reports playing, so the chain ends by itself when playback stops or pauses.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          // A position of -1 means the service has none; the time then reads 0:00 while -1 is
          // still passed to the seek bar.
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeText(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // It reposts itself on the seek bar when one exists, otherwise on the time label
            // below.
            seekBar.postDelayed(Shoutcastradio_1615201611_6e9fc23e93.this.progressUpdater, 1000L);
          }
          return;
        }
        // Without a seek bar only the time label is updated.
        int position = audioService.getPosition();
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if (audioService.isPlaying()) {
          timeCurrentView.postDelayed(Shoutcastradio_1615201611_6e9fc23e93.this.progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Builds share text for one item: the title with any non-empty artist, album and year in
   * parentheses, separated by ", ". Examples: title "Song", artist "A", year "1999" gives "Song
   * (A, 1999)"; album "B" alone gives "Song (B)"; year alone gives "Song (1999)". Remote items get
   * a space and their URI appended; an item without title falls back to its URI; a null item
   * yields "". The result always passes through the listening_to format string.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String text = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          } else if (!hasAlbum) {
            if (hasYear) {
              details = details + year;
            }
          } else {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          title = details + ")";
        }
        // Example: a remote item titled "Song" with URI u gives "Song u"; an empty title would
        // give just u, though an empty title never reaches this line.
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      } else {
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Second step of the set-as-sound flow, run once write-settings access is granted. It stores the
   * request, then either asks for storage permission (showing the rationale dialog first when
   * Android advises it) or applies the sound at once when permission is already held. The request
   * type doubles as the permission request code, so onRequestPermissionsResult can map it back.
   */
  private void applySoundWithPermission(int requestType, int position)
  {
    this.pendingRequestType = requestType;
    this.pendingRequestItem = position;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
              // -1 is DialogInterface.BUTTON_POSITIVE; the negative button lands in the default
              // branch and drops the pending request.
              case -1:
                // Uses the stored field as request code, which still equals requestType unless
                // another request replaced it while the dialog was open.
                ActivityCompat.requestPermissions(Shoutcastradio_1615201611_6e9fc23e93.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestType);
                return;
              default:
                Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestType = -1;
                Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestItem = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestType = -1;
            Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestItem = -1;
          }
        });
        return;
      }
      // No rationale is needed, so the system permission dialog opens directly and its answer
      // arrives in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestType);
      return;
    }
    // Request types 1, 2 and 3 become sound types 1, 2 and 4, the values getSoundTypeName and the
    // ringtone service expect.
    switch (requestType)
    {
      case 1:
        setItemAsSound(position, 1);
        break;
      case 2:
        setItemAsSound(position, 2);
        break;
      case 3:
        setItemAsSound(position, 4);
        break;
      default:
        break;
    }
    // Cleared on every path through here, including unknown types, so a later settings result
    // cannot replay this request.
    this.pendingRequestType = -1;
    this.pendingRequestItem = -1;
  }

  /**
   * Asks the playlist manager service to load the saved JSON list if it is not older than
   * maxAgeMillis. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
   * second makes the receiver expand the list from resources.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201611_6e9fc23e93_playlist.json");
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(localIntent);
  }

  /**
   * Called by the fetch callbacks with the gathered details. The task and item are cleared first,
   * marking the fetch as finished so onSaveInstanceState no longer records it; the dialog work is
   * posted to the main thread, where the progress dialog is removed, the fields are filled and the
   * info dialog is shown.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo streamInfo)
  {
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          setTrackInfo(item, streamInfo);
          // New content starts at the top rather than at the scroll offset of an earlier track.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewBadHtml(item.uri);
        }
      });
    }
  }

  /**
   * Applies a shuffle mode to the activity's list and to the service's list, which may be a
   * different instance, then stores the mode name under PLAYLIST_MODE so getPlaylistMode returns
   * it first. The toast appears only for a non-empty message; the options menu passes null.
   */
  private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (this.playlist != null) {
      this.playlist.shuffleMode = shuffleMode;
    }
    Playlist localPlaylist;
    if (this.audioService != null) {
      localPlaylist = this.audioService.getPlaylist();
    } else {
      localPlaylist = null;
    }
    if (localPlaylist != null) {
      localPlaylist.shuffleMode = shuffleMode;
    }
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", shuffleMode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Applies a repeat mode to the service and the activity's list and stores its name under
   * REPEAT_MODE. Playlists built or loaded in this class start with OFF regardless of that stored
   * value.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(repeatMode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = repeatMode;
    }
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", repeatMode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Fills the info dialog fields from an item and optional stream status. With real status, the
   * stream's song title goes under the item title after a blank line, e.g. "Station", blank line,
   * "Tune", and the status text lists online state, current and unique listeners, peak, maximum
   * and bitrate on separate lines. With null or the shared empty instance, only the item title
   * shows and the status section stays hidden.
   */
  private void setTrackInfo(AudioItem item, StreamInfo streamInfo)
  {
    String shoutcastText;
    // The empty StreamInfo is recognised by reference, so only the instance returned by
    // StreamInfo.empty() counts as no data.
    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
      String separator = System.getProperty("line.separator");
      this.trackInfoTitle = streamInfo.getSongTitle().length() > 0
          ? item.title + separator + separator + streamInfo.getSongTitle() : item.title;
      shoutcastText = new StringBuilder()
          .append(getString(streamInfo.serverStatus != 0
              ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners))).append(separator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.peakListeners))).append(separator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.maxListeners))).append(separator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.bitrate))).toString();
    } else {
      this.trackInfoTitle = item.title;
      shoutcastText = "";
    }
    this.trackInfoShoutcast = shoutcastText;
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument;
   * dismissing with back runs the cancel listener instead.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
  }

  /**
   * Shows the pause button only when playback is running on this activity's list; otherwise the
   * play button shows. When both buttons are found, exactly one of them is visible.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingThisPlaylist();
    if (this.playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.playButton != null) {
      if (showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.pauseButton != null) {
      if (showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * False when no cache service is bound or the name is null or empty; otherwise checks whether
   * the file exists at the path the cache service gives for that name.
   */
  private boolean isCachedFilePresent(String fileName)
  {
    return this.cacheService != null && fileName != null && fileName.length() > 0
        && new File(this.cacheService.getCacheFilePath(fileName)).exists();
  }

  /**
   * True for a non-null URI that differs from lastBadHtml; onPrepareDialog uses it to decide
   * between fetching stream status and showing the item without it.
   */
  private boolean isNewBadHtml(String uri)
  {
    return (uri != null) && (!uri.equals(this.lastBadHtml));
  }

  /**
   * First step of the set-as-sound flow on Android versions that require write-settings access.
   * After confirmation it opens the system screen for this package with request code 50;
   * onActivityResult checks the result and continues with the stored request, while declining or
   * cancelling drops it.
   */
  private void requestWriteSettingsPermission(int requestType, int position)
  {
    this.pendingRequestType = requestType;
    this.pendingRequestItem = position;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
          case -1:
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            // The package URI must name this app so the system opens its own write-settings page.
            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
            Shoutcastradio_1615201611_6e9fc23e93.this.startActivityForResult(intent, 50);
            return;
          default:
            Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestType = -1;
            Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestItem = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestType = -1;
        Shoutcastradio_1615201611_6e9fc23e93.this.pendingRequestItem = -1;
      }
    });
  }

  // Hands a freshly loaded playlist to the audio service, keeping the track that is currently playing.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // Callers assign the new list to playlist before calling, so the instance test below asks
    // whether the service already holds the new list; only an older instance with matching
    // contents goes through the index search.
    if (this.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.ensureInitialized();
        if (!servicePlaylist.isSameInstance(this.playlist)) {
          // The service is busy with a different list, so it keeps that list and is not handed
          // this one.
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // Example: the service list's index is 4, but a reload changed what sits at 4, so the
          // playing item no longer matches; the new list is searched for that item, then for its
          // URI, and the first hit becomes the current index.
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          // An index that was not found (-1) or is out of range leaves the new list's current
          // index as it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copying the playback state lets the adapter show the right status for the current row of
        // the new list.
        newPlaylist.status = this.audioService.getState();
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 3;
    }
  }

  /**
   * Null or empty messages are ignored.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.statusToast == null) {
        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.statusToast != null)
      {
        this.statusToast.setText(message);
        this.statusToast.show();
      }
    }
  }

  /**
   * A color of -1 means the text color of the toolbar theme is used, and if that theme attribute
   * does not resolve, primaryColor keeps its previous value. The accent color of the same theme,
   * falling back to the primary color, becomes secondaryColor. The primary color tints the play,
   * pause and stop icons and colors the title and time text.
   */
  private void applyThemeColor(int color)
  {
    if (color == -1)
    {
      int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
      if (themeResId != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
        this.primaryColor = color;
      }
    }
    else
    {
      this.primaryColor = color;
    }
    this.secondaryColor = this.primaryColor;
    int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
    if (themeResId != 0)
    {
      this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeResId), this.primaryColor);
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = (TextView)findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(this.primaryColor);
    }
    TextView timeView = (TextView)findViewById(R.id.time_current);
    if (timeView != null) {
      timeView.setTextColor(this.primaryColor);
    }
    ImageView stopView = (ImageView)findViewById(R.id.stop);
    if (stopView != null) {
      stopView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Checks, in order, mounted external storage, a playlist, a valid item, that the item is not a
   * live stream, and for ringtones a phone radio, showing a toast for the first that fails. Only
   * then does it start the ringtone service with the item, its folder and the sound type; the
   * outcome arrives as a RINGTONE_SET or ERROR broadcast.
   */
  private void setItemAsSound(int position, int soundType)
  {
    if (isExternalStorageMounted())
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem;
        if (this.playlist.isValidIndex(position)) {
          localAudioItem = this.playlist.getItem(position);
        } else {
          localAudioItem = null;
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.type.isStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
          }
          // Only the ringtone type (1) needs telephony; notification and alarm sounds are allowed
          // without a phone radio.
          if ((!hasCellularRadio()) && (soundType == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent localIntent = new Intent(this, SetRingtoneService.class);
          localIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", localAudioItem);
          localIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          localIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(localIntent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
  }

  private void setTimeText(String text)
  {
    if (this.timeCurrentView == null) {
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrentView != null) {
      this.timeCurrentView.setText(text);
    }
  }

  /**
   * Makes position the current track, gives the list to the service and sends a play intent
   * carrying the index through startService. recyclerView must already be set, as onCreate does,
   * because its adapter supplies the item. Nothing happens when the adapter has no item there or
   * no service is connected.
   */
  private void playTrack(int position)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(position);
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
    AudioItem localAudioItem = localPlaylistAdapter != null ? localPlaylistAdapter.getItem(position) : null;
    if (localAudioItem != null && this.audioService != null)
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoPlay(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
      startService(localIntent);
      // updatePlaybackUi sets the title only while this view is null, so dropping it makes the
      // next refresh show the new track's text.
      this.trackTitleView = null;
      if (!this.serviceBound) {
        this.serviceBindPending = true;
        // When not bound yet, binds with the same intent; onServiceConnected then refreshes the
        // UI.
        bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }

  /**
   * Remembers the text even if the title view cannot be found, so it can be saved and restored.
   */
  private void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }

  /**
   * Takes sound types 1, 2 and 4, not the request types 1 to 3, and throws
   * IllegalArgumentException for any other value.
   */
  private String getSoundTypeName(int soundType)
  {
    int i;
    switch (soundType)
    {
      case 1:
        i = R.string.ringtone;
        break;
      case 2:
        i = R.string.notification_sound;
        break;
      case 4:
        i = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
    }
    return getString(i);
  }

  private static String getAnalyticsEventName()
  {
    // Yields "radio_event".
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager service to build the full list from the four track resource arrays
   * and save it afterwards. The list's metadata is handed over first through setCurrentPlaylist:
   * key, AUTOMATIC source, shuffle from getPlaylistMode, repeat OFF and this class name as id. The
   * refresh progress stays visible until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING
   * status arrives.
   */
  private void expandPlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.class);
    Playlist.PlaylistBuilder localPlaylistBuilder = new Playlist.PlaylistBuilder(this);
    localPlaylistBuilder.key = "Shoutcastradio_1615201611_6e9fc23e93/radio_playlist_17";
    localPlaylistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
    localPlaylistBuilder.shuffle = getPlaylistMode();
    localPlaylistBuilder.repeat = Playlist.RepeatMode.OFF;
    localPlaylistBuilder.playlistId = getClass().getName();
    Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.setCurrentPlaylist(localPlaylistBuilder.build());
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201611_6e9fc23e93_track_files);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201611_6e9fc23e93_track_titles);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201611_6e9fc23e93_track_descriptions);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201611_6e9fc23e93_track_types);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201611_6e9fc23e93_playlist.json");
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    showRefreshProgress();
  }

  /**
   * Creates the adapter on first call and otherwise swaps its list, restores the saved scroll
   * position, then decides once about auto-play. While the service is not connected, both
   * auto-play flags survive and onServiceConnected makes the same decision once it binds.
   */
  private void updateAdapter()
  {
    if (this.recyclerView == null) {
      return;
    }
    if (this.recyclerView.getAdapter() == null) {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615201611_6e9fc23e93));
    } else {
      PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if (localPlaylistAdapter != null) {
        localPlaylistAdapter.setPlaylist(this.playlist);
      }
    }
    restoreListPosition();
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayIndex >= 0)
      {
        // Auto-play starts a track only when the service is idle, or paused on a different list.
        boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
        // Example: the service plays another station's list; it is active and not paused, so the
        // requested track is not started, but the index is cleared all the same.
        if (!this.audioService.isActive() || this.audioService.isPaused() && !sameList) {
          playTrack(this.autoPlayIndex);
        }
        this.autoPlayIndex = -1;
      }
      else
      {
        // With neither an index nor startup auto-play pending, nothing is played and no flag
        // changes.
        if (!this.startupAutoPlay) {
          return;
        }
        boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
        if (!this.audioService.isActive() || this.audioService.isPaused() && !sameList) {
          playTrack(0);
        }
      }
      // Cleared whether or not a track started, so only the first list delivery with a connected
      // service can auto-play.
      this.startupAutoPlay = false;
    }
  }

  /**
   * Shuffle and repeat choices live in this named preference file rather than the activity's own
   * preferences used for the scroll position.
   */
  private SharedPreferences getAudioPreferences()
  {
    return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Picks the shuffle mode in this order: the stored PLAYLIST_MODE name, the activity's list, the
   * service, then SEQUENTIAL. Stored names come from setPlaylistMode via name(), so valueOf gets a
   * name it knows; any other stored text would make valueOf throw IllegalArgumentException.
   */
  private Playlist.ShuffleMode getPlaylistMode()
  {
    Playlist.ShuffleMode localShuffleMode = null;
    SharedPreferences localSharedPreferences = getAudioPreferences();
    String savedMode = localSharedPreferences != null ? localSharedPreferences.getString("PLAYLIST_MODE", null) : null;
    if (savedMode != null) {
      localShuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
    }
    if (localShuffleMode == null) {
      if (this.playlist != null) {
        localShuffleMode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        localShuffleMode = this.audioService.getShuffleMode();
      } else {
        localShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return localShuffleMode;
  }

  /**
   * Scrolls to the "listIndex" row saved by saveListPosition, or to row 0 when nothing was saved.
   */
  private void restoreListPosition()
  {
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      int i = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(i);
      }
    }
  }

  /**
   * Stores the first fully visible row, or 0 when none is fully visible (the layout manager
   * returns -1, e.g. for an empty list), together with the list's player state name and current
   * track index.
   */
  private void saveListPosition()
  {
    if (this.layoutManager != null)
    {
      int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (i == -1) {
        i = 0;
      }
      SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (localEditor != null)
        {
          localEditor.putInt("listIndex", i);
          if (this.playlist != null)
          {
            localEditor.putString("playerState", this.playlist.status.name());
            localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          localEditor.commit();
        }
      }
    }
  }

  /**
   * Leaves the label visible so a stop that lands in the hidden phase of a blink does not leave
   * the time invisible.
   */
  private void stopBlinking()
  {
    if (this.blinkTask != null && this.timeCurrentView != null) {
      this.blinkTask.stop();
      this.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True when the service's list matches this activity's list by isSameAs, whether or not playback
   * is running; receivers and button handlers use it to ignore a service busy with another list.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }

  /**
   * Settings.System.canWrite exists only from Android M, so earlier versions are treated as
   * allowed.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  /**
   * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE reports none.
   */
  private boolean hasCellularRadio()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * "mounted" is the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view when the menu exists; otherwise records the request.
   */
  private void showRefreshProgress()
  {
    boolean bool;
    if (this.refreshItem != null) {
      MenuItemCompat.expandActionView(this.refreshItem);
      bool = false;
    } else {
      // The menu is not ready yet; start the progress once it is created.
      bool = true;
    }
    this.progressStartPending = bool;
  }

  private void hideRefreshProgress()
  {
    if (this.refreshItem != null) {
      MenuItemCompat.collapseActionView(this.refreshItem);
    }
    this.progressStartPending = false;
  }

  private void startBlinking()
  {
    if (this.blinkTask != null) {
      this.blinkTask.start();
    }
  }

  /**
   * Refreshes title, elapsed time and buttons, but only when the service's list is this activity's
   * list. Removing queued updater runs before posting keeps a single once-per-second update chain
   * however often this is called.
   */
  private void updatePlaybackUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.isActive())
      {
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int i = this.audioService.getPosition();
        setTimeText(i != -1 ? TimeFormatter.format(i) : "0:00");
        if (this.audioService.isPlaying() && this.timeCurrentView != null) {
          this.timeCurrentView.removeCallbacks(this.progressUpdater);
          this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Hands the current list to the playlist manager through setCurrentPlaylist, the same channel
   * expandPlaylist uses, then asks it to write the JSON file.
   */
  private void savePlaylistToFile()
  {
    Intent localIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201611_6e9fc23e93_playlist.json");
    Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  /**
   * Negative positions, such as -1 from a row with no adapter position, are ignored.
   */
  @Override
  public final void onTrackClicked(int position)
  {
    if (position < 0) {
      return;
    }
    playTrack(position);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Adds menu entries with the action as group id and the list position as item id, which
   * onContextItemSelected decodes: 6 track info, 1 ringtone (only with a phone radio), 2
   * notification sound, 3 alarm sound, 4 share. Each set-as-sound and share entry appears only
   * when its enabled flag is set.
   */
  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem localAudioItem = this.playlist.getItem(position);
      if (localAudioItem != null)
      {
        menu.setHeaderTitle(localAudioItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.ringtoneEnabled && hasCellularRadio()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationSoundEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmSoundEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1615201611_6e9fc23e93_activity_title);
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
   * Parent activity class names come from the activity_000_classes string array.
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
   * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. Access
   * is checked again with canWriteSettings instead of relying on resultCode; when granted, a
   * stored request continues to the storage permission step, otherwise it is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings()) {
        if ((this.pendingRequestType != -1) && (this.pendingRequestItem != -1)) {
          applySoundWithPermission(this.pendingRequestType, this.pendingRequestItem);
        }
      } else {
        this.pendingRequestType = -1;
        this.pendingRequestItem = -1;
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
   * Dispatches the control bar buttons. Play, pause and stop go to the service as intents; with no
   * connected service, play, pause and stop do nothing.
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
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 3;
        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        // The current index may be -1 when the list has no current track; without a list, index 0
        // is sent.
        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
        startService(playIntent);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (id == R.id.prev)
    {
      // When the service plays this list, it moves to the previous track itself; otherwise only
      // the activity's list cursor moves and the adapter redraws, without starting playback.
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Toggles from the stored mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes
      // SEQUENTIAL.
      if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
      {
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        return;
      }
      setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat)
    {
      // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; a missing list or null mode counts as OFF.
      Playlist.RepeatMode localRepeatMode = (this.playlist != null) && (this.playlist.repeatMode != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (localRepeatMode)
      {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }

  /**
   * Decodes entries from onCreateTrackContextMenu and the other action groups handled below: the
   * item id is the list position and the group id the action. Items with id -1 and unknown groups
   * go to the superclass; every handled group returns true.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int position = menuItem.getItemId();
    if (position == -1) {
      return super.onContextItemSelected(menuItem);
    }
    int groupId = menuItem.getGroupId();
    if (groupId == 6)
    {
      if (this.playlist != null)
      {
        AudioItem track = this.playlist.getItem(position);
        if (track != null)
        {
          this.trackInfoItem = track;
          // showDialog(3) runs onPrepareDialog(3), which starts the fetch for trackInfoItem.
          showDialog(3);
        }
      }
      return true;
    }
    switch (groupId)
    {
      case 1:
        if (this.ringtoneEnabled) {
          // Setting a sound needs write-settings access first and storage permission second; the
          // second step starts here directly when the first is already granted.
          if (canWriteSettings()) {
            applySoundWithPermission(1, position);
          } else {
            requestWriteSettingsPermission(1, position);
          }
        }
        break;
      case 2:
        if (this.notificationSoundEnabled) {
          if (canWriteSettings()) {
            applySoundWithPermission(2, position);
          } else {
            requestWriteSettingsPermission(2, position);
          }
        }
        break;
      case 3:
        if (this.alarmSoundEnabled) {
          if (canWriteSettings()) {
            applySoundWithPermission(3, position);
          } else {
            requestWriteSettingsPermission(3, position);
          }
        }
        break;
      case 4:
        if (this.shareEnabled)
        {
          Intent localIntent = null;
          if (this.playlist != null)
          {
            AudioItem track = this.playlist.getItem(position);
            if (track != null)
            {
              String shareText = buildNowPlayingText(track);
              // Falls back to the station name when the built text is empty.
              if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, ResourceHelper.getStationName(this, this.fallbackTextRes));
              }
              localIntent = new Intent("android.intent.action.SEND");
              localIntent.setType("text/plain");
              localIntent.putExtra("android.intent.extra.TEXT", shareText);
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
          if (localIntent != null) {
            startActivity(localIntent);
          }
        }
        break;
      // Download, then play: a PendingIntent that plays this track from this list is handed to the
      // cache service, which can fire it once the download is done. Only downloadable non-stream
      // tracks qualify. Each PendingIntent gets its own request code from RequestCodes.next(),
      // since intents with equal request codes and matching intents would resolve to the same
      // PendingIntent.
      case 11:
        if (this.playlist != null)
        {
          AudioItem track = this.playlist.getItem(position);
          if ((track != null) && (track.isDownloadable()) && (!track.type.isStream()))
          {
            int playRequestCode = RequestCodes.next();
            Playlist localPlaylist = this.playlist;
            String title = track.title;
            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            if (localPlaylist != null) {
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", localPlaylist.playlistId);
            }
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.getPrefsName());
            if ((title != null) && (!title.isEmpty())) {
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
            }
            // A second PendingIntent that reloads the saved playlist file travels inside the play
            // intent.
            Intent loadIntent = Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1615201611_6e9fc23e93_playlist.json");
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent localPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
            if (localPendingIntent != null)
            {
              if (this.cacheService != null) {
                this.cacheService.download(track.uri, false, true, localPendingIntent);
              } else {
                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", localPendingIntent);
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
      // Download only: the bound service downloads if the file is missing; otherwise a DOWNLOAD
      // intent with AUTOPLAY false is sent.
      case 12:
        if (this.playlist != null)
        {
          AudioItem track = this.playlist.getItem(position);
          if ((track != null) && (track.isDownloadable()) && (!track.type.isStream()))
          {
            if (this.cacheService == null)
            {
              Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
              downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
            else
            {
              this.cacheService.downloadIfMissing(track.uri);
            }
          }
        }
        break;
      // Cancelling needs a bound cache service; otherwise nothing happens.
      case 13:
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem track = this.playlist.getItem(position);
          if (track != null) {
            this.cacheService.cancelDownload(track.uri);
          }
        }
        break;
      case 14:
      case 15:
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      // Pause acts only on the row that is the current track of the list the service holds; any
      // other row is ignored.
      case 16:
        if ((this.audioService != null) && (this.playlist != null)
            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null)
            && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      // Resets a track's downloaded size to 0. If the row is the track being played from this
      // list, the service is stopped first. The adapter redraws only when something changed, which
      // needs the cache service or the current-track case.
      case 18:
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed = false;
          if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
          {
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            this.audioService.stop();
            if (this.cacheService != null) {
              this.cacheService.setDownloadedSize(this.playlist.getUri(position), 0);
            }
            changed = true;
          }
          else if (this.cacheService != null)
          {
            this.cacheService.setDownloadedSize(this.playlist.getUri(position), 0);
            changed = true;
          }
          if (changed)
          {
            RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
            if (localAdapter != null) {
              localAdapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached download through the bound service, or with a DELETE intent when none
      // is bound.
      case 19:
        if (this.playlist != null)
        {
          AudioItem track = this.playlist.getItem(position);
          if (track != null)
          {
            if (this.cacheService == null)
            {
              Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
              startService(deleteIntent);
            }
            else
            {
              this.cacheService.deleteDownload(track.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(menuItem);
    }
    return true;
  }

  /**
   * Sets up the controls and list, restores saved state, works out the auto-play flags and then
   * obtains the playlist, either by starting a manager load or by building it inline. The services
   * are not bound here; that happens in onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setTitle(R.string.Shoutcastradio_1615201611_6e9fc23e93_activity_title);
    ViewStub localViewStub = (ViewStub) findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      localViewStub.setInflatedId(-1);
      if (localViewStub.inflate() == null) {
        localViewStub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    // The recycler view is required; later code such as playTrack and the receivers uses it
    // without a null test.
    this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.fallbackTextRes == -1) {
      this.fallbackTextRes = ResourceHelper.getTitleResId(this);
    }
    boolean trackInfoPending;
    if (savedInstanceState != null)
    {
      // A fetch counts as pending if the info dialog was showing or a fetch was in progress when
      // state was saved.
      trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = trackInfoPending;
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (this.trackInfoItem != null) {
        trackInfoPending = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoPending = false;
    }
    Intent localIntent = getIntent();
    boolean fromNotification;
    if (localIntent != null)
    {
      this.autoPlayIndex = localIntent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = localIntent.getBooleanExtra("fromNotification", false);
    }
    else
    {
      fromNotification = false;
    }
    // A restored instance or a launch from the notification does not auto-play track 0.
    this.startupAutoPlay = savedInstanceState == null && !fromNotification;
    // A load already running in the manager service, e.g. after recreation, is awaited through its
    // broadcast instead of starting a new one.
    if (!Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615201611_6e9fc23e93_track_types, R.array.Shoutcastradio_1615201611_6e9fc23e93_track_files);
      if (this.playlistExpandable)
      {
        this.refreshActionNeeded = true;
        // 86,400,000 ms is 24 hours; a max age of 0 is passed instead when the info dialog is
        // showing or a fetch was pending.
        loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      }
      else
      {
        // A list that needs no expansion is built right here from the four resource arrays and
        // shown at once.
        Playlist.PlaylistBuilder localPlaylistBuilder = new Playlist.PlaylistBuilder(this);
        localPlaylistBuilder.key = "Shoutcastradio_1615201611_6e9fc23e93/radio_playlist_17";
        Playlist.PlaylistBuilder localBuilder = localPlaylistBuilder.withResources(this,
            R.array.Shoutcastradio_1615201611_6e9fc23e93_track_files,
            R.array.Shoutcastradio_1615201611_6e9fc23e93_track_titles,
            R.array.Shoutcastradio_1615201611_6e9fc23e93_track_descriptions,
            R.array.Shoutcastradio_1615201611_6e9fc23e93_track_types);
        localBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        localBuilder.shuffle = getPlaylistMode();
        localBuilder.repeat = Playlist.RepeatMode.OFF;
        localBuilder.playlistId = getClass().getName();
        this.playlist = localBuilder.build();
        updateAdapter();
      }
    }
    else
    {
      if (savedInstanceState == null) {
        // On a fresh start during a running load, both flags are derived from the resources; after
        // recreation they came from the bundle.
        this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615201611_6e9fc23e93_track_types, R.array.Shoutcastradio_1615201611_6e9fc23e93_track_files);
      }
      if (Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display localDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null) {
      this.lastRotation = localDisplay.getRotation();
    }
    // -1 makes applyThemeColor take the color from the toolbar theme.
    applyThemeColor(-1);
  }

  /**
   * Creates the two managed dialogs. Id 2 is the info dialog, whose view is kept for
   * onPrepareDialog; id 3 is an indeterminate progress dialog whose cancel stops the fetch and
   * removes the dialog, so the next showDialog(3) builds a new one and starts a new fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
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
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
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
   * Keeps the share item always visible as an action with its icon, or removes it; keeps the
   * refresh item only when needed and replays a progress request made before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.showShareItem)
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
    if (this.refreshActionNeeded)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.progressStartPending) {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels any running fetch and drops the service reference; the blink timer is stopped after
   * the superclass call.
   */
  @Override
  public void onDestroy()
  {
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    super.onDestroy();
    if (blinkTask != null) blinkTask.stop();
  }

  /**
   * Items that return true stop here; for the rest, including the shuffle choices, the superclass
   * is asked too.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean bool;
    switch (menuItem.getItemId())
    {
      case R.id.goto_current_track:
        // Always answers with the no_current_track toast.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        bool = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding so updateAdapter can restore it when the
        // expanded list arrives.
        saveListPosition();
        expandPlaylist();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        bool = true;
        break;
      case R.id.repeat_mode_all:
        if (this.playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          bool = true;
          break;
        }
        bool = false;
        break;
      case R.id.repeat_mode_off:
        if (this.playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          bool = true;
          break;
        }
        bool = false;
        break;
      case R.id.repeat_mode_single:
        if (this.playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          bool = true;
          break;
        }
        bool = false;
        break;
      case R.id.share:
        // Share text comes from the service when it is active, else from the list's current item,
        // else from the station name; the no_track text is not shared as a title.
        String nowPlayingText = "";
        if ((this.audioService != null) && (this.audioService.isActive()))
        {
          String title = this.audioService.getNowPlayingText();
          if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
            nowPlayingText = getString(R.string.listening_to, title);
          }
          AudioItem localAudioItem = this.audioService.getCurrentItem();
          if ((localAudioItem != null) && (localAudioItem.isRemote()))
          {
            if (nowPlayingText.length() > 0) {
              nowPlayingText = nowPlayingText + " ";
            }
            nowPlayingText = nowPlayingText + localAudioItem.uri;
          }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
          nowPlayingText = buildNowPlayingText(this.playlist.getCurrentItem());
        }
        String shareText = nowPlayingText.length() == 0
            ? getString(R.string.listening_to, ResourceHelper.getStationName(this, this.fallbackTextRes)) : nowPlayingText;
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(localIntent);
        bool = true;
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        bool = false;
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        bool = false;
        break;
      case R.id.stop:
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        bool = true;
        break;
      default:
        bool = false;
        break;
    }
    return bool || super.onOptionsItemSelected(menuItem);
  }

  /**
   * Saves the scroll position each time the activity leaves the foreground.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    saveListPosition();
    this.retainingInstance = false;
  }

  /**
   * Runs on every showDialog. For id 2 it shows or hides the title, artist, album, year, status
   * and description sections by whether their text is empty; for id 3 it starts the fetch for
   * trackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          // A missing title shows the track_has_no_title text.
          titleView.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        }

        View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
        View lineView = this.trackInfoView.findViewById(R.id.artist_line);
        TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        headingView = this.trackInfoView.findViewById(R.id.album_heading);
        lineView = this.trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        headingView = this.trackInfoView.findViewById(R.id.year_heading);
        lineView = this.trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }

        headingView = this.trackInfoView.findViewById(R.id.description_heading);
        lineView = this.trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            final ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // The scroll is posted so it runs after the dialog has laid out its content.
            if (localScrollView != null)
              localScrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  localScrollView.scrollTo(0, Shoutcastradio_1615201611_6e9fc23e93.this.trackInfoScrollY);
                }
              });
            return;
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
        return;
      }
    }
    else if (id == 3)
    {
      // Picks how details are fetched: stream status for live streams, asset metadata for bundled
      // files, remote metadata otherwise. Each callback ends in showTrackInfo, which closes the
      // progress dialog.
      final AudioItem item = this.trackInfoItem;
      if (item != null)
      {
        if (item.type.isStream())
        {
          // A stream whose URI equals lastBadHtml is shown at once without status instead of being
          // queried.
          if (isNewBadHtml(item.uri))
          {
            this.trackInfoItem = item;
            StreamInfoTask2 streamInfoTask = new StreamInfoTask2(
              new StreamInfoCallback()
              {
                @Override
                public final void onStreamInfoAvailable(AudioItem streamItem, String html, StreamInfo streamInfo)
                {
                  // The callback stores the html argument in lastBadHtml before showing the
                  // result.
                  lastBadHtml = html;
                  showTrackInfo(item, streamInfo);
                }
              });
            this.trackInfoTask = streamInfoTask;
            streamInfoTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, StreamInfo.empty());
          return;
        }
        this.trackInfoItem = item;
        StreamInfoCallback streamInfoCallback = new StreamInfoCallback()
        {
          @Override
          public final void onStreamInfoAvailable(AudioItem streamItem, String html, StreamInfo streamInfo)
          {
            showTrackInfo(item, streamInfo);
          }
        };
        if (item.isAsset())
        {
          AssetInfoTask assetTask = new AssetInfoTask(streamInfoCallback);
          this.trackInfoTask = assetTask;
          try
          {
            String uri = item.uri;
            String folder = this.playlist.folder;
            // Example: folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or empty folder
            // gives "a.mp3".
            String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException ex)
          {
            // When the asset cannot be opened, the fetch state is cleared and the progress dialog
            // removed on the main thread, followed by an error toast.
            ex.printStackTrace();
            this.trackInfoTask = null;
            this.trackInfoItem = null;
            if (this.handler != null)
            {
              this.handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  Toast.makeText(Shoutcastradio_1615201611_6e9fc23e93.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
              });
            }
            return;
          }
        }
        TrackInfoTask localStreamInfoTask = new RemoteInfoTask(streamInfoCallback);
        this.trackInfoTask = localStreamInfoTask;
        localStreamInfoTask.execute(new String[] { item.uri });
        return;
      }
      // No item to fetch, e.g. after the item was cleared: the progress dialog is removed and an
      // error shown.
      if (this.handler != null)
      {
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
            Toast.makeText(Shoutcastradio_1615201611_6e9fc23e93.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
   * Request codes are the set-as-sound request types 1 to 3, mapped to sound types 1, 2 and 4; a
   * denied request or empty result does nothing. Pending state is cleared on every path, including
   * codes passed to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 1:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setItemAsSound(this.pendingRequestItem, 1);
        }
        break;
      case 2:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setItemAsSound(this.pendingRequestItem, 2);
        }
        break;
      case 3:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          setItemAsSound(this.pendingRequestItem, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    this.pendingRequestType = -1;
    this.pendingRequestItem = -1;
  }

  /**
   * For expandable lists, the manager's saved status decides what happens on return: EXPANDED
   * expands again from resources, SAVED reloads the file with a 24-hour max age, any other status
   * does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      AdManager.reset();
      PlaylistStatus localPlaylistStatus = Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.readStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
        return;
      }
      if (localPlaylistStatus == PlaylistStatus.SAVED) {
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
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Saves what onCreate reads back: fetch state, dialog flag and texts, menu progress flags,
   * expandability and the status text. The dialog's scroll offset is saved only while the dialog
   * is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (this.trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    }
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressStartPending);
    outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio and cache services together, only when neither bound nor pending, then
   * registers each receiver that is not registered yet and refreshes the playback controls.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    if ((!this.serviceBound) && (!this.serviceBindPending))
    {
      this.serviceBindPending = true;
      Intent localIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      // The bind intent uses the START action with player type 3; BIND_AUTO_CREATE creates the
      // service if it is not running.
      bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new AudioServiceReceiver();
      if (this.audioServiceReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
      }
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
      }
    }
    updatePlaybackUi();
  }

  /**
   * Reverses onStart: saves an expandable list unless the manager is busy saving or expanding,
   * cancels the cache sync, unbinds both services, unregisters all receivers, drops cached views
   * and hides refresh progress.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylistToFile();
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
      this.serviceBindPending = false;
    }
    if (this.cacheServiceBound)
    {
      unbindService(this.cacheConnection);
      this.cacheServiceBound = false;
    }
    if (this.audioServiceReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
  }

  /**
   * A theme color of -1 leaves the controls background as it is; the text color, -1 included,
   * always goes to applyThemeColor.
   */
  @Override
  protected void onToolbarSwatchReady(int themeColor, int textColor)
  {
    if (themeColor != -1)
    {
      this.swatchColor = themeColor;
      LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
      if (localLinearLayout != null) {
        localLinearLayout.setBackgroundColor(this.swatchColor);
      }
    }
    applyThemeColor(textColor);
  }

  @Override
  protected void onUserLeaveHint() {}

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
      if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Applies playlist manager results. LOADED and EXPANDED replace the activity's list, reset
   * repeat to OFF, reapply the stored shuffle mode, sync it with the service and redraw it.
   * NOT_LOADED falls back to expanding from resources, an ERROR with status ERROR_EXPANDING hides
   * refresh progress, and SAVED needs no action.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        boolean attachToService = true;
        // Decided before the list is replaced: the service keeps the new list only if it has no
        // list or holds one matching the old list. Example: a service playing another station
        // keeps that station.
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
          attachToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loaded = Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.getCurrentPlaylist();
        if (loaded != null)
        {
          playlist = loaded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          updateAdapter();
          // A loaded list is written back at once; an expanded list is not, since the expand
          // request already asked the manager to save it.
          savePlaylistToFile();
          if (attachToService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updatePlaybackUi();
          if (audioService != null && isPlayingThisPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        expandPlaylist();
        return;
      }
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        boolean attachToService = true;
        if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
          attachToService = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist expanded = Shoutcastradio_1615201611_6e9fc23e93_PlaylistManager.getCurrentPlaylist();
        if (expanded != null)
        {
          playlist = expanded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          updateAdapter();
          if (attachToService)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        hideRefreshProgress();
        return;
      }
      if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.mivorio.dev315366.app303886.Shoutcastradio_1615201611_6e9fc23e93.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          switch (PlaylistStatus.valueOf(status))
          {
            case ERROR_EXPANDING:
              hideRefreshProgress();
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
    public void onReceive(Context context, Intent intent) {}
  }

  /**
   * Updates the controls from audio service broadcasts, ignoring all of them while the service
   * holds another list.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        // The STATE extra must be a PlaybackState name; Enum.valueOf throws for null or unknown
        // text.
        switch (AudioService.PlaybackState.valueOf(state))
        {
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            // Preparing shows the pause button, stops blinking and resets the progress to 0:00.
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            // On stop, the title is blanked unless it already reads no_track.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            updatePlaybackUi();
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
        // Every state change redraws the rows so the current-track status stays in step.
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
          setTimeText(TimeFormatter.format(position));
          return;
        }
        int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
        setTimeText(TimeFormatter.format(position));
        return;
      }
      if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track string. Non-empty text is blanked when the service is
        // stopped and a real title was showing, so a stopped player does not show a track name.
        if (text != null && text.length() != 0)
        {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
              && statusText != null && !statusText.equals(getString(R.string.no_track))) {
            text = "";
          }
        }
        else
        {
          text = getString(R.string.no_track);
        }
        setTrackTitle(text);
        return;
      }
      if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
      {
        String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  // Brings the cache state of every track in line with the files on disk and the player state.
  final class CacheSyncTask extends AsyncTask
  {
    /**
     * The task reads all state through this reference, so it must be assigned before execute.
     */
    Shoutcastradio_1615201611_6e9fc23e93 activity;

    /**
     * Walks the list, stopping early when cancelled, and corrects each track's cache entry: a
     * downloaded flag whose file is gone or whose caching is off is cleared; DOWNLOADED state
     * without the flag becomes the flag when the file exists, otherwise NONE. With a service,
     * queued tracks start downloading when auto-download is on, stale PLAYING or STREAMING marks
     * become STOPPED, and the current track gets STREAMING, PLAYING or PAUSED. It returns whether
     * anything changed.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
      Playlist list = activity.playlist;
      boolean changed = false;
      if (list != null && activity.cacheService != null)
      {
        boolean cacheAllowed = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          boolean playingThisList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service plays another list, tracks are compared against an empty item, and
          // the current-track step below is skipped because playingThisList is false.
          AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem track = activity.playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              boolean isCurrent = track.matches(currentItem);
              if (activity.cacheService.contains(uri))
              {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                if (cacheItem.downloaded)
                {
                  if (!(cacheAllowed && activity.isCachedFilePresent(cacheItem.fileName)))
                  {
                    activity.cacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                }
                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if (cacheAllowed && activity.isCachedFilePresent(cacheItem.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                {
                  if (track.isDownloadable() && !track.type.isStream()) {
                    activity.cacheService.downloadIfMissing(track.uri);
                  }
                }
                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisList || !isCurrent))
                {
                  activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track gets STREAMING or PLAYING while playing and PAUSED while paused;
              // in any other state its entry is left as it is.
              if (playingThisList && isCurrent)
              {
                AudioCacheService service;
                CacheItem.CacheState newState;
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    service = activity.cacheService;
                    newState = CacheItem.CacheState.STREAMING;
                  }
                  else
                  {
                    service = activity.cacheService;
                    newState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  service = activity.cacheService;
                  newState = CacheItem.CacheState.PAUSED;
                }
                service.setState(uri, newState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without an audio service only the download flags are reconciled with the files on
          // disk.
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; index < count && !isCancelled(); index++)
          {
            AudioItem track = activity.playlist.getItem(index);
            if (track != null)
            {
              String uri = track.uri;
              if (activity.cacheService.contains(uri))
              {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                if (cacheItem.downloaded)
                {
                  if (cacheAllowed && activity.isCachedFilePresent(cacheItem.fileName)) {
                    continue;
                  }
                  activity.cacheService.setDownloaded(uri, false);
                }
                else
                {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (cacheAllowed && activity.isCachedFilePresent(cacheItem.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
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
        AudioCacheService service = activity.cacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {}

    /**
     * Redraws the list only when the pass changed something and was not cancelled.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && activity.recyclerView != null)
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
