/*
 * Runs a radio screen that lists a playlist of streams and tracks, controls playback through a
 * bound AudioService and keeps download state in step through a bound AudioCacheService. onCreate
 * either builds the playlist from resource arrays or asks the playlist manager service to load it,
 * and the manager's results come back as local broadcasts handled by PlaylistManagerReceiver.
 * onStart binds both services and registers the receivers, and onStop saves, unbinds and
 * unregisters them. Service state flows back through AudioServiceReceiver broadcasts and a
 * one-second ticker, which update the title, time, seek bar and play/pause buttons. The activity
 * and the service share one Playlist object when both describe the same list, and auto-play of a
 * start track waits until both the list and the service are known.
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

public class Shoutcastradio_1615202388_2132602457 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; the progress dialog is shown
     * first and, once the info arrives, is replaced by the track info dialog.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_PROGRESS = 3;

    /**
     * Context menu group ids pick the action in onContextItemSelected, while each menu item's id
     * carries the playlist position, so the items of one row share an id and differ only by group.
     */
    private final static int MENU_GROUP_RINGTONE           = 1;
    private final static int MENU_GROUP_NOTIFICATION       = 2;
    private final static int MENU_GROUP_ALARM              = 3;
    private final static int MENU_GROUP_SHARE              = 4;
    private final static int MENU_GROUP_INFO               = 6;
    private final static int MENU_GROUP_DOWNLOAD_AND_PLAY  = 11;
    private final static int MENU_GROUP_DOWNLOAD           = 12;
    private final static int MENU_GROUP_CANCEL_DOWNLOAD    = 13;
    private final static int MENU_GROUP_PLAY               = 14;
    private final static int MENU_GROUP_PLAY_AGAIN         = 15;
    private final static int MENU_GROUP_PAUSE              = 16;
    private final static int MENU_GROUP_STOP               = 17;
    private final static int MENU_GROUP_CACHE_NOW          = 18;
    private final static int MENU_GROUP_UNCACHE            = 19;

    /**
     * Runtime permission request codes; they equal the sound type numbers 1, 2 and 3 that
     * setAsSound passes to requestPermissions, which is how onRequestPermissionsResult maps a
     * grant back to ringtone, notification or alarm.
     */
    private final static int REQUEST_RINGTONE_PERMISSION             = 1;
    private final static int REQUEST_NOTIFICATION_SOUND_PERMISSION   = 2;
    private final static int REQUEST_ALARM_SOUND_PERMISSION          = 3;

    /**
     * Request code for the system write-settings screen, checked in onActivityResult to resume the
     * pending sound assignment.
     */
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST = 50;

    private static boolean defaultEnabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether a parent screen can be reached.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle; saved as StatusText so the title survives recreation, and
     * compared with the no_track string to decide whether to blank the title on stop.
     */
    private String statusText;
    /**
     * Set from the binder on connection and cleared in onDestroy; playback paths check it for null
     * because clicks and broadcasts can arrive before the connection completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True between the cache service connection and its unbind or disconnect; onStop unbinds only
     * when it is set.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background task that reconciles cache states; onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * View of the track info dialog, created in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    // Track info dialog contents.
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog. Empty or null sections are hidden by onPrepareDialog,
     * and all of them are saved and restored so an open dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before the progress dialog is shown, read by
     * onPrepareDialog, and cleared when the fetch ends or is cancelled; it is saved as
     * GettingTrackInfo so a fetch in progress restarts after recreation.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so the progress dialog's cancel listener and onDestroy can cancel
     * it.
     */
    TrackInfoTask infoTask;
    /**
     * Stream address that isNewHtml compares against; a stream equal to it gets no network info
     * fetch, and its dialog shows only the item's own text. It is saved and restored with the
     * instance state.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist is loaded and saved through the playlist manager instead of being
     * built directly from resources; it controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate for a fresh start that does not come from a notification. The first time
     * both the list and the service are known, track 0 is played if the service is free, and then
     * the flag is cleared.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity is retained for a configuration change and cleared in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts the progress once the item is created.
     */
    private boolean progressActive;
    /**
     * Whether the refresh menu item is kept; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; the dialog's OK and cancel handlers
     * clear it.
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
     * Stays -1 until onCreate sets it; it is later passed to AppInfo.getStationName for the
     * default share text.
     */
    int accentColorIndex = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and playlist position waiting on a
     * permission step, or -1 when nothing is pending. requestWriteSettingsPermission and
     * setAsSound set them, and they are reset whenever the request ends or is refused.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    /**
     * Replaced in onStart by the stored player type preference.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Color applied to the play, pause and stop icons and to the title and time text;
     * applyThemeColor replaces it.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Accent blended with the toolbar theme background in applyThemeColor.
     */
    private int themeAccent = 0xdfffffff;
    /**
     * serviceBound tracks an established audio connection and bindRequested tracks a bind in
     * flight, so onStart does not bind twice before onServiceConnected arrives.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Flags that gate the ringtone, notification, alarm and share entries of the context menu;
     * each handler checks its flag again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true the share item is pinned to the toolbar; otherwise it is removed from the menu.
     */
    private boolean shareInMenu = true;
    /**
     * Visibility that the next blink step applies to the time view; each step flips it.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks make
     * their dialog changes on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1 when there is none; it is played once
     * both the list and the service are known, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Audio service connection: on connect it refreshes the controls, decides which Playlist
     * object the activity and the service share, and runs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Take the service from the binder; the steps below check it for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // If we are already playing a track, update the current time and
            // start a timer task to continue the updates.
            updatePlaybackUi();

            // A paused service on this same list shows the blinking time, as a Paused broadcast
            // would.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                pauseProgressBlink();
            }

            // If the service has a playlist equal to the current one, use the service's playlist.
            if (playlist != null && audioService != null) {
                // A non-empty service list that matches ours replaces the activity's copy, so both
                // share the service's current index and state. An empty or missing service list is
                // given ours, and a non-empty service list for another playlist is left untouched.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        // Update playlist adapter.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // This auto-play runs only after the service is known. The return makes sure the
                // specific track from the intent wins over the plain auto-play of track 0.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: with the service paused on a different list and autoPlayTrack 5,
                // canAutoPlay is true and track 5 plays. When paused on this same list it is
                // false, so the user's paused track is not replaced, yet both flags are still
                // cleared.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                // Without a specific track, play the first one under the same condition; clearing
                // the flag keeps a later reconnect from auto-playing again.
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clear the flag so that onStop does not unbind a connection that is gone.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder has the same form as the audio service's.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // Initialize the shared track cache and the playlist's own cache.
            audioCacheService.selectCache("audio_cache.dat");
            // Select the shared cache file first, then merge this playlist's own cache file into
            // it.
            audioCacheService.mergeCache("Shoutcastradio_1615202388_2132602457_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Drop the held cache session along with the bound flag.
            cacheBound = false;
            cacheHolder = null;
        }
    };

    /**
     * Blink step run by the controller while playback is paused: it alternates the current time
     * view between visible and invisible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * One-second ticker: it copies the service position to the seek bar and time text, then
     * reposts itself only while the service is playing, so it stops on its own after pause or
     * stop. A position of -1 shows 0:00.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            // Without a service nothing is updated and the ticker is not reposted.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated, and the next tick is posted on
                // the time view instead.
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
     * Builds the controls and the list, restores dialog and refresh state, reads the auto-play
     * extras, and then either builds the playlist from resources or asks the playlist manager to
     * load it. A manager that is already loading or expanding is left to finish and report by
     * broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202388_2132602457_activity_title);

        // Inflate the radio controls into the music_controls view stub.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is swapped for the radio controls layout; with NO_ID the inflated view keeps
        // the id from its own layout. If nothing is inflated, the stub is hidden.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Get references to play, pause and stop buttons and set listeners.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // This activity is the click listener for all three buttons; onClick dispatches by view
        // id.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
        // so it can skip relayout of itself on updates.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance from AppInfo.getTitleResId.
        if (accentColorIndex == -1) {
            accentColorIndex = AppInfo.getTitleResId(this);
        }

        // Handle specified instance state.
        boolean trackInfoRequested;
        // Restore the track info dialog state and the status text. A saved pending item forces
        // trackInfoRequested to true, so the playlist load below starts with a max age of 0
        // instead of one day.
        if (savedInstanceState != null) {
            // Restore track info dialog info so it can be shown.
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoRequested = true;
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

            // Restore other saved info.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }

        // Determine if play should start as soon as the audio service is connected.
        Intent startIntent = getIntent();
        boolean fromNotification;
        // AutoPlayTrack picks a track to start; fromNotification marks a start that must not
        // auto-play track 0.
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = startIntent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Example: a fresh launch from the launcher gives true, while a recreated activity or one
        // opened from a notification gives false.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // Load the saved playlist if it is expandable; otherwise build it from the resources.
        if (!Shoutcastradio_1615202388_2132602457_PlaylistManager.isLoadingOrExpanding(this)) {
            // The list type is decided here only when the manager is idle. An expandable list is
            // loaded from the saved JSON file with a max age of 24*60*60*1000 = 86,400,000 ms, or
            // 0 when a track info dialog is being restored.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202388_2132602457_track_types,
                    R.array.Shoutcastradio_1615202388_2132602457_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                startLoadPlaylist(!showingTrackInfo && !trackInfoRequested ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                // A plain list is built in place from the four resource arrays, with automatic
                // source, the stored shuffle mode, repeat off and this class name, and is shown at
                // once by refreshList.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Shoutcastradio_1615202388_2132602457/radio_playlist_31";
                Playlist.PlaylistExpander loaded = expander.withResources(this,
                        R.array.Shoutcastradio_1615202388_2132602457_track_files,
                        R.array.Shoutcastradio_1615202388_2132602457_track_titles,
                        R.array.Shoutcastradio_1615202388_2132602457_track_descriptions,
                        R.array.Shoutcastradio_1615202388_2132602457_track_types);
                loaded.source = Playlist.Source.AUTOMATIC;
                loaded.shuffleMode = getCurrentShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        } else {
            // While the manager is busy, only a fresh start decides expandability, because a
            // recreated activity keeps its restored flags. Refresh progress is shown while
            // expansion runs.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615202388_2132602457_track_types,
                        R.array.Shoutcastradio_1615202388_2132602457_track_files);
            }
            if (Shoutcastradio_1615202388_2132602457_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Always use the music volume stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load the content ad into its container; onDelayedAdLoad repeats this.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Save the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay may return null, in which case the rotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 equals 0xffffffff, which applyThemeColor treats as no color given, so the toolbar
        // theme supplies the accent.
        applyThemeColor(-1);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent activities, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates the check to the shared resolver with the material key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The body is empty and does not call the superclass, so nothing runs when the user leaves
     * through home.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed activity type reported to analytics; the title below is the localized activity
        // title.
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615202388_2132602457_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // Layout used when the superclass sets the content view.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the options menu. The share item is pinned when shareInMenu is set, and the refresh
     * item is kept only when needRefreshAction is set; any refresh progress requested earlier
     * starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // If the refresh item is present, save the reference. Set the state of the menu item based
        // on whether or not playlist is refreshing.
        if (needRefreshAction) {
            // Keep the item so that startRefreshProgress and stopRefreshProgress can expand and
            // collapse its action view.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills the view from the
     * trackInfo fields; for the progress dialog it starts the fetch for pendingItem, whose
     * callback later swaps the progress dialog for the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The view is filled only when the dialog is meant to be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                // Show the title.
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // Show the artist, if applicable.
                TextView textView;
                // Each section (artist, album, year, Shoutcast, description) has a heading, a line
                // and a text view. All three are shown when the text is non-empty and hidden with
                // GONE otherwise, so no empty headings remain.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the album, if applicable.
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the year, if applicable.
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the Shoutcast info, if applicable.
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Show the description, if applicable.
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Restore the saved scroll offset after layout; posting delays it until
                        // the scroll view has measured its content, which an immediate scrollTo
                        // would not have.
                        final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_PROGRESS) {
            // Start a new info retrieval task for the pending item.
            final AudioItem item = pendingItem;
            // With no pending item there is nothing to fetch, and the progress dialog is removed
            // at the end.
            if (item != null) {
                // Streams go to StreamInfoTask; other items have their tags read from an asset
                // descriptor or from a file uri.
                if (item.type.isStream()) {
                    // If the stream is not known to give bad HTML, use it to retrieve info. Otherwise just
                    // display the title in the dialog.
                    if (isNewHtml(item.uri)) {
                        // Example: a stream whose uri equals lastBadHtml skips the network task
                        // and shows only its own title and description.
                        pendingItem = item;
                        StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Callback() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        // Keeping the task lets the dialog's cancel listener and onDestroy stop
                        // it.
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                // Shared callback for the asset and file tasks. It clears the task and the pending
                // item at once, then on the main thread swaps the progress dialog for the info
                // dialog, with missing tags shown as empty, hidden sections.
                TrackInfoTask.MetadataCallback callback = new TrackInfoTask.MetadataCallback() {
                    @Override
                    public void onMetadata(final String album, final String artist, final String year) {
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = artist != null ? artist : "";
                                    trackInfoAlbum = album != null ? album : "";
                                    trackInfoYear = year != null ? year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;

                                    // Display track info dialog.
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Assets are opened as file descriptors relative to the playlist folder: folder
                // music with file a.mp3 becomes music/a.mp3, while a null or empty folder uses the
                // file name alone.
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    infoTask = task;
                    try {
                        // If the playlist is from a subfolder of assets, then include that sub-folder in the item's path.
                        String fileName = item.uri;
                        String subFolder = playlist != null ? playlist.folder : null;
                        String path = subFolder != null && !"".equals(subFolder) ? subFolder + "/" + fileName : fileName;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // When the asset cannot be opened, the fetch is dropped and the progress
                        // dialog removed, so the user is not left waiting.
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other non-stream item is passed to FileInfoTask by its uri.
                FileInfoTask task = new FileInfoTask(callback);
                infoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // Posting defers the removal until after the dialog being prepared has been shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Indicate that the configuration is changing.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Creates the managed dialogs; onPrepareDialog refreshes them on every show, and removeDialog
     * forces a fresh creation next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Show the track info dialog.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // Both OK and cancel clear showingTrackInfo, so a recreated activity does not
                // reopen the dialog.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case DIALOG_PROGRESS: {
                // Show a dialog that tells user to wait for progress.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Back cancels the fetch: the task is cancelled and dropped, the pending item is
                // cleared so it is not saved for a restart, and the dialog is removed so the next
                // show recreates it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface d) {
                        if (infoTask != null) {
                            // If a task is running to retrieve the track info, attempt to cancel it.
                            infoTask.cancel(true);
                            infoTask = null;

                            // Since no info will be retrieved for the item, null out the reference.
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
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
     * Handles toolbar items. Items that set handled return true; all others, including the shuffle
     * items, are also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Refresh keeps the scroll position, then asks the manager to rebuild the list from
            // resources.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Share text comes from the service's now-playing text while it is active, plus the
            // stream address for remote items; otherwise it comes from the playlist's current
            // item, and failing that from the station name.
            case R.id.share: {
                String text = "";

                // Prepare the text to show.
                if (audioService != null && audioService.isActive()) {
                    // If we are playing or paused, then check for title.
                    String audioTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is not a real title and is skipped.
                    if (audioTitle != null
                            && audioTitle.length() > 0
                            && !audioTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, audioTitle);
                    }

                    // Append the stream address, if applicable.
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // If we are stopped, then use the current item of the playlist.
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                // If no text was retrieved, use default.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getStationName(this, accentColorIndex));
                }

                // A plain text send intent lets the user choose the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; any other row starts playing that track.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu. Each item's id is the row position and its group picks the
     * action, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {

        // Be sure we have a playlist and that the position in list is valid.
        if (playlist != null && playlist.isValidIndex(position)) {

            // Get item from playlist to allow adding appropriate menu items.
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // If the device supports it, add ringtone option.
            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the row position from the item id and the action from the group id. Ids of -1 and
        // unknown groups go to the superclass, and every handled group returns true.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Info stores the track as pending, and the progress dialog then starts the fetch in
            // onPrepareDialog.
            case MENU_GROUP_INFO:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        pendingItem = track;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            // Sound entries: with write-settings access the sound is set now; without it the type
            // and position are kept while the user is sent to grant access. Type 1 is ringtone, 2
            // notification and 3 alarm.
            case MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case MENU_GROUP_ALARM:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setAsSound(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case MENU_GROUP_SHARE:
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            String text = buildNowPlayingText(track);

                            // If no text was retrieved, use default.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getStationName(this, accentColorIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    // If an intent was prepared, start it.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Download and play applies only to downloadable non-stream tracks. A pending intent
            // that plays the track through AudioService is handed to the cache service, so
            // playback can start once the download completes.
            case MENU_GROUP_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        // A fresh request code keeps this pending intent from matching an earlier
                        // one that differs only in extras, which would otherwise be returned with
                        // its old extras.
                        int pendingIntentId = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = track.title;

                        // Create the pending intent to play the track after the download completes.
                        Intent target = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        target.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                        target.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            target.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        target.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615202388_2132602457_PlaylistManager.getPackagePrefix());
                        if (title != null && !title.isEmpty()) {
                            target.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }

                        // Also set the intent to be executed if playlist must be reloaded.
                        Intent loadIntent = Shoutcastradio_1615202388_2132602457_PlaylistManager.prepareLoadPlaylistIntent(this,
                                "Shoutcastradio_1615202388_2132602457_playlist.json");
                        // The nested pending intent lets the play step reload the saved JSON
                        // playlist if needed; it gets its own request code for the same reason.
                        target.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, pendingIntentId, target, 0);
                        if (pendingIntent != null) {
                            // With the cache service bound, the download is requested directly;
                            // otherwise the same request goes by a DOWNLOAD intent, which also
                            // starts the service.
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case MENU_GROUP_DOWNLOAD:
                // A plain download follows the same bound or intent paths, with autoplay false.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.downloadIfMissing(track.uri);
                        }
                    }
                }
                break;

            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;

            // Play and play-again both start the track at that position.
            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_AGAIN:
                playTrackAt(position);
                buildEventName();
                getActivityTitleForAnalytics();
                break;

            case MENU_GROUP_PAUSE:
                // Pause and stop act only when the row is the service's current track on this same
                // list; other rows are ignored.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_CACHE_NOW: {
                // Cache now needs the audio service. A row that is playing now is stopped first,
                // then its downloaded size is reset to 0 and the list is redrawn. Without a bound
                // cache service only the stop happens for the playing row, and other rows are left
                // as they are.
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // Stop playing the item before queueing it.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case MENU_GROUP_UNCACHE:
                // Removes the cached copy, through the bound service or by a DELETE intent.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            startService(cacheIntent);
                        } else {
                            audioCacheService.deleteDownload(track.uri);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        // A swatch of -1 means none, so the controls keep their background; the accent is applied
        // in either case.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(accentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // If the playlist is expandable, check whether it needs to be re-expanded or reloaded.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615202388_2132602457_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startLoadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the list scroll position and the current track on each pause.
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops references before the superclass tears down, then stops
        // the blink so it does not keep running after destruction.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back; the dialog scroll offset is read from the live
        // view only while the dialog is showing.
        super.onSaveInstanceState(outState);

        // Save info for any track info dialogs.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save other info for recreate.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Reads the player type, binds both services once per start, registers the three local
        // receivers if they are absent, and refreshes the controls; onStop undoes each step.
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Establish audio service connection if we are not already connected.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 3, the same value this
            // class sets on the service elsewhere.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null, and onStop unregisters and nulls
        // it, so there is one registration per start.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        // Saves an expandable list unless the manager is already saving or expanding, then cancels
        // the sync task, unbinds, unregisters, and forgets the title and seek bar views so they
        // are looked up again after a restart.
        super.onStop();

        // Save the playlist before exiting.
        if (playlistExpandable && !Shoutcastradio_1615202388_2132602457_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel any running sync task.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from any bound services.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing trackTitleView makes updatePlaybackUi set the title again on the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the write-settings screen, access is checked again. If it is granted and a type
        // and position are pending, setAsSound continues; otherwise the pending request is
        // dropped.
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    setAsSound(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Maps the request code back to a sound type, while pendingPermissionRequest holds the row
        // position. The pending values are cleared afterwards whatever the outcome.
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_SOUND_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_SOUND_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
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
     * Applies service broadcasts to the controls, but only while the service is playing this
     * activity's list; broadcasts about other lists are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Do not process broadcast actions if we are not currently playing the current playlist.
            if (!isPlaylistPlaying()) {
                return;
            }

            // The state name is converted to the enum, and each state sets the title, buttons,
            // blink and seek bar. The list is redrawn afterwards so the row indicators follow the
            // state.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // Update buttons so that when paused, play is shown and when playing, pause is shown.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, the pause button, a steady time and 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetProgressBlink();

                        // Reset the seek bar to zero position.
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the seek bar and shows play; a real title is blanked, while
                    // the no_track text is kept.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetProgressBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the controls and restarts the ticker through
                    // updatePlaybackUi.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetProgressBlink();
                        break;
                    // Paused shows play and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        pauseProgressBlink();
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {

                // Update the seek bar, if visible.
                if (seekBar != null) {
                    // A missing position defaults to 0.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Example: a new title arriving while the service is
                // stopped and a real title is shown yields an empty title instead.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Show the error in place of the track title.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (message != null) {
                    setTrackTitle(message);
                }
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
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private boolean isNewHtml(String html) {
        // True for a non-null address that differs from lastBadHtml.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Stores the pending type and position, then asks the user to open the system write-settings
     * screen for this package; declining or cancelling clears the pending values. The result comes
     * back in onActivityResult.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
    }

    /**
     * Maps a RingtoneManager type to its localized name for error toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(nameId);
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    private boolean canWriteSettings() {
        boolean canWrite;
        // Settings.System.canWrite exists from API 23 (M); earlier versions are treated as
        // writable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Dispatches control clicks by view id. The transport buttons send intents to the service, and
     * shuffle and repeat change modes with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play hands the list to the service and starts it at the list's current
                    // index, or at 0 without a list.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        startService(intent);

                        buildEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(
                                new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(
                                new Intent(
                                        audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    }
                    break;

                // While the service plays this list, previous and next go to the service;
                // otherwise only the list's current index moves and the rows are redrawn.
                case R.id.prev:
                    if (isPlaylistPlaying()) {
                        startService(
                                new Intent(
                                        audioService.getPreviousAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlaylistPlaying()) {
                        startService(
                                new Intent(
                                        audioService.getSkipAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle:
                    if (getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat:
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; a missing playlist
                    // or mode counts as OFF, so the first tap gives ONE_TRACK.
                    Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                            ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (mode) {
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
                    break;
            }
        }
    }

    /**
     * Sets the mode on both the activity's list and the service's list, which may be different
     * objects, and stores its name under PLAYLIST_MODE so that getCurrentShuffleMode finds it
     * later. commit writes synchronously.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat goes through the service's setter, then onto the activity's list, and is stored under
     * REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private SharedPreferences getAppPreferences() {
        // Private preference file for playback modes.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A stored mode wins; without one, the activity's list, then the service, then SEQUENTIAL
     * supply it. A stored name that matches no enum constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getAppPreferences();
        String stored = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (stored != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(stored);
        }
        if (shuffleMode == null) {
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
     * Scrolls to the index that saveListPosition stored in this activity's own preferences, or to
     * 0 if none was stored.
     */
    private void restoreListPosition() {
        int scrollIndex;
        SharedPreferences preferences;
        preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            scrollIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible (-1), along with the
     * list's player state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int completelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int scrollIndex = completelyVisibleItemPosition != -1 ? completelyVisibleItemPosition : 0;
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stops blinking and leaves the time visible; this needs the time view to have been found.
     */
    private void resetProgressBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void pauseProgressBlink() {
        if (blinkController != null) {
            blinkController.start();
        }
    }

    private boolean isPlaylistPlaying() {
        // True only when the service is known and its list matches this activity's list by
        // isSameAs.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Brings the controls in line with the service when it is on this list: the title if the view
     * was forgotten, the time text, the ticker and the buttons.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                // Set the track title, the current position text and start the ticker.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing pending ticks first keeps repeated calls from starting several
                    // tickers; otherwise each call would add another one-second chain.
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            // Set the correct play and pause button states.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private boolean isCacheFileReady(String uri) {
        // True when the cache service is bound and the non-empty path resolves to an existing
        // cache file.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as capable; otherwise any phone type except NONE does.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshProgress() {
        // Without a menu item yet, remember to start the progress once it is available.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Collapses the progress if the item exists, and clears the pending flag either way.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * When playing is true and this list is the service's, pause is shown and play hidden;
     * otherwise play is shown and pause hidden.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playVisible = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playVisible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playVisible) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void setCurrentTimeText(String text) {
        // Finds the time view on first use, and ignores the text if the layout has none.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Example: title Song with album A and artist B gives Song (A, B); a remote item adds a space
     * and its uri; a track without a title gives its uri alone. The result is always wrapped in
     * the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String details = text + " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasArtist) {
                        details += artist;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    text = details + ")";
                }
                nowPlaying = item.isRemote() ? (text.length() > 0 ? text + " " : text) + item.uri : text;
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    private void setTrackTitle(String title) {
        // Records the title in statusText even when the view is missing, so it is still saved.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Moves the list's current index. If the adapter has an item at that position and the service
     * is known, it then hands the list to the service and sends a play intent for that index.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // Get the track at the given index to be sure there is something to play.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);
            // Forgetting the title view makes updatePlaybackUi write the new title.
            trackTitleView = null;

            // When not bound, bind with the play intent; onServiceConnected then refreshes the
            // controls.
            if (!serviceBound) {
                // If service is not bound, then bind to it using the service connection.
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            // If service is already bound, update indicators.
            updatePlaybackUi();
        }
    }

    /**
     * Stores the type and position, then requires storage write permission. Without it the user is
     * asked, with an explanation dialog first when the system suggests one, using the type as
     * request code. With it the sound is set at once and the pending values are cleared.
     */
    private void setAsSound(int type, int position) {
        this.pendingPermissionType = type;
        this.pendingPermissionRequest = position;

        // Saving the sound needs external storage, so check for runtime permission first.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        return;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615202388_2132602457.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType
                                        );
                                        return;
                                    }
                                    default: {
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;
                                        return;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type
            );
            return;
        }
        // Types 1, 2 and 3 map to the RingtoneManager ringtone, notification and alarm types.
        switch (type) {
            case 1:
                setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSystemSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Checks that storage is mounted, that the row exists, that the item is not a live stream, and
     * that a ringtone is not requested on a device without phone; then hands the item, its folder
     * and the type to SetRingtoneService. Each failure shows a toast.
     */
    private void setSystemSound(int position, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.type.isStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    // If phone is not available and ringtone is selected, stop the process.
                    if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // Let the service set the sound in the background.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the stream info callback. It clears the task and pending item at once, then on the
     * main thread replaces the progress dialog with the info dialog at scroll 0.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // Remove the progress dialog and show the track info dialog.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS);
                    applyTrackInfo(item, info);

                    // Display track info dialog.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Info counts only when it is not null and not the empty instance, compared by reference.
     * Example: song title Tune gives the item title, two line separators, then Tune. Tag fields
     * are set empty so those sections are hidden.
     */
    private void applyTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcastText;
        if (info != null && info != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newLine + newLine + info.getSongTitle() : item.title;
            // A nonzero status selects the online text and zero the offline text; the listener,
            // peak, maximum and bitrate lines follow.
            shoutcastText = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                    getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
                    getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
                    getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
                    getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds as the age
     * limit; PlaylistManagerReceiver handles the load results.
     */
    private void startLoadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.action.LOAD",
                null,
                this,
                Shoutcastradio_1615202388_2132602457_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202388_2132602457_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Reconciles each playlist item's cache entry with its file on disk and with the service's
     * playback; activity must be set before execute. It returns whether any entry changed, so
     * onPostExecute redraws only then.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {

        Shoutcastradio_1615202388_2132602457 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Object... params) {
            // Make sure that the cache state of each playlist item matches its file and playing state.
            Playlist playlist = activity.playlist;
            boolean cacheChanged = false;
            // Both the list and the bound cache service are needed; otherwise nothing changes.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                // With the service known, playback state is reconciled too; the row matching the
                // service's current item is treated as playing, and an empty item is used for
                // matching when the service is on another list.
                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    cacheChanged = false;
                    // isCancelled is checked on each pass so that onStop's cancel ends the loop
                    // early.
                    for (int n = 0; n < size && !isCancelled(); n++) {
                        AudioItem item = activity.playlist.getItem(n);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.matches(playingItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // Example: an entry marked cached whose file is gone, or with
                                // caching disabled, is marked not downloaded; an entry in
                                // DOWNLOADED state not yet marked cached becomes cached if its
                                // file is ready, and otherwise its state returns to NONE.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCacheFileReady(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        cacheChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCacheFileReady(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    cacheChanged = true;
                                }
                                // Queued items start downloading when auto download is on; a
                                // PLAYING or STREAMING mark on a row that is not the service's
                                // current item becomes STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingPlaylist || !isPlayingItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }

                            // Update cache state of the item if it is playing.
                            if (playingPlaylist && isPlayingItem) {
                                // The current item gets STREAMING or PLAYING while playing and
                                // PAUSED while paused; in any other service state it is left as it
                                // is.
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                cacheChanged = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run.
                    int size = activity.playlist.size();
                    cacheChanged = false;
                    for (int n = 0; n < size && !isCancelled(); n++) {
                        AudioItem item = activity.playlist.getItem(n);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCacheFileReady(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCacheFileReady(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return cacheChanged;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // Redraws the list only when the task was not cancelled and something changed.
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets the manager's current list to one built only from the name and modes, then asks the
     * manager to expand it from the four resource arrays and save it to the JSON file. Refresh
     * progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        // Starts the expansion of the playlist using service.
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615202388_2132602457_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1615202388_2132602457/radio_playlist_31";
        expander.source = Playlist.Source.AUTOMATIC;
        expander.shuffleMode = getCurrentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = getClass().getName();
        Shoutcastradio_1615202388_2132602457_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615202388_2132602457_track_files);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615202388_2132602457_track_titles);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615202388_2132602457_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615202388_2132602457_track_types);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202388_2132602457_playlist.json");

        // Set flag so that playlist will be saved after expanding.
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        startRefreshProgress();
    }

    private void showToast(String message) {
        // Reuses one Toast, so rapid messages replace each other instead of queueing.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Example: -1 (0xffffffff) uses the contrast color of the toolbar theme background; if the
     * theme attribute is missing, accentColor keeps its earlier value. themeAccent is then the
     * accent blended with that background when the theme exists.
     */
    private void applyThemeColor(int color) {

        // Without a given color, use the one of the toolbar theme, if it exists.
        if (color == 0xffffffff) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, theme));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        themeAccent = accentColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            themeAccent = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, theme), accentColor);
        }

        ImageView view;
        view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }

        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(accentColor);
        }

        view = (ImageView)findViewById(R.id.stop);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private static String buildEventName() {
        // Builds the event name radio_event from the lowercased activity type.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Handles playlist manager broadcasts. A loaded or expanded list becomes the activity's list
     * and is shared with the service; a failed load falls back to expansion; an expansion error
     * stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean withPlay;

            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced, so it compares the service's list with the
                // previous one: the service takes the new list if it had none or had that previous
                // list.
                withPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();

                // Retrieve the playlist from the manager.
                Playlist loaded = Shoutcastradio_1615202388_2132602457_PlaylistManager.getCurrentPlaylist();
                // A loaded list gets repeat OFF and the stored shuffle mode, is synced with the
                // service, shown and saved back, and then the controls follow the service.
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshList();
                    savePlaylist();
                    if (withPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        pauseProgressBlink();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                withPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();

                // Retrieve the playlist from the manager.
                Playlist loaded = Shoutcastradio_1615202388_2132602457_PlaylistManager.getCurrentPlaylist();
                // Same as a load, but without saving here, since the expand request already asked
                // the manager to save; refresh progress ends either way.
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshList();
                    if (withPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws on an unknown status name.
                    switch (PlaylistStatus.valueOf(status)) {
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

    /**
     * Creates the adapter on first use or swaps in the current list, restores the scroll position,
     * then runs any pending auto-play if the list and the service are both known.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615202388_2132602457)
            );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so play happens when the service is stopped, or when
                // it is paused on a different list.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202388_2132602457.PlaylistManager.action.SAVE",
                null,
                this,
                Shoutcastradio_1615202388_2132602457_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202388_2132602457_playlist.json");
        // The manager's current list is set first, because the intent carries only the file name.
        Shoutcastradio_1615202388_2132602457_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Gives newPlaylist to the service and carries over the service's current track. If the
     * service already has a different list instance that does not match newPlaylist, nothing is
     * handed over.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // Compared with the playlist field, which callers have already set to newPlaylist.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // Carry the current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's index is trusted only if its item is the service's
                    // current item; otherwise the current item is found in the new list by item,
                    // then by uri. Example: index -1 and a current item whose uri is row 3 in the
                    // new list gives 3.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playItem = audioService.getCurrentItem();
                        if (playItem != null) {
                            index = newPlaylist.indexOf(playItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(playItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list also takes the service's playback state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
}
