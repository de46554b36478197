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
 * Serves as click listener for the control buttons and as both item-click and context-menu
 * listener for the playlist adapter, which receives this activity in refreshPlaylistView when the
 * adapter is first created.
 */
public class Shoutcastradio_1615203699_df2c153061 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean enabled = true;
    /**
     * One checker shared by every instance of the class; isParentReachable asks it about this
     * activity with the key "material" instead of deciding locally.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Text shown by the track-info dialog. It is filled either by the metadata callback in
     * onPrepareDialog or by showTrackInfo, read back by onPrepareDialog when the dialog is shown,
     * and carried across recreation through the instance bundle.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
    String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's ScrollView. It is written to the bundle only while the
     * dialog is showing, reset to 0 for every new lookup, and reapplied by a posted scrollTo once
     * the description has been laid out.
     */
    int trackInfoScrollY;
    /**
     * Item whose information is being looked up. It must be set before
     * showDialog(DIALOG_WAIT_INFO), because onPrepareDialog reads it to choose and start the
     * lookup; a non-null value restored in onCreate shows that a lookup was under way when state
     * was saved.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task. It is cancelled when the wait dialog is cancelled or the activity
     * is destroyed, and cleared as soon as a result or failure arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URL that isNewStreamUrl refuses to query again; it is saved and restored with the
     * instance bundle. The volatile modifier makes a write from any thread visible to the main
     * thread at once.
     */
    volatile String lastBadHtml;

    /**
     * Ids passed to showDialog and recognised in onCreateDialog and onPrepareDialog; any other id
     * falls through to the superclass.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_INFO = 3;
    /**
     * Keys for the instance bundle written in onSaveInstanceState and read back in onCreate; both
     * sides must use the same key for a value to survive recreation.
     */
    private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String EXTRA_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String EXTRA_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String SAVE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String SAVE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVE_STATUS_TEXT = "StatusText";

    /**
     * Keys in this activity's private getPreferences file written by saveScrollPosition; only the
     * list index is read back, by restoreScrollPosition.
     */
    private static final String STATE_LIST_INDEX = "listIndex";
    private static final String STATE_CURRENT_TRACK = "currentTrack";
    private static final String STATE_PLAYER_STATE = "playerState";

    /**
     * Keys in the named file returned by getPlaylistPreferences; the stored values are enum
     * constant names, read back with valueOf.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    private int toolbarColor;
    private MenuItem refreshMenuItem;
    private String statusText;

    private CacheSyncTask cacheSyncTask;

    /**
     * -1 means the station has not been looked up yet; onCreate fills it once from
     * StationNames.getTitleResId, and both share paths pass it to StationNames.getStationName when
     * they have no other text.
     */
    int accentColorIndex = -1;
    /**
     * Starting colors, replaced by applyToolbarColor: accentColor tints the play, pause and stop
     * buttons and the title and time text, and themeAccent is derived from accentColor through the
     * toolbar theme.
     */
    private int accentColor = -536870913;
    private int themeAccent = -536870913;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * The list the adapter shows. It may be swapped for the service's own instance in
     * onServiceConnected or for the manager's loaded or expanded list, so code re-reads this field
     * rather than keeping its own copy.
     */
    private Playlist playlist;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;
    boolean showingTrackInfo;
    /**
     * Whether the track list comes through the manager service (load or expand) rather than
     * straight from resources; it gates the refresh action, the save in onStop and the reload in
     * onRestart, and is saved with the instance.
     */
    private boolean playlistExpandable;
    /**
     * Set only for a first creation that did not come from the notification; consumed once by
     * whichever of refreshPlaylistView or onServiceConnected first has both a playlist and a
     * service.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 meaning none. It takes precedence over
     * autoPlayPending and is reset to -1 once used, whether or not playback actually started.
     */
    private int autoPlayTrack = -1;

    /**
     * True when a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu then starts it. Saved with the instance so a spinner requested before
     * rotation is shown again afterwards.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and saved with
     * the instance.
     */
    private boolean needRefreshAction;

    /**
     * Codes 1 to 3 serve as pendingPermissionType and also as the request code for the
     * storage-permission request, which lets onRequestPermissionsResult map each back to a
     * RingtoneManager type. Code 50 identifies the return from the system write-settings screen in
     * onActivityResult.
     */
    private static final int REQUEST_PERMISSION_SET_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_SET_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_SET_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * The sound request waiting on a permission: its type code and playlist index. -1 in both
     * means nothing is waiting; every refusal, cancel and finished request resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * Read from PodcastPreferences at each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing another behind it.
     */
    private Toast toast = null;
    private CacheSession cacheHolder;

    /**
     * Display rotation captured once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * serviceBound is set by the connection callback; bindRequested keeps onStart from binding
     * again while a bind is still pending. onStop clears both after unbinding so the next onStart
     * binds afresh.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Set by onServiceConnected and cleared only in onDestroy; onStop and onServiceDisconnected
     * leave it in place, so a non-null value does not by itself mean the activity is bound
     * (serviceBound tracks that).
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;

    /**
     * Null means not registered: onStart registers each receiver only while its field is null, and
     * onStop unregisters it and sets the field back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * These flags gate both the context-menu entries and their handling. With the values set here
     * only the share entry is added, and groups 1 to 3 are ignored in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true;

    /**
     * Flipped on every blink tick so the elapsed-time view alternates between visible and
     * invisible while paused.
     */
    private boolean progressBlinkVisible = false;

    /**
     * A no-argument Handler uses the looper of the thread that constructs the activity, the main
     * thread; task callbacks post through it so dialog work runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Connection for the audio service. On connect it reconciles the activity's playlist with the
     * service's and then settles any pending auto-play request.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The binder hands out the service through a reference that can yield null, which is
            // why audioService is checked before each later use.
            ServiceBinder binder = (ServiceBinder)iBinder;
            audioService = (AudioService)binder.service.get();
            serviceBound = true;
            // Called before the null check because updateNowPlaying does its own check and only
            // acts when the service holds this list.
            updateNowPlaying();
            if (audioService != null) {
                // If the service is already paused on this list, restart the blinking time
                // display, which a freshly created activity would otherwise not show.
                if (isPlayingCurrentPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    boolean useServiceList = false;
                    // Three cases: the service holds a non-empty list that isSameAs ours, so the
                    // activity adopts the service's instance; it holds no list or an empty one, so
                    // it receives ours; or it holds a different non-empty list, which is left
                    // untouched.
                    if ((serviceList != null) && (serviceList.size() != 0)) {
                        if (playlist.isSameAs(serviceList)) {
                            useServiceList = true;
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // Adopting the service's instance means the current index and playback state
                    // are shared with it, and the adapter must point at the same object or its
                    // rows would show stale state.
                    if (useServiceList) {
                        playlist = serviceList;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                    // An explicit track from the launching intent wins over the generic auto-play
                    // of track 0; both flags are cleared so a later reconnect does not start
                    // playback again.
                    // As in refreshPlaylistView, auto-play starts only when the service is stopped,
                    // or paused on another list.
                    boolean canAutoPlay = audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    // For example, a launch with AutoPlayTrack 4 while the service is stopped
                    // plays index 4; if the service is already playing that same list, nothing
                    // starts and the request is still dropped.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder)iBinder;
            audioCacheService = (AudioCacheService)binder.service.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615203699_df2c153061_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // cacheHolder is dropped with the connection, while audioCacheService keeps its last
            // value; callers check audioCacheService rather than cacheBound.
            cacheBound = false;
            cacheHolder = null;
        }
    };

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick shows the view if the flag is set and hides it otherwise, then flips the
            // flag; starting from false, the first tick hides the time and the second shows it
            // again.
            if (currentTimeView != null) {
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
     * Refreshes the seek bar and elapsed time once per second by posting itself again while the
     * service reports playing; once playback ends it simply does not reschedule. A position of -1
     * means the service has no position and is shown as 0:00.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated, and the next tick is posted
                // through the time view instead.
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            }
        }
    };

    /**
     * Builds share text: the title, then any of artist, album and year in parentheses joined by
     * commas, then the URI for remote items; with no title it uses the URI alone. For title Song,
     * artist Ann, no album, year 1999 and a remote URI u, the text is Song (Ann, 1999) u. The
     * result always goes through the listening_to string resource, so a null item yields that
     * resource around empty text.
     */
    private String describeItem(AudioItem item) {
        StringBuilder text = new StringBuilder();
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                text.append(title);
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    text.append(" (");
                    if (hasArtist) {
                        text.append(artist);
                        if (hasAlbum) {
                            text.append(", ");
                            text.append(album);
                        }
                        if (hasYear) {
                            text.append(", ");
                            text.append(year);
                        }
                    } else {
                        if (hasAlbum) {
                            text.append(album);
                            if (hasYear) {
                                text.append(", ");
                                text.append(year);
                            }
                        } else if (hasYear) {
                            text.append(year);
                        }
                    }
                    text.append(")");
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text.append(" ");
                    }
                    text.append(item.uri);
                }
            } else {
                String itemLink = item.uri;
                if ((itemLink != null) && (itemLink.length() > 0)) {
                    text.append(item.uri);
                }
            }
        }
        return getString(R.string.listening_to, text.toString());
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAge milliseconds; callers pass 86400000, which is 24 hours, or 0 when a track-info lookup
     * or dialog is being restored. The reply arrives at PlaylistManagerReceiver as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615203699_df2c153061_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615203699_df2c153061_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent is sent, since
     * the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615203699_df2c153061_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615203699_df2c153061_playlist.json");
        Shoutcastradio_1615203699_df2c153061_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203699_df2c153061_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        String event = "Radio";
        return event.toLowerCase() + "_event";
    }

    /**
     * A vibrant value of -1 means no swatch color, so the controls keep their current background;
     * vibrantDark goes to applyToolbarColor, which treats -1 as a request to read colors from the
     * toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrant, int vibrantDark) {
        if (vibrant != -1) {
            toolbarColor = vibrant;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(vibrantDark);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters here: the control stub is inflated before the buttons are looked up, the
     * recycler and layout manager exist before any playlist is shown, and saved state is read
     * before deciding how to obtain the playlist, because a restored track-info lookup changes the
     * load's maximum age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615203699_df2c153061_activity_title);
        ViewStub musicControlStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlStub != null) {
            // With NO_ID the inflated root keeps whatever id its own layout gives it; if inflation
            // yields no view the stub is hidden instead.
            musicControlStub.setLayoutResource(R.layout.radio_controls);
            musicControlStub.setInflatedId(View.NO_ID);
            View musicControlRoot = musicControlStub.inflate();
            if (musicControlRoot == null) {
                musicControlStub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up only when not already held, and every click is routed to
        // onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // A fixed size lets the RecyclerView skip re-measuring itself whenever the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACK_INFO);
            // The local variable shadows the field, so the field is assigned explicitly here.
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(EXTRA_LAST_BAD_7_HTML);
            // A restored pending item means a lookup was running when state was saved;
            // gettingTrackInfo then makes the playlist load below use a maximum age of 0.
            pendingItem = (AudioItem)savedInstanceState.getParcelable(EXTRA_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(EXTRA_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(EXTRA_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(EXTRA_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(EXTRA_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(EXTRA_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(EXTRA_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(EXTRA_TRACK_INFO_SCROLL_Y, 0);

            String text = savedInstanceState.getString(SAVE_STATUS_TEXT);
            statusText = text;
            // Puts the saved status text back into the title view.
            if (statusText != null) {
                setStatusText(statusText);
            }
            progressActive = savedInstanceState.getBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(SAVE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(SAVE_PLAYLIST_IS_EXPANDABLE);
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Read on every creation, including recreation, so the launching intent's track
            // request is still honoured once the service and playlist meet.
            int track = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlayTrack = track;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // The generic auto-play of track 0 applies only to a first creation that did not come from
        // the notification; a recreation or a notification tap leaves playback as it is.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;

        // When the manager is not already loading, expandable lists request a load and other lists
        // are built from resource arrays at once. When it is loading, its pending broadcast will
        // deliver the list, so no second load is started.
        if (!Shoutcastradio_1615203699_df2c153061_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203699_df2c153061_track_types, R.array.Shoutcastradio_1615203699_df2c153061_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 hours in milliseconds: 24 × 60 × 60 × 1000.
                long maxAge = 86400000L;
                if (gettingTrackInfo || showingTrackInfo) {
                    maxAge = 0L;
                }
                startPlaylistLoad(maxAge);
            } else {
                // The builder takes files, titles, descriptions and types from parallel resource
                // arrays; shuffle comes from preferences and repeat always starts OFF.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Shoutcastradio_1615203699_df2c153061/radio_playlist_55";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615203699_df2c153061_track_files, R.array.Shoutcastradio_1615203699_df2c153061_track_titles,
                        R.array.Shoutcastradio_1615203699_df2c153061_track_descriptions, R.array.Shoutcastradio_1615203699_df2c153061_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClass = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Only a first creation recomputes expandability here; a recreation keeps the values
            // restored from the bundle.
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203699_df2c153061_track_types, R.array.Shoutcastradio_1615203699_df2c153061_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            // Resume the refresh spinner if the manager is in the middle of expanding; the menu
            // does not exist yet, so startProgress only records the request.
            if (Shoutcastradio_1615203699_df2c153061_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 asks applyToolbarColor to take its colors from the toolbar theme until a swatch color
        // arrives through onToolbarSwatchReady.
        applyToolbarColor(-1);
    }

    /**
     * Before Android 6.0 writing system settings needs no runtime grant, so the answer there is
     * always true.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Records the request, then asks the user. OK opens the system write-settings screen for this
     * package, and the answer comes back through onActivityResult with code 50; Cancel, back or a
     * tap outside clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestType, int index) {
        pendingPermissionType = requestType;
        pendingPermissionRequest = index;
        String title = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                int action = which;
                switch (action) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        manageIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(manageIntent, REQUEST_WRITE_SETTINGS);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        return;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        };
        showPermissionDialog(title, listener, cancelListener);
    }

    /**
     * Second step of setting a sound, which needs storage permission. Without it the request is
     * either explained first or asked for directly, leaving the pending fields set for
     * onRequestPermissionsResult; with it the sound is set at once and the pending fields are
     * cleared.
     */
    private void applySoundWithPermission(int requestType, int index) {
        pendingPermissionType = requestType;
        pendingPermissionRequest = index;
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String title = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        int action = which;
                        switch (action) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending type doubles as the request code, which is how
                                // onRequestPermissionsResult knows which sound was asked for.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203699_df2c153061.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                return;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                };
                showPermissionDialog(title, listener, cancelListener);
                return;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // Maps the request code to a RingtoneManager type; any other code sets nothing but
            // still clears the pending request.
            switch (requestType) {
                case REQUEST_PERMISSION_SET_RINGTONE:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_PERMISSION_SET_NOTIFICATION:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_PERMISSION_SET_ALARM:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers dismissal without either button.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
        alert.show();
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index holding an
     * item, the item not a live stream, and for ringtones a device with telephony. Each failure
     * shows a toast and stops; success starts SetRingtoneService with the item, the playlist's
     * audio folder and the sound type.
     */
    private void setAsSound(int index, int type) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An out-of-range index leaves audioItem null, which reports the
                // could-not-get-item error below.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.trackType.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean nonGsm = isNonGsmPhone();
                    // Ringtones are refused when the device reports no telephony; notification and
                    // alarm sounds are not affected by this check.
                    if (!nonGsm && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent getIntent = new Intent(this, SetRingtoneService.class);
                    getIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                    getIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    getIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(getIntent);
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toUnable = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, toUnable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        return mounted;
    }

    /**
     * The request code is the pending type, so 1, 2 and 3 map to ringtone, notification and alarm.
     * An empty grantResults array, as from an interrupted request, counts as denied. The pending
     * fields are cleared after every result, including codes handed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SET_RINGTONE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_PERMISSION_SET_NOTIFICATION: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_PERMISSION_SET_ALARM: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Back from the write-settings screen: if the grant is now present, the stored request
     * re-enters applySoundWithPermission, which goes on to the storage check; otherwise the
     * request is dropped. Every code still reaches the superclass afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
                    applySoundWithPermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // True when the device has telephony, or when this cannot be determined.
    private boolean isNonGsmPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Binds the audio service (at most once while a bind is pending, guarded by bindRequested),
     * binds the cache service, and registers the three local receivers; onStop undoes whatever of
     * this is in place.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The START action with the player-type extra is what the service sees when this
                // binding creates it; BIND_AUTO_CREATE creates the service if it is not running.
                Intent audioService = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                        null, this, AudioService.class);
                audioService.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                bindService(audioService, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        if (audioReceiver == null) {
            IntentFilter itemFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            itemFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            itemFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            itemFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            itemFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            itemFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, itemFilter);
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
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // If the service is still held from an earlier start, refresh the display now rather than
        // waiting for the next broadcast.
        updateNowPlaying();
    }

    /**
     * Every broadcast is ignored unless the service's playlist isSameAs ours, so a different list
     * playing in the same service never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingCurrentPlaylist()) {
                if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                    // The state extra must name a PlaybackState constant; Enum.valueOf throws for
                    // any other string and for null.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    switch (playbackState) {
                        // Preparing: show the now-playing text, show the pause button, stop
                        // blinking with the time visible, and reset the position to 0:00.
                        case Preparing:
                            if (audioService != null) {
                                setStatusText(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if ((blinkController != null) && (currentTimeView != null)) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        // Stopped resets position and buttons; the seek bar is looked up again
                        // here because onStop drops the held reference.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if ((blinkController != null) && (currentTimeView != null)) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // A stopped player blanks the title unless it already shows the
                            // no-track text; a track title becomes empty, while the no-track text
                            // stays as it is.
                            if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                                setStatusText("");
                            }
                            break;
                        case Playing:
                            updateNowPlaying();
                            updatePlayPauseButtons(true);
                            if ((blinkController != null) && (currentTimeView != null)) {
                                blinkController.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows the play button and starts blinking the elapsed time.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkController != null) {
                                blinkController.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after any state change so each row shows the service's
                    // current state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String newStatusText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                    // Missing or empty text shows the no-track text. Otherwise, if the service is
                    // stopped and the title shows something other than no-track, the title is
                    // blanked instead of taking the new text.
                    if ((newStatusText == null) || (newStatusText.length() == 0)) {
                        newStatusText = getString(R.string.no_track);
                    } else {
                        if (audioService != null) {
                            AudioService.PlaybackState playbackState = audioService.getState();
                            if ((playbackState == AudioService.PlaybackState.Stopped) && (statusText != null)) {
                                boolean nowPlaying = !statusText.equals(getString(R.string.no_track));
                                if (nowPlaying) {
                                    newStatusText = "";
                                }
                            }
                        }
                    }
                    setStatusText(newStatusText);
                } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setStatusText(message);
                    }
                }
            }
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

    // Hands the loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Nothing happens without both a service and a loaded list.
        if ((audioService != null) && (loadedPlaylist != null)) {
            Playlist serviceList = audioService.getPlaylist();
            // A service with no list simply receives the loaded one below, with no index or state
            // copied.
            if (serviceList != null) {
                Playlist.ensureInitialized();
                // The same instance needs only its playback state copied. A different instance
                // describing another list stops here, and the service keeps its own list.
                if (serviceList != loadedPlaylist) {
                    if (!serviceList.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // Finds the service's current track in the loaded list: the index in the
                    // service's list is trusted only while that slot still holds the current item;
                    // otherwise the loaded list is searched by item, then by URI. For example, if
                    // index 2 no longer holds the current item and its URI sits at index 5 of the
                    // loaded list, index 5 becomes current.
                    int serviceIndex = serviceList.getCurrentIndex();
                    if ((serviceIndex == -1) || (!AudioItem.areSame(serviceList.getItem(serviceIndex), audioService.getCurrentItem()))) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            serviceIndex = loadedPlaylist.indexOf(item);
                            if (serviceIndex == -1) {
                                serviceIndex = loadedPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves the loaded list's current index as
                    // it was.
                    if (loadedPlaylist.isValidIndex(serviceIndex)) {
                        loadedPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                loadedPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Handles the manager's replies. A loaded or expanded list replaces the field, gets repeat OFF
     * and the saved shuffle mode, is synced to the service and shown; only the loaded case also
     * saves it and refreshes the now-playing display. A failed load falls back to expanding from
     * resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean play;
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            Playlist loadedPlaylist;
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                play = true;
                // play stays true only when a service exists and either has no list or holds one
                // that isSameAs the list shown before this reply replaces it, so a different list
                // playing in the service is not displaced.
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                        (!audioService.getPlaylist().isSameAs(playlist)))) {
                    play = false;
                }
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getShuffleMode();
                loadedPlaylist = Shoutcastradio_1615203699_df2c153061_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    // refreshPlaylistView may start a pending auto-play now that a list exists.
                    refreshPlaylistView();
                    savePlaylist();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if ((audioService != null) && isPlayingCurrentPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy, so the list is built from the resource arrays through the
                // manager.
                startPlaylistExpand();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                play = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) &&
                        (!audioService.getPlaylist().isSameAs(playlist)))) {
                    play = false;
                }
                repeatMode = Playlist.RepeatMode.OFF;
                shuffleMode = getShuffleMode();
                loadedPlaylist = Shoutcastradio_1615203699_df2c153061_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (play) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops whether or not a list arrived.
                stopProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // gets a reaction, stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopProgress();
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
     * The menu group id selects the action and the item id carries the playlist position, the way
     * onCreateContextMenu adds them. An item id of -1 or an unrecognised group falls through to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = true;
        int type = item.getGroupId();
        int index = item.getItemId();
        if (index != -1) {
            switch (type) {
                case 1:
                    // Setting a sound needs two grants in turn: the system write-settings grant
                    // here, then storage permission inside applySoundWithPermission.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_PERMISSION_SET_RINGTONE, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_SET_RINGTONE, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_PERMISSION_SET_NOTIFICATION, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_SET_NOTIFICATION, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(REQUEST_PERMISSION_SET_ALARM, index);
                        } else {
                            requestWriteSettingsPermission(REQUEST_PERMISSION_SET_ALARM, index);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                // An empty description is replaced by the station name.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // pendingItem has to be set before showDialog, because onPrepareDialog
                            // picks the lookup from it.
                            pendingItem = audioItem;
                            showDialog(DIALOG_WAIT_INFO);
                        }
                    }
                    break;
                // Download and then play, for downloadable non-stream items only: builds a PLAY
                // intent for the audio service carrying the index, player type, playlist id,
                // manager prefix and optional title, adds a pending playlist load, wraps it in a
                // PendingIntent and hands it to the cache service with the download; if the cache
                // service is not bound the same request goes out as a DOWNLOAD intent with
                // AUTOPLAY true.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                            // Intents that differ only in extras count as equal when
                            // PendingIntents are matched, so fresh request codes from RequestCodes
                            // keep each request's PLAY and load PendingIntents distinct.
                            int requestCode = RequestCodes.next();
                            String trackTitle = audioItem.title;
                            Intent getContentIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                    null, this, AudioService.class);
                            getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                            getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (playlist != null) {
                                getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.playlistId);
                            }
                            getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615203699_df2c153061_PlaylistManager.getActionPrefix());
                            if ((trackTitle != null) && (!trackTitle.isEmpty())) {
                                getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", trackTitle);
                            }
                            Intent loadIntent = Shoutcastradio_1615203699_df2c153061_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1615203699_df2c153061_playlist.json");
                            int loadRequest = RequestCodes.next();
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, loadRequest, loadIntent, 0);
                            getContentIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent getContent = PendingIntent.getService(this, requestCode, getContentIntent, 0);
                            if (getContent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false,
                                            true, getContent);
                                } else {
                                    Context context = getApplicationContext();
                                    Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null, context, AudioCacheService.class);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", getContent);
                                    startService(serviceIntent);
                                }
                                String eventName = getEventName();
                                eventName = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only, without auto-play: downloadIfMissing when the cache service is
                // bound, otherwise a DOWNLOAD intent with AUTOPLAY false.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(audioItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the request is dropped.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(index);
                    String eventName = getEventName();
                    eventName = getActivityTitleForAnalytics();
                    break;
                // Pause and stop (groups 16 and 17) act only when the service holds this list and
                // the chosen row is its current track; other rows are ignored.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matching = playlist.isSameAs(audioService.getPlaylist());
                            if (matching) {
                                boolean canModify = playlist.isCurrentIndex(index);
                                if (canModify) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getPauseAction(),
                                            null, this, audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean matching = playlist.isSameAs(audioService.getPlaylist());
                            if (matching) {
                                boolean canModify = playlist.isCurrentIndex(index);
                                if (canModify) {
                                    audioService.playerType = 3;
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;
                // If the row is the service's current track, playback is stopped before its cache
                // entry is reset; any other row is reset only when the cache service is bound.
                // Rows are redrawn whenever an entry was reset.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean cacheUpdated = false;
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stop();
                                if (audioCacheService != null) {
                                    audioCacheService.resetEntry(playlist.getItem(index), 0);
                                }
                                cacheUpdated = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.resetEntry(playlist.getItem(index), 0);
                                cacheUpdated = true;
                            }
                            if (cacheUpdated) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Deletion works with or without the binding: a direct call when bound, a DELETE
                // intent to the cache service otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Context context = getApplicationContext();
                                Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                        null, context, AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                startService(serviceIntent);
                            } else {
                                audioCacheService.deleteDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    processed = false;
                    break;
            }
        } else {
            processed = false;
        }
        if (!processed) {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * Saves the first fully visible row and the playlist position before the screen may go away.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Coming back from stopped with an expandable list: an EXPANDED status expands again from
     * resources, a SAVED status reloads with a 24-hour maximum age, and any other status leaves
     * the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203699_df2c153061_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes everything needed to rebuild the info dialog and the status line; dialogs opened with
     * showDialog are restored by the framework, and onPrepareDialog then works from these restored
     * fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(EXTRA_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(EXTRA_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // no offset is written and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(EXTRA_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(SAVE_START_PROGRESS_WHEN_ACTION_READY, progressActive);
        outState.putBoolean(SAVE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(SAVE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(SAVE_STATUS_TEXT, statusText);
    }

    /**
     * Saves an expandable list unless the manager is already saving, cancels cache syncing,
     * unbinds both services and unregisters the receivers. The held title and seek bar views are
     * dropped so the next use looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615203699_df2c153061_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            // bindRequested is cleared together with serviceBound so the next onStart binds again.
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
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * The info task is cancelled before the superclass tears down, and blinking stops so no
     * further ticks touch the time view.
     */
    @Override
    public void onDestroy() {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Play hands this list to the service and asks it to play the current index, or 0 without a
     * list. Previous and next go through the service when it holds this list; otherwise they only
     * move the local cursor and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    String eventName = getEventName();
                    eventName = getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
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
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass()));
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
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing list or mode
                // counts as OFF, so the first tap gives ONE_TRACK.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The share item is pinned to the action bar. The refresh item is kept only for expandable
     * lists, and a spinner requested before the menu existed starts here once refreshMenuItem is
     * set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean processed = super.onPrepareOptionsMenu(menu);
        return processed;
    }

    /**
     * Handled items keep processed true; the shuffle items set it false so the superclass also
     * receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        int id = item.getItemId();
        // The go-to-current-track item only reports that there is no current track.
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                processed = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                processed = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                processed = false;
            }
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            processed = false;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            processed = false;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
            }
        } else if (id == R.id.refresh) {
            saveScrollPosition();
            startPlaylistExpand();
            String eventName = getEventName();
            eventName = getActivityTitleForAnalytics();
        } else if (id == R.id.share) {
            String shareDescription = "";
            // With an active service the text comes from its now-playing text, ignored when it is
            // the no-track text, plus the current item's URI when remote; otherwise from the
            // playlist's current item; failing both, from the station name.
            if ((audioService != null) && audioService.isActive()) {
                String title = audioService.getNowPlayingText();
                if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                    shareDescription = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.isRemote()) {
                        if (shareDescription.length() > 0) {
                            shareDescription += " ";
                        }
                        shareDescription += currentItem.uri;
                    }
                }
            } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                AudioItem currentItem = playlist.getCurrentItem();
                shareDescription = describeItem(currentItem);
            }
            if (shareDescription.length() == 0) {
                shareDescription = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareDescription);
            startActivity(shareIntent);
        } else {
            processed = false;
        }
        // The superclass is asked only when this method did not handle the item, and the result is
        // true if either side handled it.
        if ((!processed) && (!super.onOptionsItemSelected(item))) {
            processed = false;
        } else {
            processed = true;
        }
        return processed;
    }

    /**
     * When the refresh item exists its action view is expanded and no deferred request remains;
     * when it does not, progressActive records the request for onCreateOptionsMenu. For example, a
     * call during onCreate, before the menu exists, leaves progressActive true.
     */
    private void startProgress() {
        boolean active = (refreshMenuItem != null);
        if (active) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        progressActive = !active;
    }

    /**
     * Collapses the spinner if the item exists and always clears any deferred request.
     */
    private void stopProgress() {
        boolean active = (refreshMenuItem != null);
        if (active) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * NO_POSITION, as with an empty list or no fully visible row, is saved as 0. commit writes
     * synchronously. The playlist part calls name() on playbackState, so that field must not be
     * null.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(STATE_LIST_INDEX, listIndex);
                    if (playlist != null) {
                        editor.putString(STATE_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * A missing key scrolls to row 0.
     */
    private void restoreScrollPosition() {
        int index;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            index = prefs.getInt(STATE_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Puts a fresh playlist carrying this screen's id, source, modes and owner into the manager's
     * static slot, then sends the resource array ids and file name for expanding, asking for a
     * save afterwards. The spinner starts at once and is stopped by PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    private void startPlaylistExpand() {
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203699_df2c153061.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615203699_df2c153061_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.playlistId = "Shoutcastradio_1615203699_df2c153061/radio_playlist_55";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClass = getClass().getName();
        Shoutcastradio_1615203699_df2c153061_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203699_df2c153061_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203699_df2c153061_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203699_df2c153061_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203699_df2c153061_track_types);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203699_df2c153061_playlist.json");
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startProgress();
    }

    /**
     * -1 means use the toolbar theme's text color as accent; any other value is used directly.
     * themeAccent is then the theme's accent for that color, or the accent itself when no toolbar
     * theme resolves. With -1 and an unresolved theme, accentColor keeps its previous value.
     */
    private void applyToolbarColor(int vibrant) {
        if (vibrant == -1) {
            int toolbarStyle = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                vibrant = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarStyle));
                accentColor = vibrant;
            }
        } else {
            accentColor = vibrant;
        }
        themeAccent = accentColor;
        int toolbarStyle = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarStyle), accentColor);
        }
        // SRC_IN tinting keeps each icon's shape and paints it entirely in the accent color.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView)findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps the list into it, restores the scroll
     * row, then settles auto-play once both a list and a service exist; without a service the
     * flags stay set for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1615203699_df2c153061);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        // An explicit track beats the generic request, and playback starts only when the service
        // is stopped or paused on a different list; in either case the request is used up.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean matchesService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matchesService)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // No generic request: return before the shared clean-up, which would only clear a
                // flag that is already false.
                if (!autoPlayPending) {
                    return;
                }
                boolean matchesService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matchesService)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * A named preferences file, separate from the per-activity file that saveScrollPosition uses.
     */
    private SharedPreferences getPlaylistPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved name wins; otherwise the playlist's mode, then the service's, then SEQUENTIAL. A
     * stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getPlaylistPreferences().getString(PREF_PLAYLIST_MODE, null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Applies the mode to this list and to the service's list, which may be the same object, and
     * saves its name for getShuffleMode; menu items pass null text and so show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
        }
        SharedPreferences prefs = getPlaylistPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Repeat goes to the service through its setter and to this list directly, and the mode's name
     * is saved under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPlaylistPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * True whenever the service's list isSameAs ours, whatever the playback state; a paused or
     * stopped service on the same list still counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean playing = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (playlist.isSameAs(serviceList)) {
                    playing = true;
                }
            }
        }
        return playing;
    }

    // A stream URL is only queried again when it is not the one that last returned a bad page.
    private boolean isNewStreamUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * True only with a bound cache service, a non-empty name, and a file present at the path the
     * service gives for that name.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * The time view is found lazily and may be absent, in which case the text is dropped.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Moves the cursor first, then starts the service only if the adapter yields an item at that
     * index. The service receives this list and a PLAY intent with the index; if the activity is
     * not bound at that moment it binds with the same intent, and onServiceConnected then
     * refreshes the display.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the held title view makes updateNowPlaying look it up again and write
                // the now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * The text is stored even when no title view exists, so onSaveInstanceState still keeps it.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Acts only when the service holds this list. The title is written only when no title view is
     * held, and the ticker is removed before being posted so this call does not leave a second
     * copy pending on the time view.
     */
    private void updateNowPlaying() {
        if (audioService != null) {
            if (isPlayingCurrentPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int advanceTime = audioService.getPosition();
                    setTimeText((advanceTime != -1) ? TimeFormatter.format(advanceTime) : "0:00");
                    if (audioService.isPlaying() && (currentTimeView != null)) {
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The pause button shows only when playing and the service holds this list; otherwise play
     * shows. For example, isPlaying true while another list plays still gives the play button.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playerMatches = isPlaying;
        if (playerMatches) {
            playerMatches = isPlayingCurrentPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerMatches) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerMatches) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id is the action code read back by onContextItemSelected and the item id is the
     * row position. Track info is offered only when the row has an item; each sound entry depends
     * on its flag, the ringtone one also on telephony.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (isNonGsmPhone()) {
                        menu.add(1, position,
                                0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationAllowed) {
                    menu.add(2, position,
                            0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, position,
                            0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, position,
                            0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Managed dialogs: this runs once per id until removeDialog discards the dialog, while
     * onPrepareDialog runs before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder;
                AlertDialog alert;

                int titleRes = R.string.track_info_dialog_title;
                builder = new AlertDialog.Builder(this)
                        .setTitle(titleRes)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });
                alert = builder.create();
                dialog = alert;
                break;
            case DIALOG_WAIT_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the wait stops the lookup and removes the dialog, so the next
                // showDialog builds a new one and onPrepareDialog starts a fresh lookup; with no
                // task held, the cancel only dismisses it.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_WAIT_INFO);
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
     * TRACK_INFO fills the kept view from the trackInfo fields: each of artist, album, year,
     * stream status and description shows its heading, line and text when non-empty and hides all
     * three otherwise. WAIT_INFO starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows the no-title text instead.
                    titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting waits until the description has been laid out, so the saved
                            // offset is not cut back by a view that has no height yet.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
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
            }
        } else if (id == DIALOG_WAIT_INFO) {
            // Streams: a URL other than the last bad one is queried with ShoutcastInfoTask,
            // otherwise the dialog opens with an empty status. Other items: assets are read
            // through an asset file descriptor by AssetInfoTask, everything else by URI with
            // MetadataInfoTask. Each path returns once its task has started.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.trackType.isStream()) {
                    if (isNewStreamUrl(item.uri)) {
                        pendingItem = item;
                        ShoutcastInfoTask statusTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Callback() {
                            @Override
                            public void onStatusLoaded(StreamStatus status) {
                                showTrackInfo(item, status);
                            }
                        });
                        infoTask = statusTask;
                        statusTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamStatus.empty());
                    return;
                }
                pendingItem = item;
                // Runs when a metadata task finishes; lookup state is cleared at once and the
                // dialog work is posted to the handler. A null result leaves artist, album and
                // year empty, and the stream block is always empty for these items.
                TrackInfoTask.Callback metadataCallback = new TrackInfoTask.Callback() {
                    @Override
                    public void onTrackInfoLoaded(final TrackMetadata metadata) {
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_WAIT_INFO);
                                    trackInfoTitle = item.title;
                                    trackInfoArtist = (metadata != null) ? metadata.artist : "";
                                    trackInfoAlbum = (metadata != null) ? metadata.album : "";
                                    trackInfoYear = (metadata != null) ? metadata.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
                    infoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        String folder = (playlist != null) ? playlist.audioFolder : null;
                        // The playlist's audio folder prefixes the asset name: folder audio and
                        // file a.mp3 give audio/a.mp3; a null or empty folder uses the name alone.
                        String path = (folder != null) && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataInfoTask metadataTask = new MetadataInfoTask(metadataCallback);
                infoTask = metadataTask;
                metadataTask.execute(new String[]{item.uri});
                return;
            }
            // No pending item: only the wait dialog is removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_WAIT_INFO);
                    }
                });
            }
        }
    }

    /**
     * Clears the lookup state and posts the dialog work. A real status puts the song title under
     * the item title, separated by two line separators, and builds five lines: online or offline,
     * current and unique listeners, peak, maximum and bitrate. A null status or the empty
     * instance, compared by identity, shows only title and description.
     */
    private void showTrackInfo(final AudioItem item, final StreamStatus status) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_WAIT_INFO);
                    String shoutcastInfoText;
                    if ((status != null) && (status != StreamStatus.empty())) {
                        String separator = System.getProperty("line.separator");
                        trackInfoTitle = (status.getSongTitle().length() > 0)
                                ? item.title + separator + separator + status.getSongTitle()
                                : item.title;
                        StringBuilder shoutcastInfo = new StringBuilder();
                        shoutcastInfo.append(getString((status.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        shoutcastInfo.append(separator);
                        shoutcastInfo.append(getString(R.string.metadata_current_listeners,
                                Integer.valueOf(status.currentListeners), Integer.valueOf(status.uniqueListeners)));
                        shoutcastInfo.append(separator);
                        shoutcastInfo.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(status.peakListeners)));
                        shoutcastInfo.append(separator);
                        shoutcastInfo.append(getString(R.string.metadata_max_listeners, Integer.valueOf(status.maxListeners)));
                        shoutcastInfo.append(separator);
                        shoutcastInfo.append(getString(R.string.metadata_bitrate, Integer.valueOf(status.bitrate)));
                        shoutcastInfoText = shoutcastInfo.toString();
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastInfoText = "";
                    }
                    trackInfoShoutcast = shoutcastInfoText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewStreamUrl(item.uri);
                }
            });
        }
    }

    // For the pieces: showTrackInfo, and the steps of it that they take one at a time.
    static void showStreamInfo(final Shoutcastradio_1615203699_df2c153061 page, final AudioItem item, final StreamInfo info) {
        page.showTrackInfo(item, StreamStatus.of(info));
    }

    static void clearInfoTask(final Shoutcastradio_1615203699_df2c153061 page) {
        page.infoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615203699_df2c153061 page) {
        page.pendingItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615203699_df2c153061 page) {
        page.trackInfoScrollY = 0;
    }

    // Brings the cache service's per-item state in line with the playlist and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, since doInBackground reads the playlist and both
         * services through it.
         */
        Shoutcastradio_1615203699_df2c153061 activity;

        /**
         * Runs on a background thread and walks every playlist row until cancelled, returning
         * whether any cache entry changed so onPostExecute knows to redraw.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                // Both switches are read once per run, so a change during the walk takes effect on
                // the next run.
                boolean cacheEnabled = CachePreferences.isCacheEnabled();
                boolean queueEnabled = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, comparing against an empty item means
                    // no row is treated as current.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.matchesTrack(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // An entry flagged cached is unflagged if caching is off or its
                                // file is gone. An entry in DOWNLOADED state but not flagged is
                                // flagged when its file exists and set back to NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // Queued rows are downloaded when auto-download is on, for
                                // downloadable non-stream items; rows marked PLAYING or STREAMING
                                // that are not the service's current track are set to STOPPED.
                                if (queueEnabled && (state == CacheItem.State.QUEUED)) {
                                    if (audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if (((state == CacheItem.State.PLAYING) || (state == CacheItem.State.STREAMING))
                                        && (!isCurrentPlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing,
                            // PAUSED while paused, and is skipped in any other state.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                CacheItem.State newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.State.STREAMING;
                                    } else {
                                        newState = CacheItem.State.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.State.PAUSED;
                                }
                                activity.audioCacheService.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // With no audio service only the cached flags are reconciled; playback states
                    // are left alone.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Rows are refreshed on the main thread only when the run finished uncancelled and
            // changed something.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
