/*
 * Drives a radio screen that lists a station playlist in a RecyclerView and sends play, pause,
 * stop and skip requests to a bound audio service, while a second bound service tracks downloaded
 * copies of tracks. The playlist is either built from resource arrays or loaded and expanded by
 * the playlist manager service, which replies by broadcast to PlaylistManagerReceiver; that
 * receiver swaps in the new list and passes it to the audio service. AudioServiceReceiver turns
 * the audio service's broadcasts into title, time, seek bar and button updates. onStart binds the
 * services and registers the receivers, and onStop releases them. Track info goes through progress
 * dialog 3, a background task, then dialog 2.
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
 * Serves as click listener for the control buttons and as item-click and context-menu listener for
 * the list adapter, so taps on rows and buttons all come back to this activity.
 */
public class Shoutcastradio_1615204371_3d351005b9 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  private static boolean firstRun = true;
  /**
   * Static, so every instance of the activity shares it; isParentReachable passes it this activity
   * and the fixed style name it checks.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  /**
   * Set only when onToolbarSwatchReady receives a swatch other than -1, and then used as the
   * background of the music controls bar.
   */
  private int swatchColor;
  /**
   * Last text passed to setTrackTitle; saved under "StatusText" so a recreated activity can show
   * the same title before the service reports again.
   */
  private String statusText;
  /**
   * Taken from the binder in audioConnection and cleared in onDestroy, so most callers check it
   * for null before use.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * Set true only after the cache service connects; onStop unbinds only when it is true.
   */
  private boolean cacheServiceBound;
  private AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated by onCreateDialog(2); onPrepareDialog fills its child views and onSaveInstanceState
   * reads its scroll view's offset.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog's scroll view; reset to 0 for every newly fetched track and
   * restored from saved state after recreation.
   */
  int trackInfoScrollY;
  /**
   * These six texts feed dialog 2; fillTrackInfo or the track listener sets them, and
   * onPrepareDialog hides the heading, rule and text for any that is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Track whose info is being fetched; set when the context menu asks for info and cleared when a
   * result, failure or cancel arrives, and saved as "GettingTrackInfo" so recreation knows a fetch
   * was open.
   */
  AudioItem pendingTrackItem;
  /**
   * Running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Volatile since it may be read from other threads; when it equals a stream track's uri,
   * onPrepareDialog skips the network fetch and shows the dialog with empty stream info.
   */
  volatile String lastErrorHtml;
  /**
   * True when the resource arrays describe a playlist that the playlist manager must expand; it
   * turns on loading, saving and the refresh action.
   */
  private boolean playlistExpandable;
  /**
   * True only for a fresh launch that did not come from a notification; whichever of service
   * connection and playlist arrival comes second consumes it once.
   */
  private boolean autoPlayOnStart;
  /**
   * Set when the activity hands off a non-configuration instance and cleared again in onPause.
   */
  private boolean configChanging;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Null until onCreateOptionsMenu keeps the refresh item; while null, showRefreshSpinner only
   * records progressPending.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner request made before the menu existed; onCreateOptionsMenu expands the
   * spinner when it sees this flag.
   */
  private boolean progressPending;
  /**
   * Keeps the refresh item in the options menu; saved and restored with instance state.
   */
  private boolean needRefreshAction;
  /**
   * True while dialog 2 is meant to be on screen; its OK button and cancel clear it, and onCreate
   * uses it to pass a zero max age when loading.
   */
  boolean showingTrackInfo;
  /**
   * Activity's copy of the playlist; after a bind it may become the very instance the service
   * holds, so index changes are shared.
   */
  private Playlist playlist;
  private CacheSession cacheJob;
  /**
   * These views are found lazily on first use; onStop nulls titleView and seekBar so the next
   * start looks them up again.
   */
  private SeekBar seekBar;
  private TextView timeView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 until onCreate fills it from StationNames; the share actions fall back to this station's
   * name when no track text is available.
   */
  int stationId;
  /**
   * With pendingTrackIndex, carries a ringtone request through permission dialogs and results; 1,
   * 2 and 3 stand for ringtone, notification and alarm, and -1 means no request.
   */
  private int pendingRequestCode;
  private int pendingTrackIndex;
  /**
   * Read from PodcastPreferences in onStart; the intents built here pass the number 3 as player
   * type instead.
   */
  private PlayerType playerType;
  /**
   * One Toast is reused and given new text, so a new message replaces the shown one rather than
   * stacking a second toast.
   */
  private Toast toast;
  private int themeColor;
  private int themeAccentColor;
  /**
   * With serviceBinding, stops onStart from binding the audio service a second time; onStop clears
   * both after unbinding.
   */
  private boolean serviceBound;
  private boolean serviceBinding;
  /**
   * Fixed defaults that decide which context menu entries appear and which selections
   * onContextItemSelected acts on.
   */
  private boolean showRingtoneAction;
  private boolean showNotificationAction;
  private boolean showAlarmAction;
  private boolean showShareAction;
  /**
   * When true, the share item is pinned to the toolbar; when false, onCreateOptionsMenu removes
   * it.
   */
  private boolean shareOnToolbar;
  /**
   * Phase of the blink: each blinker tick applies it to the time text and then flips it.
   */
  private boolean blinkVisible;
  /**
   * Built with the activity, so Runnables posted from task callbacks run on the thread that
   * created the activity.
   */
  private final Handler handler;
  /**
   * Rotation of the default display, recorded in onCreate.
   */
  private int displayRotation;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none, and it is
   * cleared once honoured.
   */
  private int autoPlayTrack;
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  /**
   * Blinks the time text while playback is paused on this playlist; stopBlinking stops it and
   * leaves the text visible.
   */
  private BlinkTimer blinker;
  /**
   * Polls the service's position once a second while it plays and posts itself again, so the loop
   * ends by itself when playback stops.
   */
  private Runnable progressUpdater;

  /**
   * Sets every id, index and rotation field to -1 meaning unset, and builds the connection
   * callbacks, blinker and progress poller that later lifecycle methods depend on.
   */
  public Shoutcastradio_1615204371_3d351005b9() {
    this.stationId = -1;
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
    this.playerType = PlayerType.STREAM;
    this.toast = null;
    this.themeColor = -536870913;
    this.themeAccentColor = -536870913;
    this.serviceBound = false;
    this.serviceBinding = false;
    this.showRingtoneAction = false;
    this.showNotificationAction = false;
    this.showAlarmAction = false;
    this.showShareAction = true;
    this.shareOnToolbar = true;
    this.blinkVisible = false;
    this.handler = new Handler();
    this.displayRotation = -1;
    this.autoPlayTrack = -1;
    // Runs whenever the audio service connects; it shows the current state, links the activity's
    // playlist with the service's and then settles the launch auto-play request.
    this.audioConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The service reference read from the binder may be null, which is why the following steps
        // check audioService before use.
        audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
        serviceBound = true;
        updatePlaybackState();
        // A service paused on this playlist starts the blinking time text at once, the same as a
        // later Paused broadcast would.
        if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
          startBlinking();
        }

        // Needs both a playlist and a service; if the playlist has not arrived yet,
        // refreshTrackList performs the auto-play step when it does.
        if(playlist != null && audioService != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // When both lists match, the activity adopts the service's own instance so both share
            // one current index; when they differ the service keeps playing its list undisturbed.
            if(playlist.isSameAs(servicePlaylist)) {
              playlist = servicePlaylist;
              // Same player type, 3, that every play intent in this class sends; auto-play is
              // turned off so the service does not start on its own.
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
              if(adapter != null) {
                adapter.setPlaylist(servicePlaylist);
              }
            }
          } else {
            // Service holds no list or an empty one, so it receives the activity's list, again
            // without auto-play.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
          }

          // A track asked for by the launching intent wins over auto-playing the first track. Both
          // flags are cleared so the request cannot fire a second time on a later bind.
          // As in refreshTrackList, auto-play starts only when the service is stopped, or paused on
          // another list.
          boolean canAutoPlay = audioService.isStopped()
              || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
          // Example: launched with AutoPlayTrack 2 and a stopped service, playTrackAt(2) runs; if
          // the service is already playing, nothing starts yet both requests are still dropped.
          if(autoPlayTrack >= 0) {
            if(canAutoPlay) {
              playTrackAt(autoPlayTrack);
            }
            autoPlayTrack = -1;
            autoPlayOnStart = false;
            return;
          }

          if(autoPlayOnStart) {
            if(canAutoPlay) {
              playTrackAt(0);
            }
            autoPlayOnStart = false;
          }
        }
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference until onDestroy clears it.
        serviceBound = false;
      }
    };
    this.cacheConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
        cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
        cacheServiceBound = true;
        // The cache file is chosen before merging, so this screen's own cache file is merged into
        // the chosen one and not the other way round.
        cacheService.setCacheFile("audio_cache.dat");
        cacheService.mergeCache("Shoutcastradio_1615204371_3d351005b9_cache.dat");
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
        // cacheJob is dropped along with the connection, since it belongs to the service that went
        // away.
        cacheServiceBound = false;
        cacheJob = null;
      }
    };
    this.blinker = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
        // Ticks that arrive before the time view has been looked up do nothing and leave
        // blinkVisible unchanged.
        if(timeView != null) {
          if(blinkVisible) {
            timeView.setVisibility(View.VISIBLE);
          } else {
            timeView.setVisibility(View.INVISIBLE);
          }

          blinkVisible = !blinkVisible;
        }

      }
    });
    // Started by updatePlaybackState; it writes both the seek bar and time text when the seek bar
    // exists, otherwise only the time text.
    this.progressUpdater = new Runnable() {
      @Override
      public final void run() {
        int pos;
        if(audioService != null) {
          if(seekBar != null) {
            // A position of -1 means the service has none, and the time then reads 0:00.
            pos = audioService.getPosition();
            if(pos != -1) {
              seekBar.setProgress(pos);
              Shoutcastradio_1615204371_3d351005b9.this.setTimeText(TimeFormatter.format(pos));
            } else {
              seekBar.setProgress(pos);
              Shoutcastradio_1615204371_3d351005b9.this.setTimeText("0:00");
            }

            // Reposting only while playing ends the loop on pause or stop; updatePlaybackState
            // removes a pending copy before posting, so two loops do not run together.
            if(audioService.isPlaying()) {
              seekBar.postDelayed(progressUpdater, 1000L);
            }
          } else {
            pos = audioService.getPosition();
            if(pos != -1) {
              Shoutcastradio_1615204371_3d351005b9.this.setTimeText(TimeFormatter.format(pos));
            } else {
              Shoutcastradio_1615204371_3d351005b9.this.setTimeText("0:00");
            }

            if(audioService.isPlaying()) {
              timeView.postDelayed(progressUpdater, 1000L);
            }
          }
        }

      }
    };
  }

  /**
   * Builds the "listening to" text for a track: title, then artist, album and year in brackets,
   * then the uri for remote items, falling back to the uri alone when there is no title.
   */
  private String buildTrackLabel(AudioItem item) {
    String label = "";
    if(item != null) {
      String title = item.title;
      if(title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; with
        // only a year it gives "Song (1999)", and with none of the three it stays "Song".
        if(hasArtist || hasAlbum || hasYear) {
          String text = title + " (";
          if(hasArtist) {
            text = text + artist;
            if(hasAlbum) {
              text = text + ", " + album;
            }

            if(hasYear) {
              text = text + ", " + year;
            }
          } else if(hasAlbum) {
            text = text + album;
            if(hasYear) {
              text = text + ", " + year;
            }
          } else if(hasYear) {
            text = text + year;
          }

          title = text + ")";
        }

        // The title is non-empty on this path, so a remote item always gets a space and then its
        // uri, as in "Song (A) " followed by the stream uri.
        if(item.isRemote()) {
          label = (title.length() > 0 ? title + " " : title) + item.uri;
        } else {
          label = title;
        }
      } else {
        // No title: the uri becomes the label, and an item with neither leaves the label empty.
        String uri = item.uri;
        if(uri != null && uri.length() > 0) {
          label = item.uri;
        }
      }
    }

    // Even an empty label is wrapped in the listening_to format, so the returned text is the
    // format with an empty argument, not an empty string.
    return this.getString(com.mivorio.dev315366.app303886.R.string.listening_to, label);
  }

  /**
   * Needs WRITE_EXTERNAL_STORAGE before setting a sound; it stores the request first so dialogs
   * and permission results can finish it later under the same request code.
   */
  private void applySoundWithPermission(int requestCode, int trackIndex) {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    // Permission missing: either explain first or ask at once, and in both cases the sound is set
    // later from onRequestPermissionsResult.
    if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        this.showConfirmDialog(this.getString(com.mivorio.dev315366.app303886.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // -2 and -1 are the dialog's negative and positive buttons; Cancel and any other
            // button drop the stored request, while OK asks the system under the stored code.
            switch (which) {
              case -2:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
              case -1:
                ActivityCompat.requestPermissions(Shoutcastradio_1615204371_3d351005b9.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                return;
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                return;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
        return;
      }

      // No rationale is needed, so the system is asked directly; the pending fields stay set until
      // onRequestPermissionsResult clears them.
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
      return;
    }

    // Permission already held: codes 1, 2 and 3 map to ringtone, notification and alarm sound;
    // other codes do nothing and the request is still cleared.
    switch (requestCode) {
      case 1:
        this.setAsRingtoneOfType(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        this.setAsRingtoneOfType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        this.setAsRingtoneOfType(trackIndex, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }

    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  /**
   * Asks the playlist manager service to load this screen's saved playlist file, passing the given
   * age limit; the result arrives as a broadcast that PlaylistManagerReceiver handles.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.action.LOAD", (Uri)null, this, Shoutcastradio_1615204371_3d351005b9_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204371_3d351005b9_playlist.json");
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    this.startService(intent);
  }

  /**
   * Called from the stream info listener; the task and pending item are cleared at once, while the
   * dialog work is posted so it runs on the handler's thread.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo info) {
    this.trackInfoTask = null;
    this.pendingTrackItem = null;
    if(this.handler != null) {
      // Order matters: the progress dialog is removed, the fields filled and the scroll reset
      // before dialog 2 is shown, since onPrepareDialog reads those fields.
      this.handler.post(new Runnable() {
        @Override
        public final void run() {
          Shoutcastradio_1615204371_3d351005b9.this.removeDialog(3);
          fillTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          Shoutcastradio_1615204371_3d351005b9.this.showDialog(2);
          isDifferentFromLastError(item.uri);
        }
      });
    }

  }

  // For the helper files: each does one step of showTrackInfo above, under the name they use.
  void clearInfoTask() {
    this.trackInfoTask = null;
  }

  void clearPendingItem() {
    this.pendingTrackItem = null;
  }

  void resetTrackInfoScroll() {
    trackInfoScrollY = 0;
  }

  /**
   * Applies the mode to the activity's list and to the service's list, which may be a different
   * object, then stores it under PLAYLIST_MODE where getShuffleMode reads it first.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
    if(this.playlist != null) {
      this.playlist.shuffleMode = mode;
    }

    Playlist servicePlaylist;
    if(this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }

    if(servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
    }

    // commit writes the preference synchronously, so a following getShuffleMode already sees the
    // new mode.
    SharedPreferences preferences = this.getAudioPreferences();
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0) {
      this.showToast(message);
    }

  }

  /**
   * Like setShuffleMode but for repeat: the service is told through setRepeatMode, and the mode is
   * stored under REPEAT_MODE; an empty or null message shows no toast.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if(this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }

    if(this.playlist != null) {
      this.playlist.repeatMode = mode;
    }

    SharedPreferences preferences = this.getAudioPreferences();
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if(message != null && message.length() > 0) {
      this.showToast(message);
    }

  }

  // Fills the track info dialog fields, adding the station status when stream metadata is available.
  private void fillTrackInfo(AudioItem item, StreamInfo info) {
    String shoutcastText;
    // StreamInfo.empty() is compared by identity, so the shared empty instance counts the same as
    // null and yields no status block.
    if(info != null && info != StreamInfo.empty()) {
      String separator = System.getProperty("line.separator");
      // Example: item title "Station" and song title "Tune" give "Station", two line separators,
      // then "Tune"; an empty song title leaves just "Station".
      this.trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
      shoutcastText = new StringBuilder()
          .append(this.getString(info.streamStatus != 0 ? com.mivorio.dev315366.app303886.R.string.metadata_status_online : com.mivorio.dev315366.app303886.R.string.metadata_status_offline)).append(separator)
          .append(this.getString(com.mivorio.dev315366.app303886.R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
          .append(this.getString(com.mivorio.dev315366.app303886.R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
          .append(this.getString(com.mivorio.dev315366.app303886.R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
          .append(this.getString(com.mivorio.dev315366.app303886.R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
    } else {
      this.trackInfoTitle = item.title;
      shoutcastText = "";
    }

    this.trackInfoShoutcast = shoutcastText;
    // Artist, album and year are blanked so values from a previously shown track do not reappear;
    // onPrepareDialog then hides those sections.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.description;
  }

  /**
   * One listener serves both buttons, so it must tell them apart by the button value; the cancel
   * listener covers back presses and touches outside.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * The pause button shows only when the service plays this very playlist; otherwise play shows,
   * so with both buttons present exactly one is visible.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean showPause = playing && this.isPlayingThisPlaylist();
    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(com.mivorio.dev315366.app303886.R.id.play);
    }

    if(this.playButton != null) {
      if(showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(com.mivorio.dev315366.app303886.R.id.pause);
    }

    if(this.pauseButton != null) {
      if(showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }

      this.pauseButton.setVisibility(View.GONE);
    }

  }

  /**
   * Resolves the path through the cache service before checking the file; a missing service or an
   * empty or null path counts as no file.
   */
  private boolean cachedFileExists(String path) {
    return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getCacheFilePath(path)).exists();
  }

  /**
   * False for a null uri, so a track without a uri never triggers a stream fetch in
   * onPrepareDialog.
   */
  private boolean isDifferentFromLastError(String uri) {
    return uri != null && !uri.equals(this.lastErrorHtml);
  }

  /**
   * Used when the app may not change system settings: OK opens the system screen for this package
   * with request code 50, and onActivityResult continues from there.
   */
  private void applyWithWriteSettingsPermission(int requestCode, int trackIndex) {
    this.pendingRequestCode = requestCode;
    this.pendingTrackIndex = trackIndex;
    this.showConfirmDialog(this.getString(com.mivorio.dev315366.app303886.R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case -2:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
          case -1:
            // The package uri tells the settings screen which app's write permission to show; the
            // result returns under request code 50.
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
            Shoutcastradio_1615204371_3d351005b9.this.startActivityForResult(intent, 50);
            return;
          default:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            return;
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialog) {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    });
  }

  // Hands the newly loaded playlist to the service, keeping the service's current track selected.
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Does nothing without a service or new playlist; when the service holds no list, the new list
    // is handed over without any index mapping.
    if(this.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if(servicePlaylist != null) {
        Playlist.isLoggingEnabled();
        // A service list that is the activity's current instance needs no mapping; one that
        // matches neither the old instance nor the new list means the service plays another list,
        // so nothing is handed over.
        if(!servicePlaylist.isSameInstance(this.playlist)) {
          if(!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }

          // Keeps the service's index when its item is still the current one; otherwise looks the
          // current item up in the new list, first by item then by uri.
          int index = servicePlaylist.getCurrentIndex();
          if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
            AudioItem current = this.audioService.getCurrentItem();
            if(current != null) {
              index = newPlaylist.indexOf(current);
              if(index == -1) {
                index = newPlaylist.indexOfUri(current.uri);
              }
            } else {
              index = -1;
            }
          }

          // Example: the service is at -1 but its current track sits at 6 in the new list by uri,
          // so the new list becomes current at 6; no match leaves the new list's index untouched.
          if(newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }

        // Copying the state lets the new list report the same play, pause or stop state the
        // service is in.
        newPlaylist.playerState = this.audioService.getState();
      }

      this.audioService.setPlaylist(newPlaylist);
      this.audioService.playerType = 3;
    }
  }

  private void showToast(String message) {
    if(message != null && message.length() > 0) {
      // Created once with empty text and then reused; empty or null messages are ignored.
      if(this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if(this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }

  }

  private void applyThemeColor(int color) {
    // -1 asks for the toolbar theme's text colour; if the theme attribute is missing, themeColor
    // keeps its previous value.
    if(color == -1) {
      int themeRes = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
      if(themeRes != 0) {
        color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeRes));
        this.themeColor = color;
      }
    } else {
      this.themeColor = color;
    }

    // The accent colour starts equal to the main colour and is taken from the toolbar theme when
    // one resolves, with the main colour passed along as fallback.
    this.themeAccentColor = this.themeColor;
    int themeRes = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
    if(themeRes != 0) {
      this.themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeRes), this.themeColor);
    }

    // Play, pause and stop icons are tinted with SRC_IN so only their shapes take the colour; the
    // title and time text take it as text colour.
    ImageView playView = (ImageView)this.findViewById(com.mivorio.dev315366.app303886.R.id.play);
    if(playView != null) {
      playView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseView = (ImageView)this.findViewById(com.mivorio.dev315366.app303886.R.id.pause);
    if(pauseView != null) {
      pauseView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }

    TextView trackTitle = (TextView)this.findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
    if(trackTitle != null) {
      trackTitle.setTextColor(this.themeColor);
    }

    TextView timeCurrent = (TextView)this.findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
    if(timeCurrent != null) {
      timeCurrent.setTextColor(this.themeColor);
    }

    ImageView stopView = (ImageView)this.findViewById(com.mivorio.dev315366.app303886.R.id.stop);
    if(stopView != null) {
      stopView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    }

  }

  /**
   * Checks run in a fixed order, each failure showing a long toast: storage mounted, playlist
   * present, valid index with an item, not a live stream, and a phone for ringtones.
   */
  private void setAsRingtoneOfType(int trackIndex, int type) {
    // Environment reports "mounted" only while external storage is readable and writable, which
    // the ringtone service needs.
    if(isExternalStorageMounted()) {
      if(this.playlist != null) {
        AudioItem item;
        if(this.playlist.isValidIndex(trackIndex)) {
          item = this.playlist.getItem(trackIndex);
        } else {
          item = null;
        }

        if(item != null) {
          // Live streams have no file to copy, so they are refused with a message naming the sound
          // type.
          if(item.type.isStream()) {
            Toast.makeText(this, this.getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_live_stream, this.getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
          }

          // A ringtone is refused when isPhoneDevice returns false, which happens only when the
          // phone type is PHONE_TYPE_NONE.
          if(!this.isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }

          // The actual copy and registration run in SetRingtoneService, which receives the item,
          // the playlist folder and the RingtoneManager type; its result returns as a broadcast.
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
          this.startService(intent);
          return;
        }

        Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }

      Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }

    Toast.makeText(this, this.getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_no_external_storage, this.getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
  }

  private void setTimeText(String text) {
    if(this.timeView == null) {
      this.timeView = (TextView)this.findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
    }

    if(this.timeView != null) {
      this.timeView.setText(text);
    }

  }

  /**
   * Plays the row at the given index through the service; nothing happens unless the adapter has
   * an item there and the service is connected.
   */
  private void playTrackAt(int index) {
    if(this.playlist != null) {
      // The index is set before the list is handed to the service, so the service receives the
      // list already pointing at this track.
      this.playlist.setCurrentIndex(index);
    }

    PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
    if((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoPlay(false);
      // Starting the service, not only binding to it, keeps it running after this activity unbinds
      // in onStop.
      Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
      this.startService(intent);
      // A null titleView makes the next updatePlaybackState fetch the now-playing text again.
      this.titleView = null;
      // If not yet bound, binding with the same intent connects the service, and audioConnection
      // then updates the screen.
      if(!this.serviceBound) {
        this.serviceBinding = true;
        this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }

      this.updatePlaybackState();
    }

  }

  /**
   * Stores the text in statusText before showing it, so the title survives recreation through
   * saved state.
   */
  private void setTrackTitle(String text) {
    this.statusText = text;
    if(this.titleView == null) {
      this.titleView = (TextView)this.findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
    }

    if(this.titleView != null) {
      this.titleView.setText(text);
    }

  }

  /**
   * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException, and
   * the callers here pass only the alarm, ringtone and notification types.
   */
  private String getRingtoneTypeLabel(int type) {
    int labelRes;
    if(type != RingtoneManager.TYPE_ALARM) {
      switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
          labelRes = com.mivorio.dev315366.app303886.R.string.ringtone;
          break;
        case RingtoneManager.TYPE_NOTIFICATION:
          labelRes = com.mivorio.dev315366.app303886.R.string.notification_sound;
          break;
        default:
          throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
      }
    } else {
      labelRes = com.mivorio.dev315366.app303886.R.string.alarm_sound;
    }

    return this.getString(labelRes);
  }

  private static String getEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager to build the full playlist from the resource arrays, save it
   * afterwards, and broadcast PLAYLIST_EXPANDED; the refresh spinner runs until then.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Shoutcastradio_1615204371_3d351005b9_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.folder = "Shoutcastradio_1615204371_3d351005b9/radio_playlist_64";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = this.getShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClass = this.getClass().getName();
    // The template list is handed over through the manager's static slot before the service
    // starts, so the service finds it when it handles the intent.
    Shoutcastradio_1615204371_3d351005b9_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_files);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_titles);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_descriptions);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_types);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204371_3d351005b9_playlist.json");
    // With saving requested here, the PLAYLIST_EXPANDED branch of the receiver does not save the
    // file again.
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    this.startService(intent);
    this.showRefreshSpinner();
  }

  /**
   * Shows the current playlist in the list and then settles the launch auto-play request if the
   * service is already connected; with no RecyclerView it does nothing.
   */
  private void refreshTrackList() {
    if(this.recyclerView == null) {
      return;
    }

    // The adapter is created once; later calls hand it the new playlist instead of replacing it,
    // so click and context listeners stay attached.
    if(this.recyclerView.getAdapter() == null) {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, com.mivorio.dev315366.app303886.R.layout.audio_list_row_shoutcastradio_1615204371_3d351005b9));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if(adapter != null) {
        adapter.setPlaylist(this.playlist);
      }
    }

    this.restoreListPosition();
    // Same rule as in audioConnection: a requested track wins over the first track, and playback
    // starts only when the service is stopped, or paused on another list.
    if(this.playlist != null && this.audioService != null) {
      if(this.autoPlayTrack >= 0) {
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
          this.playTrackAt(this.autoPlayTrack);
        }

        this.autoPlayTrack = -1;
      } else {
        if(!this.autoPlayOnStart) {
          return;
        }

        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
          this.playTrackAt(0);
        }
      }

      this.autoPlayOnStart = false;
    }

  }

  /**
   * Private preferences file shared by setShuffleMode, setRepeatMode and getShuffleMode.
   */
  private SharedPreferences getAudioPreferences() {
    return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Picks the shuffle mode in order: saved preference, then the activity's playlist, then the
   * service, then SEQUENTIAL.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences preferences = this.getAudioPreferences();
    String savedMode = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
    // valueOf throws IllegalArgumentException for a stored name that no ShuffleMode constant has.
    if(savedMode != null) {
      mode = Playlist.ShuffleMode.valueOf(savedMode);
    }

    if(mode == null) {
      if(this.playlist != null) {
        mode = this.playlist.shuffleMode;
      } else if(this.audioService != null) {
        mode = this.audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  private void restoreListPosition() {
    // Per-activity preferences; with no saved position the list scrolls to row 0.
    SharedPreferences preferences = this.getPreferences(0);
    if(preferences != null) {
      int position = preferences.getInt("listIndex", 0);
      if(this.layoutManager != null) {
        this.layoutManager.scrollToPosition(position);
      }
    }

  }

  private void saveListPosition() {
    if(this.layoutManager != null) {
      // -1 means no row is fully visible, which is stored as 0 so restoreListPosition scrolls to
      // the top.
      int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if(position == -1) {
        position = 0;
      }

      SharedPreferences preferences = this.getPreferences(0);
      if(preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if(editor != null) {
          editor.putInt("listIndex", position);
          if(this.playlist != null) {
            // Player state and current track are stored alongside the scroll position when a
            // playlist exists.
            editor.putString("playerState", this.playlist.playerState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }

          editor.commit();
        }
      }
    }

  }

  /**
   * Needs both the blinker and the time view; the text is made visible so a stop never leaves it
   * hidden mid-blink.
   */
  private void stopBlinking() {
    if(this.blinker != null && this.timeView != null) {
      this.blinker.stop();
      this.timeView.setVisibility(View.VISIBLE);
    }

  }

  private boolean isPlayingThisPlaylist() {
    return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
  }

  private boolean canWriteSettings() {
    // Before Android 6.0 apps need no runtime grant to write system settings, so the check passes
    // there.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private void resetProgress() {
    if(this.seekBar == null) {
      this.seekBar = (SeekBar)this.findViewById(com.mivorio.dev315366.app303886.R.id.seekbar);
    }

    if(this.seekBar != null) {
      this.seekBar.setProgress(0);
    }

    this.setTimeText("0:00");
  }

  private boolean isPhoneDevice() {
    // A missing telephony service counts as a phone; only PHONE_TYPE_NONE makes this false.
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    // Matches the value of Environment.MEDIA_MOUNTED.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * With no refresh item yet, progressPending records the request and onCreateOptionsMenu expands
   * the item later.
   */
  private void showRefreshSpinner() {
    boolean pending;
    if(this.refreshMenuItem != null) {
      MenuItemCompat.expandActionView(this.refreshMenuItem);
      pending = false;
    } else {
      pending = true;
    }

    this.progressPending = pending;
  }

  private void hideRefreshSpinner() {
    if(this.refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(this.refreshMenuItem);
    }

    this.progressPending = false;
  }

  private void startBlinking() {
    if(this.blinker != null) {
      this.blinker.start();
    }

  }

  /**
   * Acts only when the service plays this playlist; it sets title, time, polling and buttons from
   * the service's current state.
   */
  private void updatePlaybackState() {
    if(this.audioService != null && this.isPlayingThisPlaylist()) {
      if(this.audioService.isActive()) {
        // Title is fetched only while titleView is unset, that is on first use, after playTrackAt
        // or after onStop cleared it; later changes arrive as NOW_PLAYING_TEXT_CHANGED broadcasts.
        if(this.titleView == null) {
          this.setTrackTitle(this.audioService.getNowPlayingText());
        }

        int pos = this.audioService.getPosition();
        this.setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
        if(this.audioService.isPlaying() && this.timeView != null) {
          // Removing any pending poll first keeps a single once-a-second loop running.
          this.timeView.removeCallbacks(this.progressUpdater);
          this.timeView.postDelayed(this.progressUpdater, 1000L);
        }
      } else {
        this.setTimeText("0:00");
      }

      this.updatePlayPauseButtons(this.audioService.isPlaying());
    }

  }

  private void savePlaylistFile() {
    // The list is placed in the manager's static slot before the SAVE intent starts, so the
    // service saves this exact instance to the playlist file.
    Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.action.SAVE", (Uri)null, this, Shoutcastradio_1615204371_3d351005b9_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204371_3d351005b9_playlist.json");
    Shoutcastradio_1615204371_3d351005b9_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  @Override
  public final void onItemClick(int position) {
    // Negative positions are ignored.
    if(position < 0) {
      return;
    }

    this.playTrackAt(position);
    getEventName();
    this.getActivityTitleForAnalytics();
  }

  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    // Item ids carry the row position, so onContextItemSelected can find the track; the group id
    // says which action was picked.
    if(this.playlist != null && this.playlist.isValidIndex(position)) {
      AudioItem item = this.playlist.getItem(position);
      if(item != null) {
        menu.setHeaderTitle(item.title);
        // Group 6 opens track info; it is offered only when the row has an item.
        menu.add(6, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(com.mivorio.dev315366.app303886.R.string.audio_context_menu_title);
      }

      // The ringtone entry appears only when isPhoneDevice returns true, which matches the check
      // in setAsRingtoneOfType.
      if(this.showRingtoneAction && this.isPhoneDevice()) {
        menu.add(1, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_ringtone);
      }

      if(this.showNotificationAction) {
        menu.add(2, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_notification_sound);
      }

      if(this.showAlarmAction) {
        menu.add(3, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_alarm_sound);
      }

      if(this.showShareAction) {
        menu.add(4, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_share);
      }
    }

  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615204371_3d351005b9_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(com.mivorio.dev315366.app303886.R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static checker with the style name "material".
    return parentChecker.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 50 comes back from the system write-settings screen; the result code is ignored and
    // the permission is checked directly.
    if(requestCode == 50) {
      if(this.canWriteSettings()) {
        if(this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
          this.applySoundWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
        }
      } else {
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if(view != null) {
      int id = view.getId();
      // Play hands the list to the service and asks it to play the current index, or index 0 when
      // there is no playlist.
      if(id == com.mivorio.dev315366.app303886.R.id.play) {
        if(this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.playerType = 3;
          Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
          intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
          this.startService(intent);
          getEventName();
          this.getActivityTitleForAnalytics();
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.pause) {
        if(this.audioService != null) {
          this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.stop) {
        if(this.audioService != null) {
          this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.prev) {
        // When the service plays this list it moves the track; otherwise only the list's own
        // position moves and the rows are redrawn to show it.
        if(this.isPlayingThisPlaylist()) {
          this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass()));
        } else if(this.playlist != null) {
          this.playlist.previous();
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.next) {
        if(this.isPlayingThisPlaylist()) {
          this.startService(new Intent(this.audioService.getSkipAction(), (Uri)null, this, this.audioService.getClass()));
        } else if(this.playlist != null) {
          this.playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE based on the mode getShuffleMode reports, and
        // toasts the new state.
        if(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_on));
        } else {
          this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_off));
        }
      } else if(id == com.mivorio.dev315366.app303886.R.id.indicator_repeat) {
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist or null mode
        // counts as OFF, so the first tap gives ONE_TRACK.
        Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(com.mivorio.dev315366.app303886.R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(com.mivorio.dev315366.app303886.R.string.repeating_all_songs));
            return;
          case ALL_TRACKS:
            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(com.mivorio.dev315366.app303886.R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // An item id of -1 carries no row position, so such items go to the base class.
    if(itemId == -1) {
      return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();
    // Track info: the item is stored and progress dialog 3 shown, and onPrepareDialog then starts
    // the fetch for it.
    if(groupId == 6) {
      if(this.playlist != null) {
        AudioItem track = this.playlist.getItem(itemId);
        if(track != null) {
          this.pendingTrackItem = track;
          this.showDialog(3);
        }
      }

      return true;
    }

    // Groups 1 to 3 set a sound, going through the write-settings screen first when needed and
    // then through the storage permission.
    switch (groupId) {
      case 1:
        if(this.showRingtoneAction) {
          if(this.canWriteSettings()) {
            this.applySoundWithPermission(1, itemId);
          } else {
            this.applyWithWriteSettingsPermission(1, itemId);
          }
        }
        break;
      case 2:
        if(this.showNotificationAction) {
          if(this.canWriteSettings()) {
            this.applySoundWithPermission(2, itemId);
          } else {
            this.applyWithWriteSettingsPermission(2, itemId);
          }
        }
        break;
      case 3:
        if(this.showAlarmAction) {
          if(this.canWriteSettings()) {
            this.applySoundWithPermission(3, itemId);
          } else {
            this.applyWithWriteSettingsPermission(3, itemId);
          }
        }
        break;
      case 4:
        // Share text is the track label, or the station name wrapped in listening_to when the
        // label is empty.
        if(this.showShareAction) {
          Intent shareIntent = null;
          if(this.playlist != null) {
            AudioItem track = this.playlist.getItem(itemId);
            if(track != null) {
              String label = this.buildTrackLabel(track);
              String text = label.length() == 0 ? this.getString(com.mivorio.dev315366.app303886.R.string.listening_to, StationNames.getStationName(this, this.stationId)) : label;
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", text);
            } else {
              Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }

          if(shareIntent != null) {
            this.startActivity(shareIntent);
          }
        }
        break;
      case 11:
        // Downloads a non-stream, downloadable track and plays it when done, by giving the cache
        // service a PendingIntent that starts the audio service at this row.
        if(this.playlist != null) {
          AudioItem track = this.playlist.getItem(itemId);
          if(track != null && track.isDownloadable() && !track.type.isStream()) {
            int requestCode = RequestCodes.next();
            Playlist currentPlaylist = this.playlist;
            String title = track.title;
            // The play intent also carries the playlist id, the manager's action prefix and a
            // title, letting the service resume the right list after the download.
            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", (Uri)null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            if(currentPlaylist != null) {
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
            }

            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615204371_3d351005b9_PlaylistManager.getActionPrefix());
            if(title != null && !title.isEmpty()) {
              playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
            }

            Intent loadIntent = Shoutcastradio_1615204371_3d351005b9_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615204371_3d351005b9_playlist.json");
            // Each PendingIntent gets a fresh request code from RequestCodes, so two downloads do
            // not share and overwrite one PendingIntent.
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
            if(service != null) {
              // The bound service is called directly; without a binding the same download is
              // requested by starting the cache service with a DOWNLOAD intent.
              if(this.cacheService != null) {
                this.cacheService.download(track.uri, false, true, service);
              } else {
                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", service);
                this.startService(downloadIntent);
              }

              getEventName();
              this.getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 12:
        if(this.playlist != null) {
          AudioItem track = this.playlist.getItem(itemId);
          // Downloads without auto-play: a direct downloadIfMissing when bound, otherwise a
          // DOWNLOAD intent with AUTOPLAY false.
          if(track != null && track.isDownloadable() && !track.type.isStream()) {
            if(this.cacheService == null) {
              Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
              downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
              this.startService(downloadIntent);
            } else {
              this.cacheService.downloadIfMissing(track.uri);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs a bound cache service; with none this selection does nothing.
        if(this.playlist != null && this.cacheService != null) {
          AudioItem track = this.playlist.getItem(itemId);
          if(track != null) {
            this.cacheService.cancelDownload(track.uri);
          }
        }
        break;
      case 14:
      // Groups 14 and 15 both play the row.
      case 15:
        this.playTrackAt(itemId);
        getEventName();
        this.getActivityTitleForAnalytics();
        break;
      case 16:
        // Pause and stop in groups 16 and 17 apply only when the row is the service's current
        // track in this same playlist.
        if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
        }
        break;
      case 18:
        // Resets the row's downloaded size to 0; for the track now playing from this list,
        // playback stops first, and rows are redrawn only when something changed.
        if(this.audioService != null && this.playlist != null) {
          boolean changed = false;
          if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            this.audioService.stop();
            if(this.cacheService != null) {
              this.cacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
            }

            changed = true;
          } else if(this.cacheService != null) {
            this.cacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
            changed = true;
          }

          if(changed) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if(adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        // Deletes the downloaded copy through the bound cache service, or by starting it with a
        // DELETE intent when not bound.
        if(this.playlist != null) {
          AudioItem track = this.playlist.getItem(itemId);
          if(track != null) {
            if(this.cacheService == null) {
              Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
              this.startService(deleteIntent);
            } else {
              this.cacheService.deleteDownload(track.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The broadcast manager is fetched before anything else, since onStart registers all receivers
    // through it.
    super.onCreate(savedInstanceState);
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    this.setTitle(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615204371_3d351005b9_activity_title);
    // The controls stub is replaced with the radio controls layout; if inflation yields nothing
    // the stub is hidden.
    ViewStub stub = (ViewStub)this.findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
    if(stub != null) {
      stub.setLayoutResource(com.mivorio.dev315366.app303886.R.layout.radio_controls);
      // -1 is View.NO_ID, so the stub does not set an id on the inflated view.
      stub.setInflatedId(-1);
      if(stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // The buttons are looked up once and all report to onClick.
    if(this.playButton == null) {
      this.playButton = (ImageButton)this.findViewById(com.mivorio.dev315366.app303886.R.id.play);
    }

    if(this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if(this.pauseButton == null) {
      this.pauseButton = (ImageButton)this.findViewById(com.mivorio.dev315366.app303886.R.id.pause);
    }

    if(this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if(this.stopButton == null) {
      this.stopButton = (ImageButton)this.findViewById(com.mivorio.dev315366.app303886.R.id.stop);
    }

    if(this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    this.recyclerView = (RecyclerView)this.findViewById(com.mivorio.dev315366.app303886.R.id.recycler);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    // stationId is -1 on first creation, so the title resource id from StationNames fills it.
    if(this.stationId == -1) {
      this.stationId = StationNames.getTitleResId(this);
    }

    boolean gettingTrackInfo;
    // Restores what onSaveInstanceState stored; a pending info item counts as a running fetch even
    // when the dialog was not yet showing.
    if(savedInstanceState != null) {
      gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = gettingTrackInfo;
      this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
      this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if(this.pendingTrackItem != null) {
        gettingTrackInfo = true;
      }

      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if(this.statusText != null) {
        this.setTrackTitle(this.statusText);
      }

      this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      gettingTrackInfo = false;
    }

    // The launching intent may ask for a track and may say it came from a notification.
    Intent intent = this.getIntent();
    boolean fromNotification;
    if(intent != null) {
      this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    } else {
      fromNotification = false;
    }

    // Auto-play the first track only on a fresh start not opened from a notification; a recreation
    // never auto-plays.
    this.autoPlayOnStart = savedInstanceState == null && !fromNotification;
    // When the manager is not already busy, an expandable playlist is loaded from file, and any
    // other is built here straight from the resource arrays.
    if(!Shoutcastradio_1615204371_3d351005b9_PlaylistManager.isLoading(this)) {
      this.playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_types, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_files);
      if(this.playlistExpandable) {
        this.needRefreshAction = true;
        // 86400000 ms is 24 hours; while the info dialog is showing or a fetch is pending, 0 is
        // passed instead.
        this.loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
      } else {
        // Non-expandable list: built on the spot with repeat OFF and the saved shuffle mode, then
        // shown at once.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Shoutcastradio_1615204371_3d351005b9/radio_playlist_64";
        Playlist.PlaylistBuilder trackBuilder = builder.withResources(this, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_files, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_titles, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_descriptions, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_types);
        trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        trackBuilder.shuffleMode = this.getShuffleMode();
        trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
        trackBuilder.ownerClass = this.getClass().getName();
        this.playlist = trackBuilder.build();
        this.refreshTrackList();
      }
    } else {
      // A load is already running, so only the flags are derived again on a fresh start; a running
      // expansion shows the spinner.
      if(savedInstanceState == null) {
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_types, com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615204371_3d351005b9_track_files);
      }

      if(Shoutcastradio_1615204371_3d351005b9_PlaylistManager.isExpanding(this)) {
        this.showRefreshSpinner();
      }
    }

    // Volume keys then adjust music volume while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, (LinearLayout)this.findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));
    Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if(display != null) {
      this.displayRotation = display.getRotation();
    }

    this.applyThemeColor(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      // Track info dialog; OK and cancel both clear showingTrackInfo, so a later recreation does
      // not show it again.
      case 2:
        this.trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app303886.R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(com.mivorio.dev315366.app303886.R.string.track_info_dialog_title).setView(this.trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialogInterface, int which) {
                showingTrackInfo = false;
              }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialogInterface) {
                showingTrackInfo = false;
              }
            }).create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(this.getString(com.mivorio.dev315366.app303886.R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog cancels the running task and drops the pending item; with
        // no task running, it does nothing more.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            if(trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingTrackItem = null;
              Shoutcastradio_1615204371_3d351005b9.this.removeDialog(3);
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
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = this.getMenuInflater();
    menuInflater.inflate(com.mivorio.dev315366.app303886.R.menu.radio_list_options_menu, menu);
    // The share item is pinned to the toolbar with its icon, or removed when shareOnToolbar is
    // false.
    if(this.shareOnToolbar) {
      MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.share);
      if(shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(com.mivorio.dev315366.app303886.R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(com.mivorio.dev315366.app303886.R.id.share);
    }

    // The refresh item stays only when needRefreshAction is set; a spinner requested before the
    // menu existed is expanded now.
    if(this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.refresh);
      if(this.progressPending) {
        this.showRefreshSpinner();
      }
    } else {
      this.refreshMenuItem = null;
      menu.removeItem(com.mivorio.dev315366.app303886.R.id.refresh);
    }

    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, (LinearLayout)this.findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    // A running info task is cancelled so its callback does not act on a destroyed activity.
    if(this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }

    this.pendingTrackItem = null;
    this.audioService = null;
    super.onDestroy();
    // The blinker is stopped after the base class finishes, so it no longer toggles the time view.
    if (blinker != null) blinker.stop();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      // This screen has no current track to jump to and says so.
      case com.mivorio.dev315366.app303886.R.id.goto_current_track:
        Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      // The scroll position is saved before expanding, so the rebuilt list can return to it.
      case com.mivorio.dev315366.app303886.R.id.refresh:
        this.saveListPosition();
        this.expandPlaylist();
        getEventName();
        this.getActivityTitleForAnalytics();
        handled = true;
        break;
      case com.mivorio.dev315366.app303886.R.id.repeat_mode_all:
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case com.mivorio.dev315366.app303886.R.id.repeat_mode_off:
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case com.mivorio.dev315366.app303886.R.id.repeat_mode_single:
        if(this.playlist != null) {
          this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;
      case com.mivorio.dev315366.app303886.R.id.share:
        // Share text comes first from the active service's now-playing text plus a remote item's
        // uri, then from the playlist's current item, then from the station name.
        String text = "";
        if(this.audioService != null && this.audioService.isActive()) {
          String nowPlaying = this.audioService.getNowPlayingText();
          if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
            text = this.getString(com.mivorio.dev315366.app303886.R.string.listening_to, nowPlaying);
          }

          AudioItem current = this.audioService.getCurrentItem();
          // A remote current item adds its uri, after a space when text is already present.
          if(current != null && current.isRemote()) {
            if(text.length() > 0) {
              text = text + " ";
            }

            text = text + current.uri;
          }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
          text = this.buildTrackLabel(this.playlist.getCurrentItem());
        }

        String shareText = text.length() == 0 ? this.getString(com.mivorio.dev315366.app303886.R.string.listening_to, StationNames.getStationName(this, this.stationId)) : text;
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        this.startActivity(shareIntent);
        handled = true;
        break;
      case com.mivorio.dev315366.app303886.R.id.shuffle_mode_off:
        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      case com.mivorio.dev315366.app303886.R.id.shuffle_mode_on:
        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case com.mivorio.dev315366.app303886.R.id.stop:
        if(this.audioService != null) {
          this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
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
  public void onPause() {
    super.onPause();
    // Saving here keeps scroll position, player state and current track even when the activity is
    // not resumed again.
    this.saveListPosition();
    this.configChanging = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set and the view
    // exists.
    if(id == 2) {
      if(this.showingTrackInfo && this.trackInfoView != null) {
        TextView titleText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.title_text);
        if(titleText != null) {
          // An empty or null title shows the track_has_no_title text.
          titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(com.mivorio.dev315366.app303886.R.string.track_has_no_title));
        }

        View artistHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_text);
        // Each section's heading, rule and text are shown only when its value is non-empty, and
        // all three are hidden otherwise; the next four sections follow the same rule.
        if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if(artistText != null) {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if(artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if(artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_text);
        if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if(albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if(albumText != null) {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }

          if(albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if(albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_text);
        if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if(yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if(yearText != null) {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }

          if(yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if(yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_text);
        if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if(shoutcastText != null) {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if(shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_text);
        if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if(descriptionText != null) {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the new text has been laid out; scrolling at
            // once could fall short of the saved offset.
            final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
            if(scrollView != null) {
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }

            return;
          }
        } else {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }

          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if(descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }

        return;
      }
    } else if(id == 3) {
      // Dialog 3 picks a fetch path by track kind: stream status from the network, tags from an
      // asset file, or tags from a remote file.
      final AudioItem track = this.pendingTrackItem;
      if(track != null) {
        // A stream whose uri differs from lastErrorHtml gets a live fetch; otherwise it is shown
        // at once with empty stream info.
        if(track.type.isStream()) {
          if(this.isDifferentFromLastError(track.uri)) {
            this.pendingTrackItem = track;
            StreamInfoTask2.Listener streamListener = new StreamInfoTask2.Listener() {
              @Override
              public void onStreamInfoLoaded(StreamInfo info) {
                showTrackInfo(track, info);
              }
            };
            StreamInfoTask2 streamTask = new StreamInfoTask2(streamListener);
            this.trackInfoTask = streamTask;
            streamTask.execute(new String[]{track.uri});
            return;
          }

          this.showTrackInfo(track, StreamInfo.empty());
          return;
        }

        this.pendingTrackItem = track;
        // Tag results come back here; the result is posted so the dialogs change on the handler's
        // thread.
        TrackInfoTask.Listener trackListener = new TrackInfoTask.Listener() {
          @Override
          public void onTrackInfoLoaded(final AudioItem info) {
            trackInfoTask = null;
            pendingTrackItem = null;
            handler.post(new Runnable() {
              @Override
              public void run() {
                Shoutcastradio_1615204371_3d351005b9.this.removeDialog(3);
                // Title falls back to the playlist's title when the task finds none; artist, album
                // and year come straight from the result, and null values are hidden later.
                trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : track.title;
                trackInfoArtist = info != null ? info.artist : "";
                trackInfoAlbum = info != null ? info.album : "";
                trackInfoYear = info != null ? info.year : "";
                trackInfoShoutcast = "";
                trackInfoDescription = track.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                Shoutcastradio_1615204371_3d351005b9.this.showDialog(2);
              }
            });
          }
        };
        // Asset tracks are opened from the APK's assets as a file descriptor, then read in the
        // background.
        if(track.isAsset()) {
          AssetInfoTask assetTask = new AssetInfoTask(trackListener);
          this.trackInfoTask = assetTask;
          try {
            String fileName = track.uri;
            String folder = this.playlist != null ? this.playlist.folder : null;
            // Example: folder "f" and uri "a.mp3" give "f/a.mp3"; a null or empty folder uses the
            // uri alone.
            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
            return;
          } catch (IOException e) {
            // If the asset cannot be opened, the dialog still shows the playlist's own title and
            // description.
            e.printStackTrace();
            this.trackInfoTask = null;
            this.pendingTrackItem = null;
            if(this.handler != null) {
              this.handler.post(new Runnable() {
                @Override
                public void run() {
                  Shoutcastradio_1615204371_3d351005b9.this.removeDialog(3);
                  fillTrackInfo(track, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  Shoutcastradio_1615204371_3d351005b9.this.showDialog(2);
                }
              });
            }

            return;
          }
        }

        // Remaining tracks are neither streams nor assets, so their uri goes to the remote tag
        // task.
        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(trackListener);
        this.trackInfoTask = remoteTask;
        remoteTask.execute(new String[]{track.uri});
        return;
      }

      // No pending item, for example after the fetch was cancelled: the progress dialog is removed
      // on the handler's thread.
      if(this.handler != null) {
        this.handler.post(new Runnable() {
          @Override
          public void run() {
            Shoutcastradio_1615204371_3d351005b9.this.removeDialog(3);
          }
        });
      }
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Codes 1 to 3 are the ones applySoundWithPermission used; a grant sets the sound for the
    // stored track, and a denial does nothing.
    switch (requestCode) {
      case 1:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsRingtoneOfType(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsRingtoneOfType(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.setAsRingtoneOfType(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }

    // The pending request is cleared whatever the outcome, so a later result cannot act on a stale
    // track.
    this.pendingRequestCode = -1;
    this.pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Expandable lists are refreshed on return: an EXPANDED status expands again, a SAVED status
    // loads the file with the 24-hour age.
    if(this.playlistExpandable) {
      AdManager.reset();
      PlaylistStatus status = Shoutcastradio_1615204371_3d351005b9_PlaylistManager.readStatus(this);
      if(status == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
        return;
      }

      if(status == PlaylistStatus.SAVED) {
        this.loadPlaylist(86400000L);
      }
    }

  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change; onPause clears the
    // mark.
    this.configChanging = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved only while a fetch is pending, so onCreate can tell a fetch was interrupted.
    if(this.pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
    }

    outState.putString("LastBad7Html", this.lastErrorHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read live from the dialog so it can be restored after recreation.
    if(this.showingTrackInfo && this.trackInfoView != null) {
      View scrollView = this.trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
      if(scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Player type is read again on every start, since the preference may have changed while
    // stopped.
    this.playerType = PodcastPreferences.getPlayerType(this);
    // The audio service is bound with a START action unless a binding exists or is in progress.
    if(!this.serviceBound && !this.serviceBinding) {
      this.serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", (Uri)null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on each start; cacheConnection then sets and merges the cache
    // files.
    this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);

    // Each receiver is registered only if not yet present; onStop unregisters them and sets them
    // to null, so the next start registers them again.
    if(this.audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioReceiver = new AudioServiceReceiver();
      if(this.audioReceiver != null) {
        this.broadcastManager.registerReceiver(this.audioReceiver, filter);
      }
    }

    if(this.ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if(this.ringtoneReceiver != null) {
        this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
      }
    }

    if(this.playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new PlaylistManagerReceiver();
      if(this.playlistReceiver != null) {
        this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
      }
    }

    // Shows the last known state right away; if the service is not yet connected, audioConnection
    // repeats this on connect.
    this.updatePlaybackState();
  }

  @Override
  public void onStop() {
    super.onStop();
    // An expandable list is saved on stop unless a save is already running.
    if(this.playlistExpandable && !Shoutcastradio_1615204371_3d351005b9_PlaylistManager.isSaving(this)) {
      this.savePlaylistFile();
    }

    if(this.cacheSyncTask != null) {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }

    // Unbinding resets both flags so the next onStart binds again.
    if(this.serviceBound) {
      this.unbindService(this.audioConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }
    if(this.cacheServiceBound) {
      this.unbindService(this.cacheConnection);
      this.cacheServiceBound = false;
    }

    if(this.audioReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }

    if(this.ringtoneReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }

    if(this.playlistReceiver != null) {
      this.broadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    // Cached views are dropped and the spinner collapsed; the next start looks views up again and
    // re-requests the spinner if needed.
    this.titleView = null;
    this.seekBar = null;
    this.hideRefreshSpinner();
  }

  @Override
  protected void onToolbarSwatchReady(int swatch, int controlColor) {
    // A swatch of -1 leaves the controls background unchanged; the control colour goes to
    // applyThemeColor, where -1 means derive it from the theme.
    if(swatch != -1) {
      this.swatchColor = swatch;
      LinearLayout controls = (LinearLayout)this.findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
      if(controls != null) {
        controls.setBackgroundColor(this.swatchColor);
      }
    }

    this.applyThemeColor(controlColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    this.setContentView(com.mivorio.dev315366.app303886.R.layout.audio_main);
  }

  /**
   * Registered in onStart for the ringtone service's success and error broadcasts.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
      }

    }
  }

  /**
   * Handles the playlist manager's broadcasts: loaded and expanded lists replace the activity's
   * list, a failed load starts an expansion, and an expansion error hides the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      boolean loaded = "com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
      boolean updateService = true;
      // The service also receives the new list only when it has no list or is playing this one.
      if(loaded) {
        // Example: a service playing another station's list keeps it, while a service without a
        // list takes the loaded one.
        if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
          updateService = false;
        }

        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1615204371_3d351005b9_PlaylistManager.getCurrentPlaylist();
        if(loadedPlaylist != null) {
          // A loaded list always starts with repeat OFF and takes the saved shuffle mode.
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshTrackList();
          // Saving right after a load keeps the playlist file current with the list now shown.
          savePlaylistFile();
          if(updateService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }

          updatePlaybackState();
          if(audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
        }

        return;
      }

      // No saved list could be loaded, so the full list is built from the resource arrays instead.
      if("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        expandPlaylist();
        return;
      }

      // Same handling as a load, except the expansion already saved the file and the spinner is
      // now hidden.
      if("com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        if(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
          updateService = false;
        }

        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Shoutcastradio_1615204371_3d351005b9_PlaylistManager.getCurrentPlaylist();
        if(expandedPlaylist != null) {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshTrackList();
          if(updateService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }

        hideRefreshSpinner();
        return;
      }

      // Only ERROR broadcasts with status ERROR_EXPANDING act here, hiding the spinner; other
      // statuses and PLAYLIST_SAVED change nothing.
      if(!"com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app303886.Shoutcastradio_1615204371_3d351005b9.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusExtra = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if(statusExtra != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
          switch (status) {
            case ERROR_EXPANDING:
              hideRefreshSpinner();
              break;
            default:
              break;
          }
        }
      }

    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Turns the audio service's broadcasts into screen updates.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts about another playlist are ignored, so a different list playing does not change
      // this screen.
      if(!isPlayingThisPlaylist()) {
        return;
      }

      // Preparing and Playing show the pause button and stop blinking; Stopped resets the
      // progress; Paused shows play and starts blinking.
      if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(state)) {
          case Preparing:
            if(audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }

            updatePlayPauseButtons(true);
            stopBlinking();
            if(seekBar != null) {
              seekBar.setProgress(0);
            }

            setTimeText("0:00");
            break;
          // A stopped player blanks the title, unless it is unset or already shows the no_track
          // text.
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            if(statusText != null && !statusText.equals(Shoutcastradio_1615204371_3d351005b9.this.getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            updatePlaybackState();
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

        // Rows are redrawn after every state change so their play markers follow the service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }

        return;
      }

      // The seek position from the broadcast moves the seek bar when present and always sets the
      // time text.
      if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
        if(seekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeText(TimeFormatter.format(position));
          return;
        }

        int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
        setTimeText(TimeFormatter.format(position));
        return;
      }

      // Empty now-playing text becomes no_track; a stopped service with a real title on screen
      // clears the title instead.
      if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        if(nowPlaying != null && nowPlaying.length() != 0) {
          if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(Shoutcastradio_1615204371_3d351005b9.this.getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
            nowPlaying = "";
          }
        } else {
          nowPlaying = Shoutcastradio_1615204371_3d351005b9.this.getString(com.mivorio.dev315366.app303886.R.string.no_track);
        }

        setTrackTitle(nowPlaying);
        return;
      }

      // An ERROR broadcast with a message shows it as the title; TRACK_CHANGED leads to no action
      // here.
      if(!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if(errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }

    }
  }

  // Brings the cache states of the playlist items in line with the files on disk and the player state.
  final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute; doInBackground reads and changes its playlist and services from
     * a background thread.
     */
    Shoutcastradio_1615204371_3d351005b9 activity;

    /**
     * Returns TRUE when any cache entry was changed, so onPostExecute redraws the rows only then.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if(currentPlaylist != null && activity.cacheService != null) {
        // The two CacheConditions are read once per run: whether the cache may be used and whether
        // queued downloads may start.
        boolean storageReady = CacheConditions.isCacheEnabled();
        boolean networkReady = CacheConditions.isAutoDownloadEnabled();
        if(activity.audioService != null) {
          // Tracks are compared with the service's current item only when the service plays this
          // list; otherwise they are compared with an empty item.
          boolean playingThis = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem current = playingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          // Cancellation is checked each step, so onStop's cancel ends the loop early.
          for(int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if(track != null) {
              String uri = track.uri;
              boolean isCurrent = track.isSameAs(current);
              if(activity.cacheService.contains(uri)) {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                // A downloaded flag is kept only while the cache is enabled and the file still
                // exists; otherwise it is cleared.
                if(cacheItem.isDownloaded) {
                  if(!(storageReady && activity.cachedFileExists(cacheItem.filePath))) {
                    activity.cacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                } else if(cacheItem.state == CacheItem.State.DOWNLOADED) {
                  if(storageReady && activity.cachedFileExists(cacheItem.filePath)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.State.NONE);
                  }

                  changed = true;
                }

                CacheItem.State state = cacheItem.state;
                // Queued, downloadable non-stream tracks start downloading when auto-download is
                // allowed.
                if(networkReady && state == CacheItem.State.QUEUED) {
                  if(track.isDownloadable() && !track.type.isStream()) {
                    activity.cacheService.downloadIfMissing(track.uri);
                  }
                } else if((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!playingThis || !isCurrent)) {
                  // Playing or streaming marks left on tracks that are not the current one are
                  // reset to STOPPED.
                  activity.cacheService.setState(uri, CacheItem.State.STOPPED);
                  changed = true;
                }
              }

              // The current track takes STREAMING, PLAYING or PAUSED from the service.
              if(playingThis && isCurrent) {
                AudioCacheService service;
                CacheItem.State newState;
                if(activity.audioService.isPlaying()) {
                  if(activity.audioService.isStreaming()) {
                    service = activity.cacheService;
                    newState = CacheItem.State.STREAMING;
                  } else {
                    service = activity.cacheService;
                    newState = CacheItem.State.PLAYING;
                  }
                } else {
                  // Neither playing nor paused: the current track's state is left as it is.
                  if(!activity.audioService.isPaused()) {
                    continue;
                  }

                  service = activity.cacheService;
                  newState = CacheItem.State.PAUSED;
                }

                service.setState(uri, newState);
                changed = true;
              }
            }
          }
        } else {
          // No audio service: only the downloaded flags are checked against the files, with the
          // same rules as above.
          int count = activity.playlist.size();
          changed = false;
          for(int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = activity.playlist.getItem(i);
            if(track != null) {
              String uri = track.uri;
              if(activity.cacheService.contains(uri)) {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                if(cacheItem.isDownloaded) {
                  if(storageReady && activity.cachedFileExists(cacheItem.filePath)) {
                    continue;
                  }

                  activity.cacheService.setDownloaded(uri, false);
                } else {
                  if(cacheItem.state != CacheItem.State.DOWNLOADED) {
                    continue;
                  }

                  if(storageReady && activity.cachedFileExists(cacheItem.filePath)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setState(uri, CacheItem.State.NONE);
                  }
                }

                changed = true;
              }
            }
          }
        }
      } else if(activity.playlist != null) {
        AudioCacheService service = activity.cacheService;
      }

      // Stays false when there is no playlist or no cache service.
      return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Runs after the task finishes unless cancelled, and redraws the rows only when something
     * changed.
     */
    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if(!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }

    }
  }
}
