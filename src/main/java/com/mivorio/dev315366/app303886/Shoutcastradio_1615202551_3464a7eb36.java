/*
 * Drives a radio-station playlist screen: a RecyclerView lists the stations, and a bound
 * AudioService plays them. Play, pause, stop and skip are sent to the service as start-service
 * intents, and its local broadcasts update the title, time, seek bar and play/pause buttons. The
 * playlist is either built directly from resource arrays or, when expandable, loaded or expanded
 * by the PlaylistManager service, whose broadcasts swap in the new playlist and hand it to the
 * audio service if that service was playing the same one. Binding and receiver registration happen
 * in onStart and are undone in onStop. Row context-menu commands fetch track info into a dialog,
 * share, set ringtones after permission checks, and drive AudioCacheService downloads.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest;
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
 * Serves as its own click, row-click and row-context-menu listener; the adapter built in
 * refreshList is handed this activity for all three roles.
 */
public class Shoutcastradio_1615202551_3464a7eb36 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

  /**
   * Stays -1 until onCreate fills it from StationNames.getTitleResId. Its only other use is as the
   * argument to StationNames.getStationName when share text must fall back to a station name.
   */
  int listIndexRestore = -1;
  /**
   * Holds the request code of a pending ringtone operation (1 ringtone, 2 notification, 3 alarm),
   * or -1 when nothing is pending. Every result, cancel or completion path resets it.
   */
  private int pendingPermissionRequest = -1;
  /**
   * Despite its name, this holds the track position of the pending ringtone operation;
   * onRequestPermissionsResult and onActivityResult read it back as the position argument.
   */
  private int pendingPermissionType = -1;
  private static boolean sTrackInfoEnabled = true;
  /**
   * True while the info dialog is up. It is saved in the instance state and cleared by the
   * dialog's OK and cancel handlers. While true, onCreate starts the playlist load with a zero
   * maximum age instead of the 24-hour one.
   */
  boolean showingTrackInfo;
  private String statusText;
  /**
   * A stream URI compared by isNewStatus: when the info request is for this same URI, the dialog
   * is shown without fetching stream data. It is carried across recreation under the key
   * LastBad7Html.
   */
  volatile String lastBadHtml;

  /**
   * Reread from PodcastPreferences on every onStart, because the preference can change while the
   * activity is stopped.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private CacheSession cacheBinder;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private boolean cacheBound;
  private Toast toast = null;
  /**
   * Both colors start from the same literal and are recomputed by applyToolbarColors from the
   * theme or the player background color.
   */
  private int primaryColor = -536870913, secondaryColor = -536870913;
  private Playlist playlist;
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * Static, so every instance shares one checker for the parent-reachability test.
   */
  private static ParentChecker parentChecker = new ParentChecker();
  /**
   * The ringtone, notification and alarm flags all start false. They gate both the context-menu
   * entries in onContextMenuCreating and the matching handlers in onContextItemSelected.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  /**
   * Controls whether the Share row command is offered and acted on. The separate shareMenuEnabled
   * below controls the toolbar share item.
   */
  private boolean shareAllowed = true;
  private boolean shareMenuEnabled = true;
  /**
   * Flipped on every blink tick, so the time view alternates between visible and invisible while
   * paused.
   */
  private boolean titleVisible = false; // toggled by the title hider

  // Receivers
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager broadcastManager;

  private boolean playlistExpandable;

  // Other
  private TextView timeCurrentView;
  private TextView trackTitleView;
  private SeekBar seekBar;
  private boolean autoStartPending; // true if we should start playing the playlist when possible
  private boolean activityRetained; // true if the activity was retained by calling onRetainCustomNonConfigurationInstance
  /**
   * Created when the activity is constructed, so it posts to the main thread; task callbacks use
   * it to return to the UI before touching dialogs.
   */
  private final Handler handler = new Handler();
  /**
   * Cancelled and cleared in onStop so a background pass doesn't outlive the bound cache service.
   */
  private AudioCacheSyncTask cacheSyncTask;
  /**
   * Each tick applies the current flag and then inverts it. From false, the first tick hides the
   * time, the next shows it, and so on. Callers that stop the blinker set the view VISIBLE
   * themselves, because it may have stopped on a hidden tick.
   */
  private BlinkTimer titleHider = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      if (timeCurrentView != null) {
        timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
        titleVisible = !titleVisible;
      }
    }
  });

  // This reads the position from the media player and starts itself again if playing
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          // A position of -1 means the service has no position, and the text falls back to 0:00.
          int time = audioService.getPosition();
          if (time != -1) {
            seekBar.setProgress(time);
            setTimeText(TimeFormatter.format(time));
          }
          else { // no progress
            seekBar.setProgress(time);
            setTimeText("0:00");
          }
          // The loop reschedules itself only while playing, so a pause or stop ends it;
          // syncPlaybackUi restarts it when playback resumes.
          if(audioService.isPlaying()) // if still playing then repeat the handler after 1 second
            seekBar.postDelayed(progressUpdater, 1000);
        }
        else { // no seek bar so just update the time text
          // Same update without a seek bar. The repeat is posted on the time view, because there
          // is no seek bar to post on.
          int time = audioService.getPosition();
          if (time != -1)
            setTimeText(TimeFormatter.format(time));
          else
            setTimeText("0:00");
          if (audioService.isPlaying())
            timeCurrentView.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };

  //  MivorioActivity Methods

  // Analytics methods

  @Override
  protected String getActivityTitleForAnalytics() {
    // The analytics title is the same string resource used as the activity title in onCreate.
    return getString(R.string.Shoutcastradio_1615202551_3464a7eb36_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  /**
   * Builds the event name by lowercasing the category and adding a suffix, so "Radio" becomes
   * "radio_event".
   */
  private static String getAnalyticsEvent() {
    String event = "Radio"; // $NON-NLS$
    return event.toLowerCase() + "_event"; // $NON-NLS$
  }

  // toolbar methods

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * A swatch of -1 means none was found, so the previous toolbarSwatchColor and controls
   * background are left unchanged. The player colors are reapplied either way.
   */
  @Override
  protected void onToolbarSwatchReady(int titlebarSwatchColor, int playerBackgroundColor) {
    // The media player buttons are at the bottom of the screen, in a linear layout.  Set the background color for that layout.
    if (titlebarSwatchColor != -1) {
      toolbarSwatchColor = titlebarSwatchColor;
      LinearLayout mediaLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (mediaLayout != null)
        mediaLayout.setBackgroundColor(toolbarSwatchColor);
    }

    applyToolbarColors(playerBackgroundColor);

  }

  private int toolbarSwatchColor;

  /**
   * onCreate passes -1, so on first display the color comes from the toolbar theme's text color.
   * If the theme attribute resolves to 0, primaryColor keeps its prior value. secondaryColor is
   * derived from the theme and the primary color, but the views updated here are all given
   * primaryColor.
   */
  private void applyToolbarColors(int playerBackgroundColor) {
    // If the background color is -1 then it wasn't set, so use the toolbar theme text color.

    if (playerBackgroundColor == -1) {
      int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        primaryColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
      }
    }
    else {
      primaryColor = playerBackgroundColor;
    }

    // The secondary color is derived from the toolbar theme and the primary color.
    secondaryColor = primaryColor;
    int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), primaryColor);
    }

    // Tints the play, pause and stop icons with SRC_IN and recolors the title and time text. Each
    // lookup is null-checked because the controls stub may not have inflated.
    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null)
      play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null)
      pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    TextView statusText = (TextView) findViewById(R.id.track_title);
    if (statusText != null)
      statusText.setTextColor(primaryColor);
    TextView currentTime = (TextView) findViewById(R.id.time_current);
    if (currentTime != null)
      currentTime.setTextColor(primaryColor);
    ImageView stop = (ImageView) findViewById(R.id.stop);
    if (stop != null)
      stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  // Other MivorioActivity methods

  @Override
  public String[] getParentClassNamesArray() {
    // Supplies the list of parent activity class names from a string-array resource.
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static checker with the "material" key.
    return parentChecker.isParentReachable(this, "material");
  }

  //  Android Activity Overrides

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The base class is set up first; the broadcast manager obtained next is needed by onStart to
    // register the receivers.
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    setTitle(R.string.Shoutcastradio_1615202551_3464a7eb36_activity_title);

    // Inflate the radio controls
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    // The stub is swapped for the radio controls layout. With setInflatedId(NO_ID), the inflated
    // root keeps the id its own layout gives it. If inflation yields nothing, the stub is hidden.
    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      controlsStub.setInflatedId(View.NO_ID);
      if (controlsStub.inflate() == null)
        controlsStub.setVisibility(View.GONE);
    }

    // The buttons may already be set, so each is looked up only if still null. All three route
    // clicks to onClick.
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton) findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    // The adapter is attached later by refreshList, once a playlist exists; until then the list is
    // empty.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // Set only on the first pass, while the field still holds its -1 initial value.
    if (listIndexRestore == -1)
      listIndexRestore = StationNames.getTitleResId(this);

    // Becomes true when a saved pending info item shows that a track-info fetch was in progress
    // when the activity was torn down.
    boolean getTrackInfo = false;
    // Restore the saved data
    if (savedInstanceState != null) {
      // Restores the dialog and menu state written by onSaveInstanceState; the keys on both sides
      // must match.
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingInfoItem != null)
        getTrackInfo = true;
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POSITION, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT);
      // Redisplays the last title text so the controls don't come back blank after rotation.
      if (statusText != null)
        setTrackTitle(statusText);
      progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    }

    // Store the autoplay flags that may be passed in.  If this is a notification startup, treat it like a new startup.
    boolean fromNotification = false;
    Intent startIntent = getIntent();
    if (startIntent != null) {
      // Defaults to -1, meaning no specific track should autoplay.
      autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1); //$NON-NLS$
      fromNotification = startIntent.getBooleanExtra("fromNotification", false); //$NON-NLS$
    }
    // Only a fresh launch that did not come from the notification asks for playback to start.
    // Recreation and notification launches leave the current playback alone.
    if (savedInstanceState == null && !fromNotification)
      autoStartPending = true;

    boolean isLoadingOrExpanding = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.isLoadingOrExpanding(this);
    // If the PlaylistManager is loading a playlist then let the receiver handle it, otherwise load either the last saved version of
    // the playlist or the default version.
    if (!isLoadingOrExpanding) {
      // Expandable playlists go through the PlaylistManager service and arrive later by broadcast.
      // Otherwise the list is built synchronously from the resource arrays.
      boolean exists = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202551_3464a7eb36_track_types, R.array.Shoutcastradio_1615202551_3464a7eb36_track_files);
      playlistExpandable = exists;
      if (exists) {
        needRefreshAction = true;
        // Allows a saved playlist up to 86400000 ms (24 × 60 × 60 × 1000, one day) old. The age
        // drops to zero when the info dialog is showing or an info fetch was pending.
        long maxAgeMilliSecs = !showingTrackInfo && !getTrackInfo ? 86400000L : 0L;
        startPlaylistLoad(maxAgeMilliSecs);
      }
      else {
        // Build the playlist from the resource arrays.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // The same path, source, shuffle and repeat settings are used by expandPlaylist, so both
        // build paths describe the same playlist.
        builder.path = "Shoutcastradio_1615202551_3464a7eb36/radio_playlist_39";
        builder = builder.withResources(this,
                  R.array.Shoutcastradio_1615202551_3464a7eb36_track_files,
                  R.array.Shoutcastradio_1615202551_3464a7eb36_track_titles,
                  R.array.Shoutcastradio_1615202551_3464a7eb36_track_descriptions,
                  R.array.Shoutcastradio_1615202551_3464a7eb36_track_types);
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        // Shuffle comes from the saved preference; repeat always starts OFF here.
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        playlist = builder.build();
        // Attaches the adapter and, if the audio service is already bound, may start autoplay.
        refreshList();
      }
    }
    else {
      // The PlaylistManager is busy with the playlist.  If the activity is new, check whether the playlist is expandable.
      if (savedInstanceState == null)
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202551_3464a7eb36_track_types, R.array.Shoutcastradio_1615202551_3464a7eb36_track_files);
      if (Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.isExpanding(this)) {
        // The PlaylistManager is expanding the playlist so show the progress action.
        showRefreshAction();
      }
    }

    // Makes the hardware volume keys adjust music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Records the display rotation at creation.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      lastRotation = display.getRotation();

    // -1 means there is no player background color, so applyToolbarColors uses the theme's colors.
    int  titlebarColor = -1;
    applyToolbarColors(titlebarColor);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    // Cancels the info task and drops the pending item so no callback shows a dialog on a
    // destroyed activity. Unbinding and unregistering happen earlier, in onStop.
    if (infoLoadTask != null) {
      infoLoadTask.cancel(true);
      infoLoadTask = null;
    }
    pendingInfoItem = null;
    // Release the reference to the audio service.
    audioService = null;
    super.onDestroy();
    if (titleHider != null) titleHider.stop();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case TRACK_INFO_DIALOG_ID: {
        // Grab the track info view and set up the views.
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is kept in trackInfoView so that onPrepareDialog can fill it each time the
        // managed dialog is shown.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Both the OK and cancel paths clear the flag, so a later recreation does not
                    // reopen the dialog.
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                  @Override
                  public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                  }
                })
                .create();
        break;
      }
      case TRACK_INFO_PROGRESS_DIALOG_ID: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the spinner aborts the running info task. removeDialog makes the next
        // showDialog build a fresh progress dialog, which triggers a new fetch in onPrepareDialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

          @Override
          public void onCancel(DialogInterface dialog) {
            if (infoLoadTask != null) {
              infoLoadTask.cancel(true);
              infoLoadTask = null;
              pendingInfoItem = null;
              removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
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

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // When sharing is enabled, the toolbar share item is always shown as an action with its icon.
    // Otherwise it is removed from the menu.
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // The refresh item exists only for expandable playlists. If an expansion started before the
    // menu was built, progressWhenReady makes it show progress now.
    if (!needRefreshAction) {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    else {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady)
        showRefreshAction();
    }

    // Calls the base class's three-argument overload with the inflater.
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      // Always reports that there is no current track.
      case R.id.goto_current_track: {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      case R.id.refresh: {
        // Saves the scroll position and playback state before expansion replaces the playlist.
        savePlaybackState();
        expandPlaylist();
        String event = getAnalyticsEvent();
        String label = getActivityTitleForAnalytics();
        handled = true;
        break;
      }
      // The repeat commands do nothing without a playlist, and then leave the item to the base
      // class.
      case R.id.repeat_mode_all: {
        handled = false;
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_off: {
        handled = false;
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_single: {
        handled = false;
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      }
      // While the service is active, the share text is the listening_to string with the
      // now-playing text, plus the stream URI for remote items. Otherwise it uses the current
      // playlist item's label. If both give nothing, it names the station via listIndexRestore.
      // For example, now-playing "Jazz" on a remote item sends the formatted string, a space and
      // the URI.
      case R.id.share: {
        String shareText = "";
        if (audioService != null && audioService.isActive()) {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
            shareText = getString(R.string.listening_to, nowPlaying);
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isRemote()) {
            if (shareText.length() > 0)
              shareText = shareText + " ";
            shareText = shareText + currentItem.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
          shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        String title = shareText.length() == 0 ? getString(R.string.listening_to, StationNames.getStationName(this, listIndexRestore)) : shareText;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        startActivity(intent);
        handled = true;
        break;
      }
      // The shuffle commands report unhandled, so the base class also receives the item after the
      // mode is set.
      case R.id.shuffle_mode_off: {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
      }
      case R.id.shuffle_mode_on: {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      }
      case R.id.stop: {
        // Stops through the service's own stop action; the command does nothing while unbound.
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        handled = true;
        break;
      }
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Remember the list position and playlist settings
    savePlaybackState();

    // Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again when a
    // configuration change retains the instance.
    activityRetained = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case TRACK_INFO_DIALOG_ID: {
        // Fills the dialog only when it is meant to be showing and its view exists.
        if (!showingTrackInfo || trackInfoView == null)
          break;

        // Set the text for any views that have been found.  There might not be any.
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        // An empty or null title shows the track_has_no_title text instead.
        if (titleView != null)
          titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each section (artist, album, year, stream status, description) follows one rule: its
        // heading, divider line and text are all VISIBLE when the field is non-empty and all GONE
        // otherwise, so empty fields leave no gap.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeadingView != null)
            artistHeadingView.setVisibility(View.VISIBLE);
          if (artistLineView != null)
            artistLineView.setVisibility(View.VISIBLE);
          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (artistHeadingView != null)
            artistHeadingView.setVisibility(View.GONE);
          if (artistLineView != null)
            artistLineView.setVisibility(View.GONE);
          if (artistView != null)
            artistView.setVisibility(View.GONE);
        }
        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeadingView != null)
            albumHeadingView.setVisibility(View.VISIBLE);
          if (albumLineView != null)
            albumLineView.setVisibility(View.VISIBLE);
          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (albumHeadingView != null)
            albumHeadingView.setVisibility(View.GONE);
          if (albumLineView != null)
            albumLineView.setVisibility(View.GONE);
          if (albumView != null)
            albumView.setVisibility(View.GONE);
        }
        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeadingView != null)
            yearHeadingView.setVisibility(View.VISIBLE);
          if (yearLineView != null)
            yearLineView.setVisibility(View.VISIBLE);
          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (yearHeadingView != null)
            yearHeadingView.setVisibility(View.GONE);
          if (yearLineView != null)
            yearLineView.setVisibility(View.GONE);
          if (yearView != null)
            yearView.setVisibility(View.GONE);
        }
        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeadingView != null)
            shoutcastHeadingView.setVisibility(View.VISIBLE);
          if (shoutcastLineView != null)
            shoutcastLineView.setVisibility(View.VISIBLE);
          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (shoutcastHeadingView != null)
            shoutcastHeadingView.setVisibility(View.GONE);
          if (shoutcastLineView != null)
            shoutcastLineView.setVisibility(View.GONE);
          if (shoutcastView != null)
            shoutcastView.setVisibility(View.GONE);
        }
        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeadingView != null)
            descriptionHeadingView.setVisibility(View.VISIBLE);
          if (descriptionLineView != null)
            descriptionLineView.setVisibility(View.VISIBLE);
          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            // Restore the scroll position after layout, so use post.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // The scroll is posted because the new text isn't laid out yet; scrolling immediately
            // would be clamped to the old content height.
            if (scrollView != null) {
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        }
        else {
          if (descriptionHeadingView != null)
            descriptionHeadingView.setVisibility(View.GONE);
          if (descriptionLineView != null)
            descriptionLineView.setVisibility(View.GONE);
          if (descriptionView != null)
            descriptionView.setVisibility(View.GONE);
        }
        break;
      }
      case TRACK_INFO_PROGRESS_DIALOG_ID: {
        // The track whose info is wanted is captured, because the callbacks below outlive this
        // call.
        final AudioItem trackItem = pendingInfoItem;
        // With no pending item, there is nothing to fetch. The spinner is removed on the next loop
        // pass rather than in the middle of preparing it.
        if (trackItem == null) {
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
              }
            });
          }
          break;
        }
        // Streams get server statistics from StreamInfoTask2, unless isNewStatus says this URI
        // matches lastBadHtml; then the dialog opens at once with StreamInfo.none().
        if (trackItem.type.isStream()) {
          String trackUri = trackItem.uri;
          // Start an info task for a new status, otherwise show the info without stream data.
          if (!isNewStatus(trackUri)) {
            StreamInfo streamInfo = StreamInfo.none();
            showTrackInfoDialog(trackItem, streamInfo);
          }
          else {
            pendingInfoItem = trackItem;
            StreamInfoListener streamInfoListener = new StreamInfoListener() {

              @Override
              public void onStreamInfoReceived(StreamInfo streamInfo) {
                showTrackInfoDialog(trackItem, streamInfo);
              }

              @Override
              public void onStreamInfoError() {

                // Errors arrive off the main thread, so the fallback dialog is posted through the
                // handler.
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      showTrackInfoDialog(trackItem, StreamInfo.none());
                    }
                  });
                }
              }
            };
            StreamInfoTask2 streamInfoTask = new StreamInfoTask2(streamInfoListener);
            infoLoadTask = streamInfoTask;
            streamInfoTask.execute(new String[] { trackUri });
          }
        } // if this is a live stream item
        else {
          // This is a new track, so start a new info task
          pendingInfoItem = trackItem;
          // Non-stream tracks read their tag data: asset files through AssetInfoTask, network
          // files through TrackInfoTask. Any error falls back to the title-only dialog via
          // TrackInfo.none().
          TrackInfoListener trackInfoListener = new TrackInfoListener() {

            @Override
            public void onTrackInfoReceived(TrackInfo trackInfo) {
              showTrackInfoDialog(trackItem, trackInfo);
            }

            @Override
            public void onTrackInfoError() {

              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    pendingInfoItem = null;
                    showTrackInfoDialog(trackItem, TrackInfo.none());
                  }
                });
              }
            }
          };
          if (trackItem.isAsset()) {
            AssetInfoTask trackInfoTask = new AssetInfoTask(trackInfoListener);
            infoLoadTask = trackInfoTask;
            try {
              // A playlist folder is prefixed to the asset name; folder "music" and URI "a.mp3"
              // open "music/a.mp3".
              String fileName = trackItem.uri;

              // If a folder is set, prepend it to the file name.
              String folder = playlist.folder;
              if (folder != null && !"".equals(folder))
                fileName = folder + "/" + fileName;

              // Open the asset file descriptor and start the task with it.
              AssetFileDescriptor afd = getAssets().openFd(fileName);
              trackInfoTask.execute(new AssetFileDescriptor[] { afd });
            }
            catch (IOException e) {
              // If the asset can't be opened, the fetch is abandoned and the title-only dialog is
              // posted instead.
              e.printStackTrace();
              infoLoadTask = null;
              pendingInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    showTrackInfoDialog(trackItem, TrackInfo.none());
                  }
                });
              }
            }
          } // if this is an asset track
          else {
            TrackInfoTask trackInfoTask = new TrackInfoTask(trackInfoListener);
            infoLoadTask = trackInfoTask;
            trackInfoTask.execute(new String[] { trackItem.uri });
          } // if this is a network file track
        }
        break;
      }
    }
  }

  // Broadcast receivers

  public class AudioServiceReceiver extends BroadcastReceiver {

    public AudioServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The state, position, now-playing, track and error broadcasts from the audio service are
      // all handled here.
      String action = intent.getAction();

      // Ignore any broadcasts from an audio service that is handling another playlist
      if (!isPlaylistCurrent())
        return;

      // Received when the playback state changes
      if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
        // The STATE extra names an AudioService.PlaybackState constant and is decoded with
        // valueOf.
        final String status = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
        intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(status)) {
          // Preparing shows the pause button, takes the title from the service, and resets the
          // time and seek bar to zero.
          case Preparing: {
            if (audioService != null)
              setTrackTitle(audioService.getNowPlayingText());
            updatePlayPauseButtons(true);
            if (titleHider != null && timeCurrentView != null) {
              titleHider.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (seekBar != null)
              seekBar.setProgress(0);
            setTimeText("0:00");
            break;
          }
          case Stopped: {
            // The seek bar is looked up again here, because onStop cleared the reference.
            if (seekBar == null)
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            if (seekBar != null)
              seekBar.setProgress(0);
            setTimeText("0:00");

            // There's no player so set the play button mode.
            updatePlayPauseButtons(false);

            // Stop the blinker so only the status text appears.
            if (titleHider != null && timeCurrentView != null) {
              titleHider.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }

            // A leftover title is blanked on stop, but the no_track text is kept.
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
              setTrackTitle("");
            break;
          }
          case Paused: {
            updatePlayPauseButtons(false);

            // Blink the time while paused
            if (titleHider != null) {
              titleHider.start();
            }
            break;
          }
          case Playing: {
            syncPlaybackUi();
            updatePlayPauseButtons(true);
            if (titleHider != null && timeCurrentView != null) {
              titleHider.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          }
          default: {
            break;
          }
        }

        // Trigger a redraw of the list view for the current track indicator.
        RecyclerView recyclerView = Shoutcastradio_1615202551_3464a7eb36.this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();

        return;
      }

      // Received when the playback position changes
      if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // A missing position extra counts as 0 and shows 0:00.
          int time = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          seekBar.setProgress(time);
          setTimeText(TimeFormatter.format(time));
        }
        else {
          int time = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(time));
        }
        return;
      }

      // Received when the now playing text changes
      if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String trackText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
        // Empty text becomes no_track. While stopped, new text is blanked unless the title already
        // shows no_track, so a stale title doesn't reappear after stop.
        if (trackText == null || trackText.length() == 0)
          trackText = getString(R.string.no_track);
        else if (audioService != null) {
          AudioService.PlaybackState playbackState = audioService.getState();
          if (playbackState == AudioService.PlaybackState.Stopped) {
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
              trackText = "";
          }
        }
        setTrackTitle(trackText);
        return;
      }

      // Received when the playback moves to a new track
      if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
        return;
      }

      if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) { //$NON-NLS$
        // Error messages replace the title; a missing message leaves the title as it is.
        String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
        if (message != null)
          setTrackTitle(message);
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  // Handles the playlist load, expand, save and error broadcasts from the PlaylistManager.
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Handles the load, not-loaded, expand, save and error broadcasts from this screen's
      // PlaylistManager.
      String action = intent.getAction();

      // Received after playlist has been successfully loaded
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Check whether the audio service is playing this activity's playlist, or none.
        boolean sameQueue = audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

        // New playlists always start with repeat OFF and the saved shuffle mode.
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();

        // Refresh the list
        Playlist playlist = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          // Replace the old playlist with the new one.
          Shoutcastradio_1615202551_3464a7eb36.this.playlist = playlist;

          // Apply settings to the new playlist
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // updateServicePlaylist moves the service's current track and playback state onto the
          // new object. refreshList rebinds the adapter. savePlaylist writes the result back
          // through the manager.
          updateServicePlaylist(playlist);
          refreshList();

          savePlaylist();

          // If this activity loaded the playlist that the audio service is playing, then transfer it to the audio service
          if (sameQueue) {
            // Repeats the handover whenever the service had no playlist or the same one.
            audioService.setPlaylist(Shoutcastradio_1615202551_3464a7eb36.this.playlist);
            audioService.playerType = 3;
          }

          // After the swap, the controls are resynced, and a paused service restarts the blinker.
          syncPlaybackUi();
          if (audioService != null && isPlaylistCurrent()) {
            AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Paused) {
              // Blink the time while paused
              if (titleHider != null)
                titleHider.start();
            }
          }
        }
        return;
      }

      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No saved playlist was found, so expand this playlist.
        expandPlaylist();
        return;
      }

      // Received after playlist has been successfully expanded
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Mirrors the load branch, except nothing is saved here, because expandPlaylist asks the
        // manager to save after expanding.
        boolean sameQueue = audioService != null
            && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

        // Refresh the list
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist playlist = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          // Replace the old playlist with the new one.
          Shoutcastradio_1615202551_3464a7eb36.this.playlist = playlist;

          // Apply settings to the new playlist
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          updateServicePlaylist(playlist);
          refreshList();

          // If this activity loaded the playlist that the audio service is playing, then transfer it to the audio service
          if (sameQueue) {
            audioService.setPlaylist(Shoutcastradio_1615202551_3464a7eb36.this.playlist);
            audioService.playerType = 3;
          }
        }

        // Runs even when the manager reported no playlist, so the spinner never stays on.
        hideRefreshAction();
        return;
      }

      // Received after playlist has been successfully saved
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        return;
      }

      // Received if not able to load, expand or save the playlist
      if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS$
        String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // The STATUS extra names a PlaylistStatus constant; only an expansion failure needs a UI
          // response.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING: {
              // Playlist expansion failed, so stop the progress indicator.
              hideRefreshAction();
              break;
            }
            default:
              break;
          }
        }
        return;
      }
    }
  }

  // Handle clicks on list items
  @Override
  public void onItemClick(int position) {
    // Negative positions, which RecyclerView uses for a row no longer in the adapter, are ignored.
    if (position < 0) {
      return;
    }
    playTrack(position);
    String event = getAnalyticsEvent();
    String label = getActivityTitleForAnalytics();
  }

  // Playlist and audio service methods

  private void playTrack(int position) {
    // Moves the playlist cursor, then sends the service a play request for that index with
    // autoplay off.
    AudioItem playItem;
    if (playlist != null)
      playlist.setCurrentIndex(position);
    // The item is taken from the adapter rather than the playlist; a missing adapter or service
    // means only the cursor moves.
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    playItem = adapter != null ? adapter.getItem(position) : null;
    if (playItem != null && audioService != null) {
      // Assign the current playlist to the audio service before starting the track.
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
      startService(intent);
      // Clearing the cached title view makes syncPlaybackUi reload the title from the service.
      trackTitleView = null;

      // The first play while unbound binds with the same intent; bindRequested stops onStart from
      // binding a second time.
      if (!serviceBound) {
        // Bind to the audio service
        bindRequested = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else {
        // Sync up the playback UI with the audio service
        syncPlaybackUi();
      }
    }
  }

  // Assigns the new playlist to the audio service, keeping the current track and playback state if it is the same playlist.
  private void updateServicePlaylist(Playlist playlist) {
    // When the service holds a different playlist, it is left alone and keeps playing it.
    if (audioService != null && playlist != null) {
      Playlist currentPlaylist = audioService.getPlaylist();
      if (currentPlaylist != null) {
        Playlist.ensureInitialized();
        // If the service's playlist is still the activity's old object, the old index is already
        // correct. Otherwise the service's current item is looked up in the new playlist, first by
        // item and then by URI. For example, if the service is on item X at index 4 and X now sits
        // at 6, the cursor is set to 6.
        if (!currentPlaylist.isSameInstance((Object) this.playlist)) {
          if (!currentPlaylist.isSameAs(playlist))
            return;
          // If the currently playing track is current, then use this position, otherwise search for the track in the new playlist.
          int currentTrack = currentPlaylist.getCurrentIndex();
          if (currentTrack == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              currentTrack = playlist.indexOf(currentItem);
              if (currentTrack == -1)
                currentTrack = playlist.indexOfUri(currentItem.uri);
            }
            else {
              currentTrack = -1;
            }
          }
          if (playlist.isValidIndex(currentTrack))
            playlist.setCurrentIndex(currentTrack);
        }
        // The playback state is copied across so the new object reports playing or paused
        // correctly.
        playlist.playbackState = audioService.getState(); // Transfer the playback state to the new playlist object.
      }
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
    }
  }

  @Override
  public void onClick(View view) {
    if (view == null)
      return;
    int id = view.getId();

    // Play always hands this activity's playlist to the service and starts at its current index,
    // or at 0 when there is no playlist.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int position = playlist != null ? playlist.getCurrentIndex() : 0;
        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
        startService(intent);
        String event = getAnalyticsEvent();
        String label = getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    }
    else if (id == R.id.prev) {
      // When the service is playing this playlist, prev and next go through it. Otherwise only the
      // local cursor moves, and the list redraws to show it.
      if (isPlaylistCurrent()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
      }
      else if (this.playlist != null) {
        playlist.previous();
        RecyclerView recyclerView = Shoutcastradio_1615202551_3464a7eb36.this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
        Toast.makeText(Shoutcastradio_1615202551_3464a7eb36.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (id == R.id.next) {
      if (isPlaylistCurrent()) {
        Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
        startService(intent);
      }
      else if (this.playlist != null) {
        playlist.next(Playlist.AdvanceReason.MANUAL);
        RecyclerView recyclerView = Shoutcastradio_1615202551_3464a7eb36.this.recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
        Toast.makeText(Shoutcastradio_1615202551_3464a7eb36.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else {
      // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, and shows a toast for the
      // new mode.
      if (id == R.id.indicator_shuffle) {
        if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat) {
        // The repeat indicator cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. A missing playlist or
        // mode counts as OFF.
        switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
          case OFF: {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
          case ONE_TRACK: {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS: {
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
        }
      }
    }
  }


  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The row adds each menu entry with the row position as its item id and the command as its
    // group id (see onContextMenuCreating), so both are decoded here.
    int position = item.getItemId();
    if (position == -1)
      return super.onContextItemSelected(item);
    int category = item.getGroupId();
    switch (category) {
      case 14: {
        playTrack(position);
        String event = getAnalyticsEvent();
        String label = getActivityTitleForAnalytics();
        break;
      }
      case 15: {
        playTrack(position);
        String event = getAnalyticsEvent();
        String label = getActivityTitleForAnalytics();
        break;
      }
      case 16: {
        // Pause the track.
        if (audioService != null && playlist != null && isPlaylistCurrent() && playlist.isCurrentIndex(position)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;
      }
      case 17: {
        // Stop the track.
        if (audioService != null && playlist != null && isPlaylistCurrent() && playlist.isCurrentIndex(position)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;
      }
      case 18: {
        // Purge track from cache.  Also release the player if this is the current track.
        if (audioService != null && playlist != null) {
          boolean refresh = false;
          if (isPlaylistCurrent() && playlist.isCurrentIndex(position)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stop();
            if (audioCacheService != null)
              audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
            refresh = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
            refresh = true;
          }
          if (refresh) {
            // Trigger a redraw.
            RecyclerView recyclerView = Shoutcastradio_1615202551_3464a7eb36.this.recyclerView;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      }
      case 1: {
        // Ringtone
        if (ringtoneAllowed) {
          if (canWriteSettings())
            requestRingtonePermission(1, position);
          else
            requestWriteSettingsPermission(1, position);
        }
        break;
      }
      case 2: {
        // Notification sound
        if (notificationAllowed) {
          if (canWriteSettings())
            requestRingtonePermission(2, position);
          else
            requestWriteSettingsPermission(2, position);
        }
        break;
      }
      case 3: {
        // Alarm sound
        if (alarmAllowed) {
          if (canWriteSettings())
            requestRingtonePermission(3, position);
          else
            requestWriteSettingsPermission(3, position);
        }
        break;
      }
      case 4: {
        // Share
        if (shareAllowed) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem shareItem = playlist.getItem(position);
            if (shareItem != null) {
              String title = buildTrackLabel(shareItem);
              if (title.length() == 0)
                title = getString(R.string.listening_to, StationNames.getStationName(this, listIndexRestore));
              intent = new Intent(android.content.Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
            }
            else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null)
            startActivity(intent);
        }
        break;
      }
      case 6: {
        // Show the track info
        if (playlist != null) {
          AudioItem infoItem = playlist.getItem(position);
          if (infoItem != null) {
            // Only records the item and opens the spinner; the fetch itself starts in
            // onPrepareDialog.
            pendingInfoItem = infoItem;
            showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
          }
        }
        break;
      }
      case 11: {
        // Play in background.  Only available for downloadable tracks that are not live streams.
        if (playlist != null) {
          AudioItem backgroundItem = playlist.getItem(position);
          if (backgroundItem != null && backgroundItem.isRemote() && !backgroundItem.type.isStream()) {
            // Create a pending intent that will be used from the AudioCacheService
            int requestCode = RequestCodes.next();
            Playlist backgroundPlaylist = playlist;
            String itemTitle = backgroundItem.title;
            Intent backgroundIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
            backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            if (backgroundPlaylist != null)
              backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", backgroundPlaylist.id);
            backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.getActionPrefix());
            if (itemTitle != null && !itemTitle.isEmpty())
              backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", itemTitle);
            // The cache service gets a pending load intent for the saved playlist file, alongside
            // the play intent, so playback can start after the download completes.
            Intent loadIntent = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.newLoadIntent(this, "Shoutcastradio_1615202551_3464a7eb36_playlist.json");
            backgroundIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                      PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent autoplayPendingIntent = PendingIntent.getService(this, requestCode, backgroundIntent, 0);
            if (autoplayPendingIntent != null) {
              // When the cache service is bound, it is called directly. Otherwise an equivalent
              // intent starts it.
              if (audioCacheService != null)
                audioCacheService.download(backgroundItem.uri, false, true, autoplayPendingIntent);
              else {
                // The cache service isn't bound, so start it with an intent.
                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", backgroundItem.uri);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayPendingIntent);
                startService(intent);
              }
              String event = getAnalyticsEvent();
              String label = getActivityTitleForAnalytics();
            }
            else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      }
      case 12: {
        // Start downloading the selected track.
        if (playlist != null) {
          AudioItem downloadTrackItem = playlist.getItem(position);
          // Downloads apply only to remote files; streams and local assets are skipped.
          if (downloadTrackItem != null && downloadTrackItem.isRemote() && !downloadTrackItem.type.isStream()) {
            if (audioCacheService != null)
              audioCacheService.downloadIfMissing(downloadTrackItem.uri);
            else {
              // The cache service isn't bound, so start it with an intent.
              Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadTrackItem.uri);
              intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      }
      case 13: {
        // Stop downloading the selected track.
        if (playlist != null && audioCacheService != null) {
          AudioItem stopItem = playlist.getItem(position);
          if (stopItem != null)
            audioCacheService.cancelDownload(stopItem.uri);
        }
        break;
      }
      case 19: {
        // Delete the selected track's download
        if (playlist != null) {
          AudioItem removeItem = playlist.getItem(position);
          if (removeItem != null) {
            if (audioCacheService != null)
              audioCacheService.deleteDownload(removeItem.uri);
            else {
              // The cache service isn't bound, so start it with an intent.
              Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", removeItem.uri);
              startService(intent);
            }
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
    }
    // True is returned for every listed group, even when its guard conditions made it do nothing.
    return true;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Runs when the system write-settings screen returns. Access is re-checked, because the result
    // code doesn't show whether it was granted.
    if (requestCode == REQUEST_CODE_CHANGE_SYSTEM_SETTING_PERMISSION) {
      // Check to see if the permission was actually granted and start the pending operation.
      boolean granted = canWriteSettings();
      if (granted) {
        if (pendingPermissionRequest != -1 && pendingPermissionType != -1) {
          // Resumes the stored ringtone request with its code and position.
          requestRingtonePermission(pendingPermissionRequest, pendingPermissionType);
        }
      }
      else {
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
      }
    }

    // Pass the event on to the super class
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onContextMenuCreating(ContextMenu menu, int position) {
    // Only valid rows get a menu. The group ids used here (6 info, 1 ringtone, 2 notification, 3
    // alarm, 4 share) select the branch in onContextItemSelected.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone also needs telephony, so the entry is hidden on devices without a phone radio.
      if (ringtoneAllowed && hasTelephony())
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      if (notificationAllowed)
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmAllowed)
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareAllowed) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }


  // Synchronizes the audio cache states with the playlist and the audio service in the background.
  final class AudioCacheSyncTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Must be assigned before execute; doInBackground dereferences it at once.
     */
    Shoutcastradio_1615202551_3464a7eb36 activity;

    @Override
    protected Boolean doInBackground(Void... params) {
      if (activity.playlist == null || activity.audioCacheService == null)
        return false;
      // With caching disabled, fileExists stays false, so every item marked as having a file is
      // reset to not downloaded.
      boolean cacheAvailable = CacheSettings.isCacheEnabled();
      boolean deleteWhenDonePlaying = CacheSettings.isAutoDownloadEnabled();
      boolean changed = false;

      if (activity.audioService != null) {
        // For each playlist item known to the cache, the cached state is reconciled with the files
        // on disk, and playing states are reconciled with the service.
        boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
        // For another playlist, AudioItem.empty() stands in so no item counts as current.
        AudioItem currentItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
        int n = activity.playlist.size();
        for (int i = 0; i < n; ++i) {
          if (isCancelled())
            break;
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String uri = item.uri;
            boolean isCurrentTrack = item.matches(currentItem);
            // Only items known to the cache service are updated.
            if (activity.audioCacheService.contains(uri)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(uri);
              boolean fileExists = false;
              // An entry that claims a file but whose file is missing, or has no file name, is
              // marked not downloaded.
              if (cacheItem.fileAvailable) {
                if (cacheAvailable && activity.audioCacheService != null) {
                  if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                    String fileName = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                    File file = new File(fileName);
                    fileExists = file.exists();
                  }
                }
                if (!fileExists) {
                  activity.audioCacheService.setDownloaded(uri, false);
                  changed = true;
                }
              }
              else {
                // If the state is downloaded then check to see if the file exists and set the state accordingly.
                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheAvailable && activity.audioCacheService != null) {
                    if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                      String fileName = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                      File file = new File(fileName);
                      fileExists = file.exists();
                    }
                  }
                  if (fileExists)
                    activity.audioCacheService.setDownloaded(uri, true);
                  else
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  changed = true;
                }
              }
              CacheItem.CacheState itemState = cacheItem.state;
              // With auto-download on, queued remote non-stream items are asked to download if
              // missing.
              if (deleteWhenDonePlaying && itemState == CacheItem.CacheState.QUEUED) {
                if (item.isRemote() && !item.type.isStream())
                  activity.audioCacheService.downloadIfMissing(item.uri);
              }
              else if (itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) {
                // A track that is no longer the current one is set to stopped.
                if (!isCurrent || !isCurrentTrack) {
                  activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // The current track's state is set from the service whether or not the cache knew the
            // URI. If the service is neither playing nor paused, the item is skipped.
            if (isCurrent && isCurrentTrack) {
              CacheItem.CacheState newState;
              AudioCacheService cacheService;
              if (activity.audioService.isPlaying()) {
                cacheService = activity.audioCacheService;
                if (activity.audioService.isStreaming())
                  newState = CacheItem.CacheState.STREAMING;
                else
                  newState = CacheItem.CacheState.PLAYING;
              }
              else if (activity.audioService.isPaused()) {
                newState = CacheItem.CacheState.PAUSED;
                cacheService = activity.audioCacheService;
              }
              else
                continue;
              cacheService.setState(uri, newState);
              changed = true;
            }
          }
        }

      }
      else { // if audio service is NULL
        // Only the downloaded state of the cache items is checked.
        int n = activity.playlist.size();
        // Without a service, only the file-based checks run; playing states are left as they are.
        for (int i = 0; i < n; ++i) {
          if (isCancelled())
            break;
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String uri = item.uri;
            if (activity.audioCacheService.contains(uri)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(uri);
              boolean fileExists = false;
              if (cacheItem.fileAvailable) {
                if (cacheAvailable && activity.audioCacheService != null) {
                  if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                    String fileName = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                    File file = new File(fileName);
                    fileExists = file.exists();
                  }
                }
                if (!fileExists) {
                  activity.audioCacheService.setDownloaded(uri, false);
                  changed = true;
                }
              }
              else {
                // If the state is downloaded then check to see if the file exists and set the state accordingly.
                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheAvailable && activity.audioCacheService != null) {
                    if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                      String fileName = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                      File file = new File(fileName);
                      fileExists = file.exists();
                    }
                  }
                  if (fileExists)
                    activity.audioCacheService.setDownloaded(uri, true);
                  else
                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                  changed = true;
                }
              }
            }
          }
        }
      } // if the audio service is NULL
      // True if any entry was changed, so onPostExecute knows whether to redraw.
      return changed;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean changed) {
      // Make sure changes were complete before updating UI
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }

  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Get the service from the binder.
      audioService = (AudioService) ((ServiceBinder) service).service.get();
      serviceBound = true;

      // Sync up the player with the audio service.
      syncPlaybackUi();
      // Restarts the blinker if the service is already paused on this playlist.
      if (audioService != null && isPlaylistCurrent()) {
        AudioService.PlaybackState state = audioService.getState();
        if (state == AudioService.PlaybackState.Paused) {
          // Blink the time while paused
          if (titleHider != null)
            titleHider.start();
        }
      }

      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();

        // An empty service gets this playlist. A service playing the same playlist keeps its own
        // object, which the activity and adapter then adopt, so both share one cursor.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          // The audio service has no playlist, so give it this activity's playlist.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        else if (playlist.isSameAs(servicePlaylist)) {
          // The audio service is playing this playlist, so use its playlist object.
          playlist = servicePlaylist;
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1615202551_3464a7eb36.this.recyclerView.getAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }

        // Check for the autoplay flags. As in refreshList, playback starts only when the service is
        // stopped, or paused on another playlist.
        boolean restart = audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent());
        if (autoPlayTrack >= 0) {
          // Start the requested track playing if needed and clear the flags
          if (restart)
            playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoStartPending = false;
        }
        else if (autoStartPending) {
          // Start the first track playing if needed and clear the flag
          if (restart)
            playTrack(0);
          autoStartPending = false;
        }
      } // if playlist has been set
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Only the flag is cleared; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Get the service from the binder.
      audioCacheService = (AudioCacheService) ((ServiceBinder) service).service.get();
      cacheBound = true;

      // Selects the shared cache file first, then merges this screen's own cache file into it.
      audioCacheService.selectCache("audio_cache.dat");
      audioCacheService.mergeCache("Shoutcastradio_1615202551_3464a7eb36_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      cacheBound = false;
      cacheBinder = null;
    }
  };

  // Internal methods

  private void startPlaylistLoad(long maxAgeMilliSecs) {
    // The manager loads the saved playlist JSON and answers with PLAYLIST_LOADED, or
    // PLAYLIST_NOT_LOADED when no usable copy exists within maxAgeMilliSecs.
    Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.class);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202551_3464a7eb36_playlist.json");
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
    startService(playlistIntent);
  }

  private void requestWriteSettingsPermission(int stream, int pos) {
    // Show a dialog explaining the permission, then open the system settings page to grant it.
    pendingPermissionRequest = stream;
    pendingPermissionType = pos;
    String message = getString(R.string.write_settings_permission_request);
    showConfirmDialog(message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE: {
            // Display the Android permission system screen
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // Opens the write-settings page for this package; the result arrives with request code
            // 50.
            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886")); //$NON-NLS$
            Shoutcastradio_1615202551_3464a7eb36.this.startActivityForResult(intent, REQUEST_CODE_CHANGE_SYSTEM_SETTING_PERMISSION);
            break;
          }
          case DialogInterface.BUTTON_NEGATIVE:
          default: {
            // Exit immediately
            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
            break;
          }
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Exit immediately
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
      }
    });
  }

  private boolean canWriteSettings() {
    boolean canWriteSettings = true; 
    // Before Android 6.0 (API 23), the permission is granted at install time, so the answer is
    // always true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean allowed = Settings.System.canWrite(this);
      canWriteSettings = allowed;
    }
    return canWriteSettings;
  }

  private void requestRingtonePermission(int stream, int pos) {
    // Stored first so the rationale dialog and onRequestPermissionsResult can recover the code and
    // position.
    pendingPermissionRequest = stream;
    pendingPermissionType = pos;
    boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    if (!hasPermission) {
      boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (shouldShowRationale) {
        // Explain to the user why we need this permission
        String message = getString(R.string.file_save_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                // The ringtone code (1, 2 or 3) doubles as the permission request code, so the
                // result callback knows which sound type to set.
                ActivityCompat.requestPermissions(Shoutcastradio_1615202551_3464a7eb36.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
                break;
              }
              case DialogInterface.BUTTON_NEGATIVE:
              default: {
                // Exit immediately
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
                break;
              }
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
          }
        });
      }
      else {
        // No explanation needed; request the permission
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, stream);
      }
    }
    else {
      // Permission has been granted, so do the task
        switch (stream) {
          // With storage permission already held, the sound is set at once and the pending state
          // is cleared.
          case REQUEST_CODE_CHANGE_RINGTONE_PERMISSION: {
            setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
            break;
          }
          case REQUEST_CODE_CHANGE_NOTIFICATION_PERMISSION: {
            setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
            break;
          }
          case REQUEST_CODE_CHANGE_ALARM_PERMISSION: {
            setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
            break;
          }
        }
      pendingPermissionRequest = -1;
      pendingPermissionType = -1;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // A cancelled request returns empty arrays and sets nothing. The position comes from
    // pendingPermissionType.
    switch (requestCode) {
      case REQUEST_CODE_CHANGE_RINGTONE_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The user granted the permission so do the operation
          setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case REQUEST_CODE_CHANGE_NOTIFICATION_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The user granted the permission so do the operation
          setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case REQUEST_CODE_CHANGE_ALARM_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The user granted the permission so do the operation
          setAsRingtone(pendingPermissionType, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    } // switch
    // Pending state is cleared after every result, including codes passed to the base class.
    pendingPermissionRequest = -1;
    pendingPermissionType = -1;
  }

  private boolean isNewStatus(String trackUri) {
    // A null URI, or one equal to lastBadHtml, counts as not new.
    if (trackUri == null)
      return false;
    if (trackUri.equals(lastBadHtml))
      return false;
    else
      return true;
  }

  private void showTrackInfoDialog(final AudioItem trackItem, final StreamInfo streamInfo) {
    // Cleared before posting, so a second callback for the same fetch doesn't reuse the task.
    infoLoadTask = null;
    pendingInfoItem = null;
    if (handler == null)
      return;

    handler.post(new Runnable() {
      @Override
      public void run() {
        // The spinner is removed on the main thread before the info dialog opens.
        removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
        // If there's no stream info available then show only the track's title
        if (streamInfo != null && streamInfo != StreamInfo.none()) {
          String eol = System.getProperty("line.separator"); //$NON-NLS$
          // The song title goes under the station title after two line separators: "Station" and
          // "Song" give "Station", a blank line, then "Song". The stream block lists online status
          // (from status != 0), current and unique listeners, peak, maximum and bitrate, one per
          // line.
          trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? trackItem.title + eol + eol + streamInfo.getSongTitle() : trackItem.title;
          String online = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
          String listeners = getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
          String peakListeners = getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
          String maxListeners = getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
          String bitRate = getString(R.string.metadata_bitrate, streamInfo.bitrate);
          trackInfoShoutcast = online + eol + listeners + eol + peakListeners + eol + maxListeners + eol + bitRate;
        }
        else { // if there is no stream info 
          trackInfoTitle = trackItem.title;
          trackInfoShoutcast = "";
        }
        // Tag fields don't apply to streams and are cleared, so no stale values show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.description;

        // Reset the scroll position to the top
        trackInfoScrollY = 0;
        showingTrackInfo = true;
        showDialog(TRACK_INFO_DIALOG_ID);

        isNewStatus(trackItem.uri);
      }
    });
  }

  private void showTrackInfoDialog(final AudioItem trackItem, final TrackInfo trackInfo) {
    infoLoadTask = null;
    pendingInfoItem = null;
    if (handler == null)
      return;

    handler.post(new Runnable() {
      @Override
      public void run() {
        removeDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
        // When the result is TrackInfo.none(), the spinner is removed but no info dialog opens.
        if (trackInfo != null && trackInfo != TrackInfo.none()) {
          // If there's no title then use the track's title
          trackInfoTitle = trackInfo.title.length() > 0 ? trackInfo.title : trackItem.title;
          // Album and detail are joined with " - ": "Blue" and "Deluxe" give "Blue - Deluxe". A
          // null album leaves it empty, even when a detail exists.
          String album = "";
          if (trackInfo.album != null) {
            album += trackInfo.album;
            if (trackInfo.albumDetail != null && trackInfo.albumDetail.length() > 0)
              album += " - " + trackInfo.albumDetail;
          }
          trackInfoArtist = trackInfo.artist;
          trackInfoAlbum = album;
          trackInfoYear = trackInfo.year;
          trackInfoShoutcast = "";
          trackInfoDescription = trackInfo.description;

          // Reset the scroll position to the top
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(TRACK_INFO_DIALOG_ID);
        }
      }
    });
  }


  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }
  
  // Menu command implementations

  private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
    // Both the activity's playlist and the service's playlist are updated, since they may be
    // different objects.
    if (playlist != null)
      playlist.shuffleMode = mode;
    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null)
      servicePlaylist.shuffleMode = mode;
    // The mode is saved under PLAYLIST_MODE in the shared audio preferences, where getPlaylistMode
    // reads it. commit writes synchronously.
    SharedPreferences preferences = this.getPreferences2();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    // The service is updated through its setter, and the mode is saved under REPEAT_MODE.
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.repeatMode = mode;
    SharedPreferences preferences = this.getPreferences2();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  private void expandPlaylist() {
    // Ask the PlaylistManager service to expand the playlist.
    Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.class);
    // Publishes a fresh playlist shell for the manager to fill, then sends the resource array ids
    // and asks it to save the result. Completion or failure arrives as a broadcast that hides the
    // spinner.
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    builder.path = "Shoutcastradio_1615202551_3464a7eb36/radio_playlist_39";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getPlaylistMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.ownerClassName = this.getClass().getName();
    Playlist playlist = builder.build();
    Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(playlist);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202551_3464a7eb36_track_files);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202551_3464a7eb36_track_titles);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202551_3464a7eb36_track_descriptions);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202551_3464a7eb36_track_types);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202551_3464a7eb36_playlist.json");
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(playlistIntent);
    // If the menu isn't built yet, this only records that progress should show once it is.
    showRefreshAction();
  }

  private void refreshList() {
    if (recyclerView == null)
      return;

    // Reset the list
    if (recyclerView.getAdapter() == null) {
      // The first call creates the adapter. Later calls swap its playlist so the list keeps its
      // adapter and layout manager.
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615202551_3464a7eb36));
    }
    else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(playlist);
    }

    restoreScrollPosition();

    // Autoplay needs both a playlist and a bound service; otherwise the flags wait for the service
    // connection.
    if (playlist == null || audioService == null)
      return;

    // If autoPlayTrack is set then play that track, otherwise if autoStartPending is set then play the first track.
    if (autoPlayTrack >= 0) {
      boolean sameQueue = playlist.isSameAs(audioService.getPlaylist());
      boolean restart = audioService.isStopped() || (audioService.isPaused() && !sameQueue);
      if (restart)
        playTrack(autoPlayTrack);
      autoPlayTrack = -1;
    }
    else if (autoStartPending) {
      boolean sameQueue = playlist.isSameAs(audioService.getPlaylist());
      boolean restart = audioService.isStopped() || (audioService.isPaused() && !sameQueue);
      if (restart)
        playTrack(0);
    }
    else { // nothing to play
      return;
    }
    // Cleared only when one of the autoplay branches ran.
    autoStartPending = false;
    
  }

  private Playlist.ShuffleMode getPlaylistMode() {
    // A saved mode wins. Otherwise the mode comes from the playlist, then the service, and finally
    // defaults to SEQUENTIAL.
    String savedMode = this.getPreferences2().getString("PLAYLIST_MODE", null);
    Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
    if (mode == null) {
      if (playlist != null)
        mode = playlist.shuffleMode;
      else if (audioService != null)
        mode = audioService.getShuffleMode();
      else
        mode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return mode;
  }

  private void restoreScrollPosition() {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      // Reads the index written by savePlaybackState; 0 when none was saved.
      int listIndex = preferences.getInt("listIndex", 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(listIndex);
    }
  }

  private SharedPreferences getPreferences2() { // shared audio preferences, separate from Activity.getPreferences()
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    return preferences;
  }

  private void savePlaybackState() {
    if (layoutManager != null) {
      // -1 (no row fully visible) is stored as 0.
      int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisiblePosition == -1) {
        // No complete elements left
        firstVisiblePosition = 0;
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", firstVisiblePosition);
          if (playlist != null) {
            // Alongside the scroll index, the playback state name and current index are stored in
            // the activity's own preferences.
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private boolean isPlaylistCurrent() {
    // False whenever either side is missing.
    return audioService != null && playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
  }

  private void savePlaylist() {
    Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.class);
    playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202551_3464a7eb36_playlist.json");
    // The playlist goes into the manager's static slot before the save is requested.
    Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.setCurrentPlaylist(playlist);
    startService(playlistIntent);
  }

  private void setAsRingtone(int pos, int ringtoneType) {
    // The checks run in order: storage mounted, playlist present, valid position, not a stream,
    // and, for ringtones only, telephony present. Each failure shows a toast naming the sound
    // type.
    if (!isExternalStorageMounted()) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (playlist != null) {
      AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
      if (item != null) {
        if (item.type.isStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          return;
        }
        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          return;
        }
        // SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(serviceIntent);
      }
      else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    boolean isMounted = Environment.MEDIA_MOUNTED.equals(state);
    return isMounted;
  }

  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing telephony manager counts as telephony present. Only PHONE_TYPE_NONE, as on
    // Wi-Fi-only devices, returns false.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private String getRingtoneTypeName(int ringtoneType) {
    int resourceId;
    // Only the three RingtoneManager types used in this class map to names; any other value
    // throws.
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE: {
        resourceId = R.string.ringtone;
        break;
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
        resourceId = R.string.notification_sound;
        break;
      }
      case RingtoneManager.TYPE_ALARM: {
        resourceId = R.string.alarm_sound;
        break;
      }
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType); // $NON-NLS$
      }
    }
    String typeName = getString(resourceId);
    return typeName;
  }

  // Life cycle methods

  @Override
  public void onStart() {
    super.onStart();

    // Preferences could have changed while the activity was stopped, so pick up the player type here.
    playerType = PodcastPreferences.getPlayerType(this);

    // Bind to the audio service
    if (!(serviceBound || bindRequested)) {
      bindRequested = true;
      Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // Register the receivers that will handle the broadcasts
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202551_3464a7eb36.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
    }

    // Sync up the player with the audio service.
    syncPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Save the current playlist if it is expandable and the manager isn't busy with it.
    boolean expandingOrLoading = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.isSavingOrExpanding(this);
    if (playlistExpandable && !expandingOrLoading) {
      savePlaylist();
    }

    // Stop the audio cache synchronization task if it is running.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbind the audio service.
    if (serviceBound) {
      // Unbinding here pairs with the bind in onStart; both flags are reset so the next start
      // binds again.
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (cacheBound) {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }

    // Unregister the receivers and release the receiver objects.  The receivers might not be created.
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Clear the UI element pointers.
    trackTitleView = null;
    seekBar = null;

    hideRefreshAction();
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // On return, an expandable playlist is refreshed: it is re-expanded if its last status was
    // EXPANDED, or reloaded with the one-day limit if SAVED. Any other status leaves it unchanged.
    if (playlistExpandable) {
      AdManager.reset();

      // If the playlist is expanded then expand it again, if it is saved then load it.
      PlaylistStatus state = Shoutcastradio_1615202551_3464a7eb36_PlaylistManager.readStatus(this);
      if (state == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (state == PlaylistStatus.SAVED) {
        long maxAgeMilliSecs = 86400000L;
        startPlaylistLoad(maxAgeMilliSecs);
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written only when non-null, so onCreate's getParcelable returns null otherwise.
    if (pendingInfoItem != null)
      outState.putParcelable("GettingTrackInfo", pendingInfoItem);
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog only while it is showing; otherwise the key
    // is absent and onCreate restores 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(TRACK_INFO_SCROLL_POSITION, trackInfoScrollY);
      }
    }
    outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
    outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATUS_TEXT, statusText);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Holds the display rotation recorded in onCreate.
   */
  private int lastRotation = -1;
  private int autoPlayTrack = -1; // index into the track list, or -1 to not autoplay a track

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks the instance as retained across the configuration change; onPause clears the flag
    // again.
    activityRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  // Information view handling

  private View trackInfoView;
  /**
   * These fields are written by the two showTrackInfoDialog overloads, read by onPrepareDialog,
   * and persisted in the instance state.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  private void setTrackTitle(String titleText) {
    // The text is also kept in statusText, which is persisted and compared against no_track when
    // stopping.
    statusText = titleText;
    if (trackTitleView == null)
      trackTitleView = (TextView) Shoutcastradio_1615202551_3464a7eb36.this.findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(titleText);
  }

  private void setTimeText(String timeText) {
    // The view is found lazily, because onStop and the blinker depend on this reference.
    if (timeCurrentView == null)
      timeCurrentView = (TextView) Shoutcastradio_1615202551_3464a7eb36.this.findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(timeText);
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      // A single Toast is reused, so rapid mode changes replace its text instead of queueing
      // several toasts.
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Set before the progress dialog opens, and cleared once results are shown or the fetch is
   * cancelled.
   */
  AudioItem pendingInfoItem;
  /**
   * The running info fetch; cancelled by the spinner's cancel handler and by onDestroy.
   */
  InfoTask infoLoadTask;

  private String buildTrackLabel(AudioItem item) {
    // The label is "title (details) uri".  The result is "Listening to <label>"
    StringBuilder title = new StringBuilder();
    if (item != null) {
      String header = item.title;
      if (header != null && header.length() > 0) {
        String tag = item.tag;
        String year = item.year;
        String stream = item.streamName;
        boolean hasTag = tag != null && tag.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        boolean hasStream = stream != null && stream.length() > 0;
        // Tag, year and stream name go in parentheses, comma-separated, with empty parts skipped.
        // Title "Jazz", tag "live" and stream "ch1" give "Jazz (live, ch1)". Remote items add a
        // space and the URI.
        if (hasTag || hasYear || hasStream) {
          title.append(header + " (");
          if (hasTag) {
            title.append(tag);
            if (hasYear)
              title.append(", " + year);
            if (hasStream)
              title.append(", " + stream);
          }
          else if (hasYear) {
            title.append(year);
            if (hasStream)
              title.append(", " + stream);
          }
          else if (hasStream) {
            title.append(stream);
          }
          title.append(")");
        }
        else
          title.append(header);
        if (item.isRemote()) {
          if (title.length() > 0)
            title.append(" ");
          title.append(item.uri);
        }
      }
      else if (item.uri != null && item.uri.length() > 0) {
        title.append(item.uri);
      }
    }
    String result = getString(R.string.listening_to, title.toString());
    return result;
  }

  /**
   * These managed-dialog ids are shared by showDialog, removeDialog, onCreateDialog and
   * onPrepareDialog.
   */
  private static final int TRACK_INFO_DIALOG_ID = 2;
  private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;
  private MenuItem refreshMenuItem;
  private boolean progressWhenReady;
  private boolean needRefreshAction;
  private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady"; //$NON-NLS$
  private static final String NEED_REFRESH_ACTION = "NeedRefreshAction"; //$NON-NLS$
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable"; //$NON-NLS$
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle"; //$NON-NLS$
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum"; //$NON-NLS$
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist"; //$NON-NLS$
  private static final String TRACK_INFO_YEAR = "TrackInfoYear"; //$NON-NLS$
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast"; //$NON-NLS$
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription"; //$NON-NLS$
  private static final String TRACK_INFO_SCROLL_POSITION = "TrackInfoScrollY"; //$NON-NLS$
  private static final String STATUS_TEXT = "StatusText"; //$NON-NLS$
  /**
   * 50 is the request code for the settings screen. The codes 1 to 3 match the context-menu group
   * ids, and are passed straight through as permission request codes.
   */
  private static final int REQUEST_CODE_CHANGE_SYSTEM_SETTING_PERMISSION = 50;
  private static final int REQUEST_CODE_CHANGE_RINGTONE_PERMISSION = 1;
  private static final int REQUEST_CODE_CHANGE_NOTIFICATION_PERMISSION = 2;
  private static final int REQUEST_CODE_CHANGE_ALARM_PERMISSION = 3;

  private void showRefreshAction() {
    // With no menu item yet, the wish is recorded in progressWhenReady, which is saved in state
    // and applied by onCreateOptionsMenu.
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      progressWhenReady = false;
    }
    else
      progressWhenReady = true;
  }

  private void hideRefreshAction() {
    if (refreshMenuItem != null)
      MenuItemCompat.collapseActionView(refreshMenuItem);
    progressWhenReady = false;
  }

  /**
   * The same listener handles both buttons; callers switch on which button was pressed.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setPositiveButton(android.R.string.ok, listener);
    builder.setNegativeButton(android.R.string.cancel, listener);
    builder.setOnCancelListener(cancelListener);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  private void syncPlaybackUi() {
    // Runs only when the service is playing this playlist, so another playlist's progress never
    // shows here.
    if (audioService != null && isPlaylistCurrent()) {
      if (audioService.isActive()) {
        // The title is refreshed only when the cached view was cleared, as by playTrack or onStop.
        if (trackTitleView == null)
          setTrackTitle(audioService.getNowPlayingText());
        int time = audioService.getPosition();
        String timeText = time != -1 ? TimeFormatter.format(time) : "0:00";
        setTimeText(timeText);
  
        // Schedule another progress update if playback is active.
        boolean active = audioService.isPlaying();
        if (active && timeCurrentView != null) {
          // Removing pending callbacks first keeps repeated syncs from starting parallel update
          // loops.
          timeCurrentView.removeCallbacks(progressUpdater);
          timeCurrentView.postDelayed(progressUpdater, 1000);
        }
      }
      else { // if service is not active
        setTimeText("0:00");
      }
      boolean active = audioService.isPlaying();
      updatePlayPauseButtons(active);
    }
  }

  private void updatePlayPauseButtons(boolean active) {
    // Forced inactive when the service is on another playlist, so Play stays available to switch
    // over. Exactly one of Play and Pause is visible.
    active = active && isPlaylistCurrent();
    // Sync up the play and pause buttons
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
      if (active)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
      if (active)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  // Button control(s)
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
}
