/*
 * Shows one station's list of audio tracks or live streams in a RecyclerView, with play, pause and
 * stop controls that drive the bound AudioService and a bound AudioCacheService for downloads. The
 * playlist is either built at once from string-array resources or, when it is expandable, loaded
 * or expanded by the PlaylistManager service, whose results come back as local broadcasts to
 * PlaylistManagerReceiver and are then handed to both the adapter and the audio service.
 * AudioServiceReceiver keeps the buttons, title, time text and seek bar in step with playback, but
 * only while the service is playing this activity's own playlist. Services are bound and receivers
 * registered in onStart, then released in onStop, where an expandable playlist is also saved. The
 * track context menu and options menu add a track-info dialog filled by background tasks, download
 * actions, ringtone, notification and alarm sounds behind write-settings and storage permissions,
 * and sharing.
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
import android.content.res.Resources;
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

public class Shoutcastradio_1615206302_1080286f84 extends MivorioActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled = true;

    /**
     * Background color of the controls bar, taken from the toolbar swatch when one arrives in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * Color used by applyToolbarColor to tint the play, pause and stop icons and the title and
     * time texts; it keeps this starting value until a theme or swatch color replaces it.
     */
    private int accentColor = -536870913;
    /**
     * Accent color resolved from the toolbar theme, falling back to accentColor when the theme
     * attribute cannot be resolved.
     */
    private int themeAccent = -536870913;

    /**
     * Last text passed to setTrackTitle; it is kept even when the title view is missing, saved
     * across recreation, and compared with the "no track" string to decide whether a stop should
     * blank the title.
     */
    private String statusText;

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so after onStop it
     * can still point at the last connected service.
     */
    private AudioService audioService;
    /**
     * True between a successful connection and onStop or a disconnect; playTrack uses it to choose
     * between binding and refreshing the UI.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind has been requested but not yet connected, so onStart does not issue a second
     * bind while the first is pending; onStop resets it with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * Set in cacheServiceConnection and left in place after a disconnect; every use below checks
     * it for null and falls back to start intents when it is absent.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheSession playerSubscription;

    /**
     * Local broadcasts only reach receivers in this process, which is how the audio, playlist and
     * ringtone services report back here.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null only between onStart and onStop; the null value doubles as
     * the "not registered" flag that onStart and onStop test.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Dialog ids for the managed-dialog calls: showDialog leads to onCreateDialog once and to
     * onPrepareDialog on every showing.
     */
    static final int AUDIO_INFO_DIALOG = 2;
    static final int GETTING_INFO_DIALOG = 3;

    /**
     * Context-menu group id of the track-info item; group ids select the action while the menu
     * item id carries the list position.
     */
    static final int TRACK_INFO_MENUTYPE = 6;

    private Playlist playlist;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * True only for a fresh launch that did not come from the notification; the first autoplay
     * check in setupAdapter or onServiceConnected clears it.
     */
    private boolean autoStartPending;
    /**
     * Track index requested by the launching intent, or -1 for none; cleared to -1 after the first
     * autoplay check so it applies once.
     */
    private int autoPlayTrack = -1;

    /**
     * Feature switches for the context menu and options menu; with these starting values only the
     * share item is offered, and it is shown as an action-bar icon.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareAsAction = true;

    /**
     * Ringtone type (1 to 3, equal to the context-menu group id and the permission request code)
     * and list position remembered across the write-settings screen or the storage permission
     * prompt; -1 in either means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * Contents of the track-info dialog, written by showTrackInfo, read by onPrepareDialog and
     * saved in the instance state so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean trackInfoShowing;   /* if info dialog is displaying */

    /**
     * Item whose info is being fetched; while non-null, preparing GETTING_INFO_DIALOG starts a
     * fetch task for it, and it is also saved so a recreated activity resumes the fetch.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask infoTask;

    /**
     * Compared with a stream URI by isNewHtml; a stream whose URI equals this value skips the
     * network fetch and gets empty info. Volatile so a write from another thread is seen by the UI
     * thread.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a playlist that PlaylistManager must expand; it
     * decides whether the playlist is loaded, expanded, refreshed on restart and saved on stop.
     */
    private boolean playlistExpandable;

    /**
     * Refresh menu item whose action view is expanded to show the spinner; it exists only after
     * onCreateOptionsMenu and only when needRefreshAction is true.
     */
    private MenuItem refreshMenuItem;
    private boolean resumedFromRetain;
    private boolean needRefreshAction;
    /**
     * Records a spinner request made while refreshMenuItem did not yet exist; onCreateOptionsMenu
     * honours it, and it is saved across recreation.
     */
    private boolean refreshSpinning;

    /**
     * Value from StationNames.getTitleResId, later passed to StationNames.getStationName to name
     * the station in share text; -1 means not yet read.
     */
    int accentColorIndex = -1;

    /**
     * Content view of the track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;         /* view returned by inflater for audio_track_info */

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView timeCurrentView;

    /**
     * One Toast reused by showToast so that a new message updates the visible toast instead of
     * queuing another.
     */
    private Toast toast = null;

    /**
     * Player type read from preferences in onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Cache reconciliation task; onStop cancels it with interruption and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the UI
     * thread; dialog work from task callbacks goes through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until a display is found.
     */
    private int displayRotation = -1;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * These equal the context-menu group ids 1, 2 and 3, so the chosen menu type is used directly
     * as the permission request code and read back in onRequestPermissionsResult.
     */
    private static final int PERMISSION_USE_RINGTONE = 1;
    private static final int PERMISSION_USE_NOTIFICATION = 2;
    private static final int PERMISSION_USE_ALARM = 3;

    /**
     * One checker shared by all instances and used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Builds the controls and list, restores saved state, reads the launch extras and then starts
     * the playlist one of three ways: build it now from resources, ask PlaylistManager to load it,
     * or, when a load is already running, just wait for its broadcast. The audio service is not
     * bound yet at this point, so autoplay is left to the service connection callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615206302_1080286f84_activity_title);

        // The controls layout is placed into the stub at runtime; when inflation yields no view
        // the stub is hidden so it takes no space.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the stub's own id off the inflated view, so the controls keep the ids
            // from their own layout.
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up lazily and cached; updatePlayPauseButtons uses the same
        // null-check-then-find pattern, so whichever runs first fills the field.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Read only once per instance; the -1 sentinel stops a repeated lookup.
        if (accentColorIndex == -1)
        {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean showingInfo = false;

        // A non-null bundle means the activity is being recreated, for example after a rotation,
        // and the dialog, title and spinner state are put back.
        if (savedInstanceState != null)
        {
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Bundle keys differ from the field names and must match the ones written in
            // onSaveInstanceState exactly.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item means an info fetch was running when the activity went away;
            // showingInfo then changes the maximum age used for the playlist load below.
            if (pendingInfoItem != null)
            {
                showingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored text goes straight into the title view so the controls show it before
            // any broadcast arrives.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Autoplay is wanted only on a first launch that is not from the notification. Example:
        // launcher start gives null bundle and false extra, so true; a rotation has a bundle, so
        // false; a notification tap sets the extra, so false.
        autoStartPending = (savedInstanceState == null && !fromNotification);

        // When PlaylistManager is not already loading, the playlist is requested or built now;
        // otherwise a load from an earlier instance is still running and its PLAYLIST_LOADED
        // broadcast will deliver the result.
        if (!Shoutcastradio_1615206302_1080286f84_PlaylistManager.isLoading(this))
        {
            // Expandability is decided from the track types and files resource arrays.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1615206302_1080286f84_track_types,
                R.array.Shoutcastradio_1615206302_1080286f84_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, passed to PlaylistManager as the
                // maximum-age extra.
                long maxAge = 24 * 60 * 60 * 1000; // 24 hours in milliseconds

                if (trackInfoShowing || showingInfo)
                {
                    // While track info is shown or pending, load without a maximum age.
                    maxAge = 0;
                }

                startPlaylistLoad(maxAge);
            }
            else
            {
                // The playlist is not expandable, so just load it now
                // from the string-array resources.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same playlist name, source, modes and owner class are used by
                // launchPlaylistExpand, so a built and an expanded playlist carry the same
                // settings.
                builder.name = "Shoutcastradio_1615206302_1080286f84/radio_playlist_96";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615206302_1080286f84_track_files,
                        R.array.Shoutcastradio_1615206302_1080286f84_track_titles,
                        R.array.Shoutcastradio_1615206302_1080286f84_track_descriptions,
                        R.array.Shoutcastradio_1615206302_1080286f84_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                // Shuffle mode comes from saved preferences first; repeat always starts OFF.
                resourceBuilder.shuffleMode = this.getDefaultPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClass = this.getClass().getName();
                playlist = resourceBuilder.build();

                // setupAdapter attaches the list at once; its autoplay step needs audioService,
                // which is still null here, so autoplay waits for onServiceConnected.
                setupAdapter();
            }
        }
        else
        {
            // Expandability is only computed on a fresh start; on recreation the restored values
            // are kept.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615206302_1080286f84_track_types,
                    R.array.Shoutcastradio_1615206302_1080286f84_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If an expansion is running, the spinner is requested; the menu item usually does not
            // exist yet, so startRefreshSpinner only records the request.
            if (Shoutcastradio_1615206302_1080286f84_PlaylistManager.isExpanding(this))
            {
                startRefreshSpinner();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes applyToolbarColor take its color from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file with the given maximum age;
     * the answer arrives later as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void startPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent(
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.action.LOAD",
            null, this,
            Shoutcastradio_1615206302_1080286f84_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1615206302_1080286f84_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Yields "radio_event".
     */
    static private String getAnalyticsEvent()
    {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * The parent activity class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615206302_1080286f84_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when the toolbar color swatch is known; a color of -1 leaves the controls background
     * as it was, and the text color is applied either way, with -1 again meaning the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor)
    {
        if (color != -1)
        {
            toolbarColor = color;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(textColor);
    }

    /**
     * Receives AudioService broadcasts for state, position, now-playing text, track changes and
     * errors, and mirrors them into the controls bar and list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Events are ignored unless the service is playing this activity's playlist, so
            // playback of another playlist never changes these controls.
            if (!isPlaybackActive())
            {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the extra is missing.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                // Paused shows the play button and starts blinking the time text.
                case Paused:
                {
                    updatePlayPauseButtons(false);
                    if (blinkTimer != null)
                    {
                        blinkTimer.start();
                    }
                    break;
                }

                // Preparing takes the title from the service, shows the pause button and resets
                // position to zero; the time text is forced visible because a blink may have left
                // it hidden.
                case Preparing:
                {
                    if (audioService != null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    updatePlayPauseButtons(true);

                    if (blinkTimer != null && timeCurrentView != null)
                    {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null)
                    {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    break;
                }

                // Playing refreshes title and time and restarts the one-second progress ticker
                // through refreshNowPlayingUi.
                case Playing:
                {
                    refreshNowPlayingUi();

                    updatePlayPauseButtons(true);

                    if (blinkTimer != null && timeCurrentView != null)
                    {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // The seek bar reference is dropped in onStop, so it may need looking up again
                // here.
                case Stopped:
                {
                    if (seekBar == null)
                    {
                        seekBar = (SeekBar)findViewById(R.id.seekbar);
                    }
                    if (seekBar != null)
                    {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");

                    updatePlayPauseButtons(false);

                    if (blinkTimer != null && timeCurrentView != null)
                    {
                        blinkTimer.stop();
                        timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked on stop unless it already reads "no track", which stays
                    // visible.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle("");
                    }
                    break;
                }

                default:
                    break;
                }

                // Every state change redraws all rows so the current track's row reflects the new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
            {
                // The same position value moves the seek bar, when one exists, and updates the
                // formatted time text; a missing extra counts as 0.
                int position;
                if (seekBar != null)
                {
                    position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // A null or empty text becomes the "no track" string; otherwise, when playback is
                // stopped and the title shows something other than "no track", the text is
                // replaced by an empty string.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0)
                {
                    nowPlaying = getString(R.string.no_track);
                }
                else if (audioService != null &&
                    audioService.getState() == AudioService.PlaybackState.Stopped &&
                    statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    // Don't show the Now Playing text, when audio is stopped, and
                    // 'StatusText' contains something other than "No Track".
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
            {
                // An error broadcast with a message replaces the title with that message; without
                // one nothing changes.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    setTrackTitle(message);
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
     * Receives PlaylistManager results: a loaded or expanded playlist replaces the shown one and
     * is handed to the audio service, a missing saved playlist triggers an expansion, and an
     * expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so it asks whether the service had no
                // playlist or the old one; only then is the service switched to the new one.
                boolean isCurrent = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getDefaultPlaylistMode();
                // The loaded playlist is read from static state in PlaylistManager, not from the
                // intent.
                Playlist loadedPlaylist = Shoutcastradio_1615206302_1080286f84_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    // Repeat is forced OFF and shuffle comes from saved preferences, overriding
                    // what the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Order matters: hookUpPlaylist first carries the service's current track into
                    // the new playlist, then the adapter is pointed at it, then the result is
                    // saved back.
                    hookUpPlaylist(playlist);
                    setupAdapter();
                    savePlaylist();
                    if (isCurrent)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // The playlist instance changed, so title, time and buttons are refreshed
                    // against it.
                    refreshNowPlayingUi();

                    // A paused service on this playlist blinks the time text, as it would after a
                    // Paused broadcast.
                    if (audioService != null && isPlaybackActive() && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkTimer != null)
                        {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be loaded, so it is rebuilt by expansion from the
                // resource arrays.
                launchPlaylistExpand();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same installation as for a loaded playlist, but without an explicit save,
                // because launchPlaylistExpand asked PlaylistManager to save after expanding.
                boolean isCurrent = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getDefaultPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615206302_1080286f84_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    hookUpPlaylist(playlist);
                    setupAdapter();
                    if (isCurrent)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // The spinner stops whether or not an expanded playlist was returned.
                stopRefreshSpinner();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // A missing status is ignored; valueOf throws for a name that is not a
                // PlaylistStatus constant, and only ERROR_EXPANDING has an effect.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                    case ERROR_EXPANDING:
                        stopRefreshSpinner();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Background reconciliation of the cache service's records with the playlist: records claiming
     * a downloaded file are checked against the disk, queued downloads are restarted when
     * auto-download is on, and play states are made to match the audio service. The activity field
     * must be set before execute, since doInBackground dereferences it without a check.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1615206302_1080286f84 activity;

        /**
         * Runs on a worker thread and returns whether any record changed, which onPostExecute uses
         * to decide on a redraw.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            Boolean changed = false;

            // Nothing is checked until both a playlist and a bound cache service exist; the result
            // is then false.
            if (activity.playlist != null && activity.cacheService != null)
            {
                boolean cacheIsEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadIsEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    // Play-state updates below apply only when the service is playing this same
                    // playlist.
                    boolean playlistIsCurrent = activity.playlist.isSameAs(
                        activity.audioService.getPlaylist());

                    // When the playlist is not current, AudioItem.empty() is used as the
                    // comparison item instead of the service's item.
                    AudioItem currentItem = (playlistIsCurrent) ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int itemCount = activity.playlist.size();
                    // The loop stops early once the task is cancelled, leaving the remaining items
                    // unchecked.
                    for (int i = 0; i < itemCount && !isCancelled(); ++i)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }

                        String uri = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        // Items the cache has no record of are skipped for the file checks, but
                        // may still get a play state further down.
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // A record marked saved keeps that mark only when the cache is enabled
                            // and its non-empty file name maps to an existing file; with the cache
                            // disabled the check is skipped and the record is marked not
                            // downloaded.
                            if (cacheItem.saved)
                            {
                                boolean isAudioFileReferenceValid = false;

                                if (cacheIsEnabled)
                                {
                                    isAudioFileReferenceValid = (activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.cacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                }

                                if (!isAudioFileReferenceValid)  // but audio file has gone
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                // A DOWNLOADED record that is not yet marked saved is settled
                                // either way: with an existing file it is marked downloaded,
                                // otherwise its state drops to NONE, and in both cases a change is
                                // reported.
                                boolean isAudioFileReferenceValid = false;

                                if (cacheIsEnabled)
                                {
                                    isAudioFileReferenceValid = (activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.cacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                }

                                if (isAudioFileReferenceValid)
                                {
                                    activity.cacheService.setDownloaded(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            // The state tested below comes from the cacheItem object fetched
                            // above.
                            CacheItem.CacheState cacheState = cacheItem.state;

                            // Re-start any downloads that were pending.
                            if (autoDownloadIsEnabled && cacheState == CacheItem.CacheState.QUEUED)
                            {
                                // Streams and non-downloadable items are never restarted, since
                                // only fixed files can be fetched.
                                if (item.isDownloadable() && !item.type.isStream())
                                {
                                    activity.cacheService.downloadIfMissing(item.uri);
                                }
                            }
                            else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                            {
                                // A record left PLAYING or STREAMING on an item the service is no
                                // longer on is set to STOPPED.
                                if (!playlistIsCurrent || !isCurrentItem)
                                {
                                    // Since the audio service is no longer pointing at this item,
                                    // change the state to STOPPED.
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // For the service's current item the state is rewritten from the live
                        // service: STREAMING or PLAYING while playing, PAUSED when paused, and
                        // left alone otherwise.
                        if (playlistIsCurrent && isCurrentItem)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else  // the audio service hasn't been bound
                {
                    // Without an audio service only the file checks run; play states are left
                    // untouched.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); ++i)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }

                        String uri = item.uri;
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.saved)
                            {
                                boolean isAudioFileReferenceValid = false;

                                if (cacheIsEnabled)
                                {
                                    isAudioFileReferenceValid = (activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.cacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                }

                                if (!isAudioFileReferenceValid)  // but audio file has gone
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                boolean isAudioFileReferenceValid = false;

                                if (cacheIsEnabled)
                                {
                                    isAudioFileReferenceValid = (activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                        new File(activity.cacheService.getCacheFilePath(cacheItem.fileName)).exists());
                                }

                                if (isAudioFileReferenceValid)
                                {
                                    activity.cacheService.setDownloaded(uri, true);
                                }
                                else
                                {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                if (activity.playlist != null && activity.cacheService == null)
                {
                    // The cache service hasn't been bound yet.
                }
            }
            // The Boolean result is unboxed again in onPostExecute.
            return changed;
        }

        /**
         * Runs on the UI thread; a cancelled task leaves the list alone, and an unchanged result
         * avoids a needless redraw.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            if (!this.isCancelled())
            {
                if (changed && activity.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * Called by the adapter for a row tap; negative positions, such as RecyclerView.NO_POSITION
     * (-1), are ignored.
     */
    @Override
    public void onTrackClicked(int position)
    {
        if (position < 0)
        {
            return;
        }

        playTrack(position);

        String actionString = getAnalyticsEvent();
        String labelString = getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu for a row: each entry uses its action as the group id and the row
     * position as the item id, which onContextItemSelected reads back. Invalid positions get no
     * entries at all.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu contextMenu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                contextMenu.setHeaderTitle(item.title);

                // The track-info entry is offered only when the row has an item; without one the
                // menu gets a generic header.
                contextMenu.add(TRACK_INFO_MENUTYPE, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs isNoPhoneDevice to hold; notification and alarm
            // entries have no such check.
            if (ringtoneAllowed && isNoPhoneDevice())
            {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed)
            {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed)
            {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches a context-menu choice: the item id is the playlist position and the group id
     * picks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // An item id of -1 carries no position and goes straight to the base class.
        int position = menuItem.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        // Stays true for every listed group; only the default case leaves it to the base class.
        boolean handled = true;

        switch (menuItem.getGroupId())
        {
        // Remembers the item and opens the progress dialog; onPrepareDialog then starts the fetch
        // for it.
        case TRACK_INFO_MENUTYPE:
        {
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    pendingInfoItem = item;
                    showDialog(GETTING_INFO_DIALOG);
                }
            }
            break;
        }

        // Groups 14 and 15 both play the chosen row.
        case 15:
        case 14:
        {
            playTrack(position);

            String actionString = getAnalyticsEvent();
            String labelString = getActivityTitleForAnalytics();
            break;
        }

        // Group 11 downloads the item and plays it when done: a PLAY intent for the audio service,
        // carrying the track index, player type, playlist id, manager prefix, title and a pending
        // playlist-reload intent, is wrapped in a PendingIntent and handed to the cache service.
        case 11:
        {
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null && item.isDownloadable())
                {
                    // Live streams cannot be downloaded, so nothing happens for them.
                    if (item.type.isStream())
                    {
                        break;
                    }

                    // Each PendingIntent gets a fresh request code from RequestCodes.next, so the
                    // reload and play intents, and those from earlier downloads, stay separate.
                    int requestCode = RequestCodes.next();

                    // This local shadows the field for the rest of the block.
                    Playlist playlist = this.playlist;
                    String streamName = item.title;

                    // Set up an intent that will play the current playlist
                    // when the download finishes.
                    Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                        null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                    if (playlist != null)
                    {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                    }
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1615206302_1080286f84_PlaylistManager.getActionPrefix());
                    if (streamName != null && !streamName.isEmpty())
                    {
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", streamName);
                    }

                    // Add to the 'Play' intent, another intent that will reload
                    // the playlist.
                    Intent loadIntent = Shoutcastradio_1615206302_1080286f84_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615206302_1080286f84_playlist.json");
                    // The reload intent is nested in the play intent so the playlist can be loaded
                    // again before the track plays.
                    PendingIntent retryLoadIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", retryLoadIntent);

                    PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    // Without a PendingIntent the download is not started and an error toast is
                    // shown.
                    if (autoPlayIntent == null)
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        break;
                    }

                    // A bound cache service is called directly; otherwise the service is started
                    // with a DOWNLOAD intent carrying the same autoplay intent.
                    if (cacheService != null)
                    {
                        cacheService.download(item.uri, false, true, autoPlayIntent);
                    }
                    else
                    {
                        // Start the audio cache service with an intent that explains
                        // what needs to be done about the download.

                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoPlayIntent);
                        startService(intent);
                    }

                    String actionString = getAnalyticsEvent();
                    String labelString = getActivityTitleForAnalytics();
                }
            }
            break;
        }

        // Group 12 downloads without autoplay, skipping streams, by direct call when bound or by
        // start intent otherwise.
        case 12:
        {
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null && item.isDownloadable())
                {
                    if (item.type.isStream())
                    {
                        break;
                    }

                    if (this.cacheService != null)
                    {
                        cacheService.downloadIfMissing(item.uri);
                    }
                    else
                    {
                        // Start the audio cache service with an intent that explains
                        // what needs to be done about the download.
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        }

        // Group 13 cancels a download only while the cache service is bound; there is no
        // start-intent path here.
        case 13:
        {
            if (playlist != null && cacheService != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    cacheService.cancelDownload(item.uri);
                }
            }
            break;
        }

        // Group 16 pauses only when this row is the service's current item on this same playlist;
        // any other row is left alone.
        case 16:
        {
            boolean playlistIsCurrent = (playlist != null && audioService != null &&
                playlist.isSameAs(audioService.getPlaylist()));
            boolean itemIsCurrent = false;
            if (playlistIsCurrent)
            {
                itemIsCurrent = playlist.isCurrentIndex(position);
            }

            if (audioService != null && playlist != null && itemIsCurrent)
            {
                audioService.playerType = 3;
                // Autoplay is switched off before the pause so the service does not move on by
                // itself.
                audioService.setAutoPlay(false);
                Intent audioIntent = new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            break;
        }

        // Group 17 stops playback with the same current-row check as pause.
        case 17:
        {
            boolean playlistIsCurrent = (playlist != null && audioService != null &&
                playlist.isSameAs(audioService.getPlaylist()));
            boolean itemIsCurrent = false;
            if (playlistIsCurrent)
            {
                itemIsCurrent = playlist.isCurrentIndex(position);
            }

            if (audioService != null && playlist != null && itemIsCurrent)
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent audioIntent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            break;
        }

        // Group 18 resets the row's downloaded size to 0; if the row is playing it is stopped
        // first. The list is redrawn only when something changed.
        case 18:
        {
            boolean playlistIsCurrent = false;
            boolean itemIsCurrent = false;
            boolean playlistWasUpdated = false;

            if (audioService != null && playlist != null)
            {
                playlistIsCurrent = (playlist != null && audioService != null &&
                    playlist.isSameAs(audioService.getPlaylist()));
                if (playlistIsCurrent)
                {
                    itemIsCurrent = playlist.isCurrentIndex(position);
                }

                if (playlistIsCurrent && itemIsCurrent)
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stop();
                    if (cacheService != null)
                    {
                        // The size is keyed by the playlist's URI for this position.
                        cacheService.setDownloadedSize(playlist.getUri(position), 0);
                    }
                    playlistWasUpdated = true;
                }
                else
                {
                    // For a row that is not playing, the reset needs the cache service; without it
                    // nothing changes and no redraw happens.
                    if (cacheService != null)
                    {
                        cacheService.setDownloadedSize(playlist.getUri(position), 0);
                        playlistWasUpdated = true;
                    }
                }

                if (playlistWasUpdated)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        }

        // Group 19 deletes the downloaded file, by direct call when bound or through a DELETE
        // start intent otherwise.
        case 19:
        {
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    if (cacheService != null)
                    {
                        cacheService.deleteDownload(item.uri);
                    }
                    else
                    {
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", item.uri);
                        startService(intent);
                    }
                }
            }
            break;
        }

        // Groups 1 to 3 set the row as ringtone, notification sound or alarm sound; each first
        // needs its feature switch, then write-settings access, which is requested with the type
        // and position kept for later.
        case 1:
        {
            if (!ringtoneAllowed)
            {
                break;
            }

            if (canWriteSettings())
            {
                setRingtoneWithPermission(1, position);
            }
            else
            {
                requestWriteSettingsPermission(1, position);
            }
            break;
        }

        case 2:
        {
            if (!notificationAllowed)
            {
                break;
            }

            if (canWriteSettings())
            {
                setRingtoneWithPermission(2, position);
            }
            else
            {
                requestWriteSettingsPermission(2, position);
            }
            break;
        }

        case 3:
        {
            if (!alarmAllowed)
            {
                break;
            }

            if (canWriteSettings())
            {
                setRingtoneWithPermission(3, position);
            }
            else
            {
                requestWriteSettingsPermission(3, position);
            }
            break;
        }

        // Group 4 shares the row as plain text through the system chooser; missing playlist or
        // item only shows a toast.
        case 4:
        {
            if (!shareAllowed)
            {
                break;
            }

            Intent intent = null;

            if (playlist != null)
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    String text = buildNowPlayingText(item);

                    // An empty built text falls back to "listening to" with the station name.
                    if (text.length() == 0)
                        text = getString(R.string.listening_to,
                            StationNames.getStationName(this, accentColorIndex));

                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
            if (intent != null)
            {
                startActivity(intent);
            }
            break;
        }

        default:
        {
            handled = false;
            break;
        }
        }
        // Unhandled groups are passed to the base class.
        return (handled) ? handled : super.onContextItemSelected(menuItem);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control buttons; play, pause and stop need a bound service, while previous and
     * next fall back to moving the local playlist when the service is elsewhere.
     */
    @Override
    public void onClick(View v)
    {
        if (v == null)
        {
            return;
        }
        switch (v.getId())
        {
        // Play hands this playlist to the service before sending PLAY, so playback always switches
        // to this list.
        case R.id.play:
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent audioIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());

                // Without a playlist the index sent is 0; otherwise it is the playlist's current
                // index.
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);

                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(audioIntent);

                String actionStr = getAnalyticsEvent();
                String labelStr = getActivityTitleForAnalytics();
            }
            break;
        }

        case R.id.pause:
        {
            if (audioService != null)
            {
                Intent audioIntent = new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            break;
        }

        case R.id.stop:
        {
            if (audioService != null)
            {
                Intent audioIntent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            break;
        }

        // When the service plays this playlist it is asked to go back; otherwise only the local
        // cursor moves and the list is redrawn, with no playback started.
        case R.id.prev:
        {
            if (isPlaybackActive())
            {
                Intent audioIntent = new Intent(audioService.getPreviousAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            else if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
            break;
        }

        // Next follows the same two paths as previous, advancing the local cursor as a manual
        // advance.
        case R.id.next:
        {
            if (isPlaybackActive())
            {
                Intent audioIntent = new Intent(audioService.getSkipAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
            break;
        }

        // Toggles shuffle against getDefaultPlaylistMode, which reads the saved preference first.
        // Example: saved SEQUENTIAL switches to SHUFFLE with the "shuffle is on" toast; anything
        // else switches to SEQUENTIAL.
        case R.id.indicator_shuffle:
        {
            Playlist.ShuffleMode mode = getDefaultPlaylistMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
            break;
        }

        // Cycles repeat OFF → ONE_TRACK → ALL_TRACKS → OFF, treating a missing playlist or mode as
        // OFF, with a toast for each new mode.
        case R.id.indicator_repeat:
        {
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode)
            {
            case OFF:
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                    getString(R.string.repeating_current_song));
                break;
            }
            case ONE_TRACK:
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                    getString(R.string.repeating_all_songs));
                break;
            }
            case ALL_TRACKS:
            {
                setRepeatMode(Playlist.RepeatMode.OFF,
                    getString(R.string.repeat_is_off));
                break;
            }
            default:
                break;
            }
            break;
        }
        }
    }

    /**
     * Handles the options menu; items left unhandled, including the shuffle items after they act,
     * go on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled;

        switch (menuItem.getItemId())
        {
        // Only tells the user there is no current track; the list is not scrolled.
        case R.id.goto_current_track:
        {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        case R.id.refresh:
        {
            // The list position is saved before the expansion so restoreListScroll can return to
            // it when the new playlist arrives.
            saveListState();
            launchPlaylistExpand();

            String actionStr = getAnalyticsEvent();
            String labelStr = getActivityTitleForAnalytics();
            handled = true;
            break;
        }

        // The three repeat items act only when a playlist exists; otherwise they fall through to
        // the base class.
        case R.id.repeat_mode_all:
        {
            handled = false;
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        }

        case R.id.repeat_mode_off:
        {
            handled = false;
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        }

        case R.id.repeat_mode_single:
        {
            handled = false;
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        }

        // Share text is chosen in order: the service's now-playing text plus a remote URI, then
        // the local current item, then the station name. Example: active service, now-playing
        // "Song A", remote item → "listening to Song A" followed by a space and the item's URI.
        case R.id.share:
        {
            String text = "";
            // The service path is taken whenever the service is active, even if it is playing
            // another playlist.
            if (audioService != null && audioService.isActive())
            {
                String nowPlaying = audioService.getNowPlayingText();
                if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
                {
                    text = getString(R.string.listening_to, nowPlaying);
                }

                AudioItem item = audioService.getCurrentItem();
                if (item != null && item.isRemote())
                {
                    if (text.length() > 0)
                    {
                        text = text + " ";
                    }
                    text = text + item.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                // A current index of -1 means no item is selected, so this branch is skipped.
                text = buildNowPlayingText(playlist.getCurrentItem());
            }

            if (text.length() == 0)
                text = getString(R.string.listening_to,
                    StationNames.getStationName(this, accentColorIndex));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
            handled = true;
            break;
        }

        // These apply the mode silently and leave the item unhandled, so the base class also sees
        // it.
        case R.id.shuffle_mode_off:
        {
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
        }

        case R.id.shuffle_mode_on:
        {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
        }

        // Stop from the options menu sends STOP when a service is bound, and is always reported
        // handled.
        case R.id.stop:
        {
            if (audioService != null)
            {
                Intent audioIntent = new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass());
                startService(audioIntent);
            }
            handled = true;
            break;
        }

        default:
        {
            handled = false;
            break;
        }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called when the system write-settings screen returns; if access is now granted, the
     * remembered ringtone request continues, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1)
                {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionRequest);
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

    /**
     * Finishes a storage permission request whose request code is the ringtone type; the position
     * comes from pendingPermissionRequest. Both pending fields are cleared afterwards, whether or
     * not permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case PERMISSION_USE_RINGTONE:
        {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneForItem(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }

        case PERMISSION_USE_NOTIFICATION:
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneForItem(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }

        case PERMISSION_USE_ALARM:
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setRingtoneForItem(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
            }
            break;
        }

        default:
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionRequest = -1;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Saves the list position and play state on every pause, so a later restoreListScroll has a
     * fresh value.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveListState();

        // Reset here so only a pause that follows onRetainCustomNonConfigurationInstance leaves
        // the flag set.
        resumedFromRetain = false;
    }

    /**
     * Coming back from stopped, an expandable playlist is refreshed according to PlaylistManager's
     * status: EXPANDED re-expands, SAVED reloads with the 24-hour age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Re-expand or reload the playlist, depending on the PlaylistManager status.
        if (playlistExpandable)
        {
            AdManager.reset();

            PlaylistStatus status =
                Shoutcastradio_1615206302_1080286f84_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                launchPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, as in onCreate.
                long maxAgeMilliseconds = 24 * 60 * 60 * 1000;
                startPlaylistLoad(maxAgeMilliseconds);
            }
        }
    }

    /**
     * Binds the audio and cache services and registers the three broadcast receivers for the
     * visible lifetime; onStop undoes each of these.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is bound through a START intent with the player type, and only when
        // neither bound nor already requested.
        if ((!serviceBound) && (!bindRequested))
        {
            bindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only when its field is null, which onStop
        // restores after unregistering.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Until the audio service first connects this returns at once; the connection callback
        // refreshes again.
        refreshNowPlayingUi();
    }

    /**
     * Saves an expandable playlist, cancels the cache task, unbinds the services, unregisters the
     * receivers and drops cached views, mirroring onStart.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // The save is skipped while PlaylistManager is saving or expanding, so the stored file
        // comes from that run instead.
        if (playlistExpandable)
        {
            // Save the playlist unless PlaylistManager is already saving or expanding.
            if (!Shoutcastradio_1615206302_1080286f84_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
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
            // Both flags are reset so the next onStart binds again.
            bindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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

        // Dropped so they are looked up again from the current layout when next needed.
        trackTitleView = null;
        seekBar = null;

        // Collapses any spinning refresh item; a running expansion will not stop it again once the
        // receiver is gone.
        stopRefreshSpinner();
    }

    /**
     * Cancels an unfinished info fetch and drops the service reference before the base class tears
     * down; the blink timer is stopped last.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;

        audioService = null;

        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Writes the dialog, title and spinner state under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The pending item is written only when non-null; onCreate treats an absent key as no
        // pending fetch.
        if (pendingInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        // The scroll offset is taken from the live dialog view only while it is showing; otherwise
        // the key is left out and onCreate restores 0.
        if (trackInfoShowing && trackInfoView != null)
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

        // A spinner request not yet honoured is kept so the recreated menu can start it.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called before a configuration change destroys the activity, and flags that case until the
     * next onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        resumedFromRetain = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Inflates the radio options menu, shows share as an always-visible icon or removes it, and
     * keeps the refresh item only when needRefreshAction is set, starting its spinner if a request
     * is waiting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAsAction)
        {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null)
            {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null)
                {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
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
            // A spinner requested before the menu existed is started now that the item is
            // available.
            if (refreshSpinning)
            {
                startRefreshSpinner();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Calls the base-class overload that takes the inflater, with false as its last argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Records the request first, then, if the menu item exists, expands its action view and clears
     * the request. Example: called from onCreate before any menu exists, the flag stays true and
     * onCreateOptionsMenu calls this again.
     */
    private void startRefreshSpinner()
    {
        refreshSpinning = true;

        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        }
    }

    /**
     * Collapses the action view when there is one and always clears any outstanding request.
     */
    private void stopRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Brings title, time and buttons up to date from the service, but only while it plays this
     * activity's playlist; while playing it also restarts the one-second progress ticker.
     */
    private void refreshNowPlayingUi()
    {
        if (audioService == null || !isPlaybackActive())
        {
            return;
        }

        // The title is taken from the service only when the title view has not been looked up, as
        // after playTrack or onStop dropped it.
        if (audioService.isActive())
        {
            // Refresh current position
            if (trackTitleView == null)
            {
                setTrackTitle(audioService.getNowPlayingText());
            }

            // A position of -1 shows "0:00" instead of a formatted time.
            int position = audioService.getPosition();
            if (position != -1)
            {
                setTimeText(TimeFormatter.format(position));
            }
            else
            {
                setTimeText("0:00");
            }

            if (audioService.isPlaying() && timeCurrentView != null)
            {
                // Removing first ensures only one ticker chain runs however often this method is
                // called.
                timeCurrentView.removeCallbacks(progressTicker);
                timeCurrentView.postDelayed(progressTicker, 1000);
            }
        }
        else
        {
            setTimeText("0:00");
        }

        // Runs for an inactive service too, so the buttons always reflect isPlaying.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * True only when the service is bound, a playlist exists and the service holds the same
     * playlist; most UI updates are gated on this.
     */
    private boolean isPlaybackActive()
    {
        return (audioService != null && playlist != null &&
            (playlist.isSameAs(audioService.getPlaylist())));
    }

    /**
     * Scrolls to the row index saved by saveListState in the activity's private preferences, or to
     * row 0 when none was saved.
     */
    private void restoreListScroll()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll position and runs the one-time autoplay check when the service is bound.
     */
    private void setupAdapter()
    {
        if (recyclerView == null)
        {
            return;
        }

        // The adapter receives this activity for its click, context-menu and remaining parameters,
        // plus the playlist and the station's row layout.
        if (recyclerView.getAdapter() == null)
        {
            RecyclerView.Adapter adapter = new PlaylistAdapter(this,
                this,
                this,
                playlist, R.layout.audio_list_row_shoutcastradio_1615206302_1080286f84);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListScroll();

        // Auto-play the requested track (or the first one) when the service is
        // stopped, or paused on another playlist.
        if (playlist != null && audioService != null)
        {
            // A requested track wins over auto-start, and the request is cleared even when
            // playback was not started. Example: AutoPlayTrack 3 with a stopped service plays
            // track 3, then autoPlayTrack becomes -1.
            if (autoPlayTrack >= 0)
            {
                boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay never interrupts playback: it needs a stopped service, or one paused on
                // a different playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1; // clear this, so autoplay happens only once
            }
            else
            {
                // Without a pending auto-start nothing plays; the flag is already false, so
                // skipping the reset below changes nothing.
                if (!autoStartPending)
                {
                    return;
                }
                boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
                {
                    playTrack(0);
                }
            }
            // Cleared after the check so autoplay is attempted only once per launch.
            autoStartPending = false;
        }
    }

    /**
     * Has PlaylistManager rebuild the playlist from the resource arrays: a playlist carrying this
     * activity's name, source, modes and owner is placed in the manager's shared state, the array
     * ids and file name go in the intent, and the result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    private void launchPlaylistExpand()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1615206302_1080286f84_PlaylistManager.class);

        // Give PlaylistManager a playlist built with this activity's settings.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615206302_1080286f84/radio_playlist_96";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getDefaultPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClass = getClass().getName();

        // The manager reads this shared playlist rather than anything in the intent, so it must be
        // set before the service starts.
        Shoutcastradio_1615206302_1080286f84_PlaylistManager.setCurrentPlaylist(builder.build());

        // Send the resource IDs so PlaylistManager can create the playlist.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1615206302_1080286f84_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1615206302_1080286f84_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1615206302_1080286f84_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1615206302_1080286f84_track_types);

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206302_1080286f84_playlist.json");
        // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED branch does
        // not save again.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshSpinner();
    }

    /**
     * The playlist is placed in PlaylistManager's shared state before SAVE is sent, since the
     * intent carries only the file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206302_1080286f84.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1615206302_1080286f84_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206302_1080286f84_playlist.json");
        Shoutcastradio_1615206302_1080286f84_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first fully visible row, plus the playlist's play state and current index when a
     * playlist exists, in the activity's private preferences.
     */
    private void saveListState()
    {
        // Save the current list position, and the current play pause state
        if (layoutManager != null)
        {
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // With no fully visible row the result is NO_POSITION (-1), stored as 0 so
            // restoreListScroll gets a valid index.
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
            {
                firstVisibleItemPosition = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItemPosition);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before the activity
                    // goes further.
                    editor.commit();
                }
            }
        }
    }

    /**
     * A separate named preferences file holds the shuffle and repeat modes, distinct from the
     * per-activity file used for the list position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity",
            Context.MODE_PRIVATE);
    }

    /**
     * Plays the given row: the playlist's cursor moves first, then, if the adapter has an item
     * there and the service is bound, the service takes this playlist and receives a PLAY intent
     * with the index.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        // The item is looked up through the adapter; a missing adapter or item leaves only the
        // cursor moved.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            // Autoplay is turned off before PLAY is sent.
            audioService.setAutoPlay(false);

            Intent audioIntent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(audioIntent);

            // Dropping the view makes refreshNowPlayingUi read the title from the service again.
            trackTitleView = null;

            // When not yet bound, the same PLAY intent is used to bind; otherwise the UI is
            // refreshed at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshNowPlayingUi();
            }
        }
    }

    /**
     * The saved preference wins; without one the mode comes from the playlist, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getDefaultPlaylistMode()
    {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode
        // constant.
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the shuffle mode to both the local playlist and the service's playlist, which may be
     * different objects, then saves it as the default; a null or empty message means no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }

        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                // mode.name() is stored so getDefaultPlaylistMode can read it back with valueOf.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the repeat mode through the service and to the local playlist, saves it under
     * REPEAT_MODE and shows an optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    // True when there is no telephony manager or the device has a phone radio.
    private boolean isNoPhoneDevice()
    {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Ringtone setting is refused unless external storage reports MEDIA_MOUNTED.
     */
    static private boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Fills a managed dialog each time it is shown: the info dialog from the trackInfo fields, and
     * the progress dialog by starting the fetch that later calls showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int dialogID, Dialog dialog)
    {
        super.onPrepareDialog(dialogID, dialog);

        switch (dialogID)
        {
        case AUDIO_INFO_DIALOG:
        {
            // Nothing is filled before showTrackInfo has run or before the view exists.
            if (!trackInfoShowing || trackInfoView == null)
            {
                break;
            }

            // A missing or empty title shows the "no title" string.
            TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null)
            {
                titleTextView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                    trackInfoTitle :
                    getString(R.string.track_has_no_title));
            }

            // Artist, album, year, status and description each have a heading, a divider line and
            // a text view; all three show for a non-empty value and are hidden otherwise.
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                if (artistTextView != null)
                {
                    artistTextView.setText(trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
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
                if (artistTextView != null)
                {
                    artistTextView.setVisibility(View.GONE);
                }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                if (albumTextView != null)
                {
                    albumTextView.setText(trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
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
                if (albumTextView != null)
                {
                    albumTextView.setVisibility(View.GONE);
                }
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                if (yearTextView != null)
                {
                    yearTextView.setText(trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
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
                if (yearTextView != null)
                {
                    yearTextView.setVisibility(View.GONE);
                }
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                if (shoutcastTextView != null)
                {
                    shoutcastTextView.setText(trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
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
                if (shoutcastTextView != null)
                {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                if (descriptionTextView != null)
                {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);

                    // The saved scroll offset is applied in a posted runnable, after the text has
                    // been laid out, so the offset can be reached.
                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null)
                    {
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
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
                if (descriptionTextView != null)
                {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
            break;
        }

        // Picks a fetch for the pending item: streams use a network task unless their URI matches
        // lastBadHtml, assets are read from the bundled files, and other items use a remote task.
        // Each path ends in showTrackInfo.
        case GETTING_INFO_DIALOG:
        {
            if (pendingInfoItem != null)
            {
                if (pendingInfoItem.type.isStream())
                {
                    // A stream whose URI equals lastBadHtml gets empty info straight away instead
                    // of a network request.
                    if (isNewHtml(pendingInfoItem.uri))
                    {
                        // The item is captured in a final local so the callback shows info for the
                        // item that started the fetch.
                        final AudioItem item = pendingInfoItem;
                        pendingInfoItem = item;

                        TrackInfoTask.InfoResultListener listener =
                            new TrackInfoTask.InfoResultListener()
                        {
                            public void onGotStreamInfo(StreamInfo info)
                            {
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask2 task = new StreamInfoTask2(listener);
                        infoTask = task;
                        task.execute(new String[] { item.uri });
                        // Returns at once after starting the task; the task's callback finishes
                        // the work.
                        return;
                    }
                    showTrackInfo(pendingInfoItem, StreamInfo.empty());
                }
                else
                {
                    // Non-stream info, so get the media metadata from the file.
                    final AudioItem item = pendingInfoItem;
                    pendingInfoItem = item;

                    TrackInfoTask.InfoResultListener listener =
                        new TrackInfoTask.InfoResultListener()
                    {
                        public void onGotStreamInfo(StreamInfo info)
                        {
                            showTrackInfo(item, info);
                        }
                    };

                    // Asset files are opened here on the UI thread and the descriptor is handed to
                    // the task.
                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;
                        try
                        {
                            String fileName = item.uri;
                            String playlistFolder = playlist.folder;

                            // Prefix the playlist folder, if there is one.
                            if (playlistFolder != null && !"".equals(playlistFolder))
                            {
                                // Example: folder "music" and URI "a.mp3" open "music/a.mp3".
                                fileName = playlistFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // The media file could not be opened from the assets.
                            e.printStackTrace();
                            // On an open failure the task and pending item are cleared and the
                            // dialog shows only the item's own title and description.
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[] { item.uri });
                    }
                }
            }
            else
            {
                // Without a pending item no fetch starts, and removal of the info dialog is posted
                // instead.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeDialog(AUDIO_INFO_DIALOG);
                        }
                    });
                }
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * True for a non-null value that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null URI counts as new.
     */
    private boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Takes fetch results, possibly from a task callback, clears the task and pending item at
     * once, then on the handler's thread closes the progress dialog, fills the trackInfo fields
     * and opens the info dialog.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info)
    {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(GETTING_INFO_DIALOG);
                    // The platform line separator joins the title parts and status lines.
                    String newLine = System.getProperty("line.separator");

                    // Null info, or info that is the same object as StreamInfo.empty(), leaves
                    // just the item title and an empty status block.
                    if (info == null || info == StreamInfo.empty())
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    else
                    {
                        // With a server title the dialog title is the item title, two separators
                        // and the server title. Example: "Jazz" and "Live" give "Jazz", a blank
                        // line, then "Live" on a system whose separator is a newline.
                        int count = info.getServerTitle().length();
                        trackInfoTitle = (count > 0) ?
                            item.title + newLine + newLine + info.getServerTitle() : item.title;

                        // The status block lists online or offline (online when status is
                        // non-zero), current and unique listeners, peak, maximum and bitrate, one
                        // per line.
                        trackInfoShoutcast =
                            getString(info.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) + newLine +
                            getString(R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners) + newLine +
                            getString(R.string.metadata_peak_listeners,
                            info.peakListeners) + newLine +
                            getString(R.string.metadata_max_listeners,
                            info.maxListeners) + newLine +
                            getString(R.string.metadata_bitrate,
                            info.bitrate);
                    }

                    // Artist, album and year are always emptied, so those sections stay hidden;
                    // the description comes from the item and the scroll restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;

                    showDialog(AUDIO_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Creates each managed dialog once; its contents are filled later by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case AUDIO_INFO_DIALOG:
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
            // position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Both OK and cancel clear trackInfoShowing, so a recreated activity does
                        // not reopen the dialog.
                        trackInfoShowing = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        trackInfoShowing = false;
                    }
                })
                .create();
        }

        // An indeterminate progress dialog shown while info is fetched.
        case GETTING_INFO_DIALOG:
        {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling kills the running task and removes the dialog so the next
                    // showDialog builds a fresh one; when no task is running, nothing is cleared.
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingInfoItem = null;
                        removeDialog(GETTING_INFO_DIALOG);
                    }
                }
            });
            return dialog;
        }

        default:
            break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Looks up the time view lazily, then sets the text; with no such view in the layout the text
     * is dropped.
     */
    private void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Sets the title text, keeping statusText in step even when the view is missing, so the saved
     * state always holds the latest text.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Before API 23 there is no runtime check for system settings access, so the result is true
     * there; from API 23 Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Remembers the ringtone type and position, then asks the user to confirm; OK opens the system
     * screen for this package's write-settings access, whose result returns in onActivityResult,
     * while cancel or dismissal drops the request.
     */
    private void requestWriteSettingsPermission(int type, int position)
    {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = position;

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                {
                    // Started for a result so onActivityResult can resume the remembered request.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                    break;
                }

                case DialogInterface.BUTTON_NEGATIVE:
                default:
                {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                    break;
                }
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * Continues a ringtone request once settings access exists: without storage permission it
     * asks, with a rationale dialog when the system says one should be shown, and finishes in
     * onRequestPermissionsResult; with permission it sets the sound at once and clears the pending
     * fields.
     */
    private void setRingtoneWithPermission(int type, int position)
    {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = position;

        // Storage permission is checked because the chosen sound is written out by
        // SetRingtoneService.
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user; the permission is requested
                // only if the user confirms.
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                        {
                            // The stored type is the request code, so onRequestPermissionsResult
                            // can tell which sound kind was meant.
                            ActivityCompat.requestPermissions(Shoutcastradio_1615206302_1080286f84.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                pendingPermissionType);
                            break;
                        }

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                        {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    type);
            }
        }
        else
        {
            // Permission has already been granted.
            switch (type)
            {
            // Maps the context-menu type to the RingtoneManager constant.
            case PERMISSION_USE_RINGTONE:
            {
                setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
                break;
            }

            case PERMISSION_USE_NOTIFICATION:
            {
                setRingtoneForItem(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }

            case PERMISSION_USE_ALARM:
            {
                setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
                break;
            }

            default:
                break;
            }

            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Validates in order, showing a toast and stopping at the first failure: storage mounted,
     * playlist present, position valid with an item, item not a live stream, and for the ringtone
     * type a phone-capable device. Passing all starts SetRingtoneService with the item, folder and
     * type.
     */
    private void setRingtoneForItem(int position, int type)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist.isValidIndex(position))
        {
            item = playlist.getItem(position);
        }

        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isStream())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // A telephony manager that reports PHONE_TYPE_NONE makes isNoPhoneDevice false, so the
        // ringtone type is refused; notification and alarm sounds still proceed.
        if (!isNoPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers pass only alarm, ringtone or notification.
     */
    private String getRingtoneTypeName(int type)
    {
        int id = R.string.ringtone;
        switch (type)
        {
        case RingtoneManager.TYPE_ALARM:
        {
            id = R.string.alarm_sound;
            break;
        }

        case RingtoneManager.TYPE_RINGTONE:
        {
            id = R.string.ringtone;
            break;
        }

        case RingtoneManager.TYPE_NOTIFICATION:
        {
            id = R.string.notification_sound;
            break;
        }

        default:
        {
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        }
        return getString(id);
    }

    /**
     * Builds "listening to" share text from the item's title, with album, artist and year in
     * parentheses and a remote URI appended. Example: title "T", album "A", year "Y", no artist →
     * "T (A, Y)"; an item without a title uses its URI; a null item formats an empty string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = "";
        if (item != null)
        {
            if (item.title != null && item.title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                nowPlaying = item.title;

                // The parentheses appear only when at least one of album, artist or year is
                // non-empty, and the parts are joined with ", " in album, artist, year order.
                if (haveAlbum || haveArtist || haveYear)
                {
                    nowPlaying += " (";

                    if (haveAlbum)
                    {
                        nowPlaying += album;

                        if (haveArtist)
                        {
                            nowPlaying += ", " + artist;
                        }

                        if (haveYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else
                    {
                        if (haveArtist)
                        {
                            nowPlaying += artist;

                            if (haveYear)
                            {
                                nowPlaying += ", " + year;
                            }
                        }
                        else if (haveYear)
                        {
                            nowPlaying += year;
                        }
                    }

                    nowPlaying += ")";
                }

                // Remote items also carry their URI after a space, so the shared text points at
                // the stream.
                if (item.isRemote())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            }
            else if (item.uri != null && item.uri.length() > 0)
            {
                nowPlaying = item.uri;
            }
        }

        // Every result is wrapped in the listening_to format string.
        nowPlaying = getString(R.string.listening_to, nowPlaying);

        return nowPlaying;
    }

    /**
     * Ignores null or empty messages; otherwise creates the shared Toast on first use and shows
     * the message through it.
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

    // A color of -1 means: take the color from the toolbar theme.
    private void applyToolbarColor(int color)
    {
        if (color == -1)
        {
            // A zero attribute result means the toolbar theme could not be resolved, and the
            // previous accent color stays.
            int i = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (i != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, i));
                this.accentColor = color;
            }
        }
        else
        {
            this.accentColor = color;
        }

        // themeAccent starts from the chosen color and is replaced by the theme's accent when the
        // theme attribute resolves, with accentColor passed as the fallback.
        themeAccent = this.accentColor;
        int a = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (a != 0)
        {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, a), this.accentColor);
        }

        ImageView iv = (ImageView)findViewById(R.id.play);
        if (iv != null)
        {
            // SRC_IN keeps only the icon's shape and paints it fully in the accent color.
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView)findViewById(R.id.pause);
        if (iv != null)
        {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv;
        tv = (TextView)findViewById(R.id.track_title);
        if (tv != null)
        {
            tv.setTextColor(this.accentColor);
        }

        tv = (TextView)findViewById(R.id.time_current);
        if (tv != null)
        {
            tv.setTextColor(this.accentColor);
        }

        iv = (ImageView)findViewById(R.id.stop);
        if (iv != null)
        {
            iv.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing and the service is on this
     * playlist. Example: the service playing another playlist gives isPlaying true but active
     * false, so play stays visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean active = isPlaying && isPlaybackActive();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (active)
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
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (active)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows an OK/cancel dialog with one listener for both buttons, told apart by the which
     * argument; cancelListener runs when the dialog is dismissed without a button.
     */
    private void showConfirmDialog(String message,
        DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Connection to the cache service: on connect it keeps the service reference and loads the
     * shared cache file, then merges this station's cache file into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder)service;
            // The binder's serviceRef is dereferenced with get to reach the service object.
            cacheService = (AudioCacheService)binder.serviceRef.get();
            cacheBound = true;

            cacheService.setCacheFile("audio_cache.dat");
            // The merge follows setCacheFile so the station's file is merged into the shared cache
            // just set.
            cacheService.mergeCache("Shoutcastradio_1615206302_1080286f84_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag and the subscription are cleared; cacheService keeps its reference.
            cacheBound = false;
            playerSubscription = null;
        }
    };

    /**
     * Connection to the audio service: on connect it refreshes the controls, reconciles playlists
     * with the service and runs the one-time autoplay check, since audioService was still null
     * when setupAdapter first ran.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className,
            IBinder service)
        {
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;

            refreshNowPlayingUi();

            // A service already paused on this playlist starts the time text blinking.
            if (audioService != null && isPlaybackActive() &&
                audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkTimer != null)
                {
                    blinkTimer.start();
                }
            }

            if ((playlist != null) && (audioService != null))
            {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, gets this activity's playlist.
                if (audioServicePlaylist == null || (audioServicePlaylist.size() == 0))
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    boolean resetArchive = false;
                    audioService.setAutoPlay(resetArchive);
                }
                else if (playlist.isSameAs(audioServicePlaylist))
                {
                    // When the service already holds an equal playlist, the activity adopts the
                    // service's instance, which keeps the service's current index and state, and
                    // points the adapter at it.
                    playlist = audioServicePlaylist;
                    audioService.playerType = 3;

                    boolean resetArchive = false;
                    audioService.setAutoPlay(resetArchive);

                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(audioServicePlaylist);
                    }
                }

                // As in setupAdapter, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Computed after the playlist sync, so a service that just received this playlist
                // counts as being on it. Autoplay runs only when stopped or paused elsewhere, and
                // both requests are cleared afterwards either way.
                if (autoPlayTrack >= 0)
                {
                    if (canAutoPlay)
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1; // clear this, so autoplay happens only once
                    autoStartPending = false;
                }
                else if (autoStartPending)
                {
                    // Without a requested track a pending auto-start plays row 0.
                    if (canAutoPlay)
                    {
                        playTrack(0);
                    }
                    autoStartPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * Makes a freshly loaded playlist take over from the one the service holds: when the service
     * holds an equal but separate instance, the loaded copy is given the service's current track
     * and play state; a service playing an unrelated playlist is left alone.
     */
    private void hookUpPlaylist(Playlist toPlaylist)
    {
        Playlist loadedPlaylist = toPlaylist;

        if (audioService != null && loadedPlaylist != null)
        {
            // A service with no playlist simply receives the loaded one below.
            Playlist audioServicePlaylist = audioService.getPlaylist();

            if (audioServicePlaylist != null)
            {
                Playlist.ensureInitialized();

                // The receiver assigns the loaded playlist to the field before calling, so this
                // compares the service's playlist with the loaded instance.
                if (!audioServicePlaylist.isSameInstance((Object) playlist))
                {
                    if (!audioServicePlaylist.isSameAs(loadedPlaylist))
                    {
                        return;
                    }

                    // Find the current track of the audio service in the loaded playlist.
                    int audioServicePlaylistIndex = audioServicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the item at that index is the
                    // service's current item; otherwise the item is searched for, by equality and
                    // then by URI. Example: index 2 holds a different item, the current item is
                    // found at 5, and 5 becomes the index.
                    if (audioServicePlaylistIndex == -1 ||
                        !AudioItem.areSame(audioServicePlaylist.getItem(audioServicePlaylistIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            audioServicePlaylistIndex = loadedPlaylist.indexOf(currentItem);
                            if (audioServicePlaylistIndex == -1)
                            {
                                // Fall back to looking the item up by its URI.
                                audioServicePlaylistIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            audioServicePlaylistIndex = -1;
                        }
                    }
                    // An index of -1, meaning not found, leaves the loaded playlist's cursor as it
                    // was.
                    if (loadedPlaylist.isValidIndex(audioServicePlaylistIndex))
                    {
                        loadedPlaylist.setCurrentIndex(audioServicePlaylistIndex);
                    }
                }
                // The play state is copied from the service so the rows show it correctly.
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Polls the service once a second while it plays, moving the seek bar and the time text; it
     * reschedules on whichever view is present, and stops rescheduling once playback stops.
     */
    private Runnable progressTicker = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null)
            {
                return;
            }

            if (seekBar != null)
            {
                // A position of -1 sets the bar to -1 and the time text to "0:00".
                int progress = audioService.getPosition();
                if (progress != -1)
                {
                    seekBar.setProgress(progress);
                    setTimeText(TimeFormatter.format(progress));
                }
                else
                {
                    seekBar.setProgress(progress);
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressTicker, 1000);
                }
            }
            else
            {
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    timeCurrentView.postDelayed(progressTicker, 1000);
                }
            }
        }
    };

    /**
     * Toggles the time text between visible and invisible on each tick to mark paused playback;
     * started on pause and stopped on prepare, play, stop and destroy, which all force the text
     * visible again.
     */
    private boolean progressBlinkVisible = false;
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (timeCurrentView != null)
            {
                timeCurrentView.setVisibility((progressBlinkVisible) ? View.VISIBLE : View.INVISIBLE);
                // The flag flips after each change so the next tick does the opposite.
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615206302_1080286f84 page)
    {
        page.infoTask = null;
    }

    /**
     * Resets the stored scroll offset of the info dialog to the top.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1615206302_1080286f84 page)
    {
        page.trackInfoScrollY = 0;
    }

    /**
     * Clears the item awaiting info so a later preparation of the progress dialog starts no fetch.
     */
    static void clearPendingItem(Shoutcastradio_1615206302_1080286f84 page)
    {
        page.pendingInfoItem = null;
    }
}
