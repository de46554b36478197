/*
 * Drives a radio-station screen. It shows a playlist of stations in a RecyclerView, hands that
 * playlist to a bound AudioService for playback, and keeps the play/pause buttons, track title,
 * elapsed time and seek bar in step with the service through local broadcasts. The playlist comes
 * either straight from resource arrays or, when those arrays are expandable, from a
 * PlaylistManager service that loads, expands and saves it as JSON and reports back to
 * PlaylistManagerReceiver. Services are bound and receivers registered in onStart and released in
 * onStop, so the service fields may be null in between and their uses guard against that. A second
 * bound AudioCacheService backs the per-track download, cache and delete menu entries, while track
 * details are fetched by background tasks behind a progress dialog and ringtone-type sounds are
 * set only after the write-settings and storage permission steps succeed.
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
 * The activity is its own click listener for the transport buttons and its own item-click and
 * context-menu listener for the PlaylistAdapter, so button presses, list taps and long-press menus
 * all arrive in methods of this class. The screen's list lives in the playlist field; the
 * AudioService may hold that same instance, a separate copy that isSameAs reports equal, or
 * another list altogether, and many handlers first test which of these holds.
 */
public class Shoutcastradio_1615205755_caf81abec8 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * Shared by every instance of this screen; isParentReachable passes it this activity and the
     * key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Background colour of the music controls, set only when onToolbarSwatchReady receives a
     * swatch other than -1.
     */
    private int swatchColor;
    /**
     * Last text passed to setTrackTitle, kept even when no title view was found. It is saved and
     * restored with the instance state and compared against the no_track string to decide whether
     * a stopped player should blank the title.
     */
    private String statusText;
    /**
     * Taken from the binder when the connection is made. It stays null until then, is not cleared
     * by onServiceDisconnected, and is nulled in onDestroy.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache connection callback until onStop or a disconnect; onStop unbinds only
     * while it is set.
     */
    private boolean cacheBound;
    /**
     * Context-menu handlers call the cache service directly when this is non-null and otherwise
     * send an equivalent intent to AudioCacheService.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Root of the track-info dialog, inflated when dialog 2 is created. onPrepareDialog fills its
     * fields and onSaveInstanceState reads its scroll position, so both treat it as absent until
     * the dialog has been built once.
     */
    private View trackInfoView;

    // Track info dialog support.
    int trackInfoScrollY;
    /**
     * The track-info strings are written by showTrackInfo, rendered by onPrepareDialog for dialog
     * 2, and written to and read from the instance bundle, so an open dialog reappears with the
     * same text after recreation. A null or empty value hides the matching section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being gathered. It is set before dialog 3 is shown, cleared when a
     * lookup finishes, fails or is cancelled, and saved in the bundle so a recreated activity
     * knows a lookup was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * Running lookup, kept so that cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by hasChangedHtml with an item URI; when they are equal, the stream lookup is
     * skipped and the dialog is shown without stream data. Saved and restored under the bundle key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * True when the track resources describe a playlist that PlaylistManager must load or expand;
     * it selects the load/expand path in onCreate and the save and reload steps in onStop and
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only for a fresh launch that did not come from the notification. It asks for
     * track 0 to start once both the playlist and the service are available, and is cleared after
     * the first attempt in onServiceConnected or refreshPlaylistAdapter.
     */
    private boolean shouldAutoPlay;
    /**
     * Set while the framework retains state for a configuration change and cleared again in
     * onPause.
     */
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu, held only while refreshNeeded kept it in the menu;
     * while it is null, spinner requests wait in progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
     * it, and the flag survives recreation through the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the refresh action stays in the options menu; it follows playlistExpandable when the
     * playlist source is decided.
     */
    private boolean refreshNeeded;
    /**
     * True while the track-info dialog should be visible. Both dialog exits reset it, and
     * onPrepareDialog fills nothing while it is false.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Station index; -1 means not yet resolved, and onCreate resolves it once through
     * StationNames. Used to name the station in share text when nothing better is available.
     */
    int stationIndex = -1;
    /**
     * The ringtone type and track index a permission request is waiting on. Both are -1 when
     * nothing is pending; each permission path sets them before asking and resets them when the
     * user declines, cancels or the request completes.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single reusable toast, so a new shuffle or repeat message replaces the one already on
     * screen.
     */
    private Toast toast = null;
    /**
     * Starting colours until applyToolbarTheme replaces them from the toolbar theme or a swatch
     * accent.
     */
    private int accentColor = -536870913;
    private int tintColor = -536870913;
    /**
     * serviceBound is true from onServiceConnected until onStop or a disconnect; bindRequested
     * covers the gap between bindService and the callback so onStart does not bind twice. onStop
     * resets both when the service was bound.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These gate both the context-menu entries and the matching handlers, so a sound or share
     * entry is offered and acted on only while its flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether onCreateOptionsMenu pins the share action to the toolbar or removes it.
     */
    private boolean showShareAction = true;
    /**
     * Visibility the next blink tick applies to the elapsed-time text; each tick flips it.
     */
    private boolean titleBlinkOn = false;
    /**
     * Created along with the activity, so runnables posted to it run on the thread that created
     * the activity; track-info results and dialog removal go through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no display was returned.
     */
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, or -1. It takes precedence over
     * whole-list auto play and is consumed by whichever of onServiceConnected or
     * refreshPlaylistAdapter first sees both a playlist and the service.
     */
    private int autoPlayTrackIndex = -1;

    //////////////////////////////////////////////////////////////////////
    // ServiceConnection to connect activity with audio service.
    //////////////////////////////////////////////////////////////////////

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs when a bind from onStart or playTrack completes. It takes the service from the
        // binder and refreshes the controls, then reconciles playlists: a service without a list
        // receives this screen's list, an equal list is adopted so both sides share one instance,
        // and any other list is left playing. Finally any pending launch auto play is attempted.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder only holds a reference to the service and get() can yield null, which is
            // why the following steps test audioService again.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();
            // Already paused on this list, so the blink timer is stopped rather than left flashing
            // the time.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }
            // Reconciliation needs both a playlist and a service; without a playlist yet,
            // refreshPlaylistAdapter runs the pending auto play later.
            if (Shoutcastradio_1615205755_caf81abec8.this.playlist != null && audioService != null) {
                Playlist audioListPlaylist = audioService.getPlaylist();
                boolean audioListShouldAutoPlay = false;
                if (audioListPlaylist == null || audioListPlaylist.size() == 0) {
                    // The service has no playlist yet, hand it ours without auto play.
                    audioService.setPlaylist(Shoutcastradio_1615205755_caf81abec8.this.playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(audioListShouldAutoPlay);
                } else if (Shoutcastradio_1615205755_caf81abec8.this.playlist.isSameAs(audioListPlaylist)) {
                    // The service already has this playlist, share its instance.
                    Shoutcastradio_1615205755_caf81abec8.this.playlist = audioListPlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(audioListShouldAutoPlay);
                    // The adapter is pointed at the shared instance as well, otherwise the list
                    // would keep rendering the instance it was given earlier.
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioListPlaylist);
                    }
                }
                // An explicit track from the launch intent wins over whole-playlist auto play;
                // both flags are cleared so a later reconnect does not start playback again.
                // As in refreshPlaylistAdapter, auto-play starts only when the service is stopped,
                // or paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !Shoutcastradio_1615205755_caf81abec8.this.playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack=4 while the service is stopped, track 4
                // plays; if the service is paused on this same list, nothing starts, yet the index
                // and both flags are still cleared so the request is not replayed on the next
                // connection.
                if (autoPlayTrackIndex >= 0) {
                    // Playing explicit track from list.
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    shouldAutoPlay = false;
                } else if (shouldAutoPlay) {
                    // Auto playing entire playlist from beginning.
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    shouldAutoPlay = false;
                }
            }
        }

        // Only the flag is reset; audioService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service used by the context-menu download, cancel, reset and delete
     * actions and by the sync task.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            // Selects the cache named "audio_cache.dat", then this screen's own cache file; both
            // run on every connection, so a rebind after onStop restores both settings.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615205755_caf81abec8_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The cache session is dropped together with the flag.
            cacheHolder = null;
        }
    };

    // Toggles the visibility of the current time text.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each tick shows or hides the elapsed time and flips titleBlinkOn, so two ticks make one
        // full blink; before the time view has been looked up, ticks do nothing.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    // Updates the seek bar and current time once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        // Refreshes the elapsed time, and the seek bar when one is cached, from the service's
        // position, then reposts itself one second later only while the service is still playing,
        // so the loop ends on pause or stop and updatePlaybackUi has to restart it. A position of
        // -1 shows "0:00". The repost goes on the seek bar when there is one, otherwise on the
        // time view.
        @Override
        public void run() {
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
                        seekBar.postDelayed(Shoutcastradio_1615205755_caf81abec8.this.progressUpdater, 1000L);
                    }
                    return;
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1615205755_caf81abec8.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Read from the activity_000_classes string array on each call.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return(getResources().getStringArray(R.array.activity_000_classes));
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return(false);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return(true);
    }

    @Override
    protected boolean isDetailActivity() {
        return(false);
    }

    @Override
    protected boolean isParentReachable() {
        return(parentChecker.isParentReachable(this, "material"));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Gets the title of this activity for analytics purposes.
     * @return the title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205755_caf81abec8_activity_title);
    }

    /**
     * Set the content view.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters: controls are inflated and buttons wired before any title or time text is set,
     * the list and its layout manager exist before the playlist is built so refreshPlaylistAdapter
     * can attach an adapter, and saved track-info state is restored before the playlist load age
     * is chosen. The playlist then comes from PlaylistManager when expandable or is built
     * synchronously from resource arrays; ads, rotation and toolbar colours come last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205755_caf81abec8_activity_title);

        // Inflate control view.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub may be absent; when present it is replaced by the radio controls layout, and
        // NO_ID lets the inflated root keep its own id instead of receiving a new one.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Try to find the play, pause and stop buttons.
        if (playButton == null) {
            // Each button is looked up once and cached; a missing button is simply left unwired,
            // and updatePlayPauseButtons retries the play and pause lookups later.
            playButton = (ImageButton) findViewById(R.id.play);
        }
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

        // Initialize list control.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring itself when adapter data changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (stationIndex == -1) {
            stationIndex = StationNames.getTitleResId(this);
        }

        // Restore the instance state.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // Two signals mark an interrupted track-info flow: the dialog was showing, or a saved
            // item shows a lookup was in progress. Either one makes the playlist load below use a
            // zero maximum age.
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Redisplays the restored title; a null value leaves the layout's own text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Menu-related flags are restored so the recreated options menu can replay a pending
            // spinner and keep or drop the refresh action.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check launch intent.
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // -1 when the extra is absent. fromNotification blocks whole-list auto play, so
            // reopening from the notification does not request track 0, while a fresh launch with
            // no saved state does.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Determine if we should try to auto play once a playlist becomes available.
        shouldAutoPlay = savedInstanceState == null && !fromNotification;

        // Build the playlist if not already loading.
        if (!Shoutcastradio_1615205755_caf81abec8_PlaylistManager.isLoading(this)) {
            // No load is running, so the source is decided now from the track type and file
            // arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615205755_caf81abec8_track_types,
                    R.array.Shoutcastradio_1615205755_caf81abec8_track_files);
            if (playlistExpandable) {
                // Load the playlist file and automatically update it if necessary.
                refreshNeeded = true;
                // Example: a normal launch passes 86,400,000 ms (24 × 60 × 60 × 1000, one day) as
                // the maximum playlist age; when the track-info dialog was open or its lookup
                // pending, 0 is passed instead.
                long millisecsSinceLastUpdate = !showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000L : 0L;
                startPlaylistLoad(millisecsSinceLastUpdate);
            } else {
                // Restore from static playlist.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same prefs key, source, modes and id are set in expandPlaylist, so a list
                // built here and an expanded list carry the same identity settings; the class name
                // serves as the playlist id.
                builder.prefsKey = "Shoutcastradio_1615205755_caf81abec8/radio_playlist_73";
                Playlist.PlaylistBuilder arrayBuilder = builder
                        .withResources(this,
                                R.array.Shoutcastradio_1615205755_caf81abec8_track_files,
                                R.array.Shoutcastradio_1615205755_caf81abec8_track_titles,
                                R.array.Shoutcastradio_1615205755_caf81abec8_track_descriptions,
                                R.array.Shoutcastradio_1615205755_caf81abec8_track_types);
                arrayBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                arrayBuilder.shuffleMode = getPlaylistMode();
                arrayBuilder.repeatMode = Playlist.RepeatMode.OFF;
                arrayBuilder.playlistId = getClass().getName();
                playlist = arrayBuilder.build();
                // Attaching the adapter here may also start launch auto play if the service is
                // already bound.
                refreshPlaylistAdapter();
            }
        } else {
            // A load started by an earlier instance is still running. Only a fresh start
            // recomputes the flags; after recreation the restored values are kept.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615205755_caf81abec8_track_types,
                        R.array.Shoutcastradio_1615205755_caf81abec8_track_files);
            }
            // The spinner request is repeated for each new instance; before the menu exists it is
            // stored in progressPending.
            if (Shoutcastradio_1615205755_caf81abec8_PlaylistManager.isExpanding(this)) {
                // Expanding playlist, restore the progress animation each time activity is created.
                showRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup ads.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 means no swatch accent is known yet, so the colours come from the toolbar theme.
        applyToolbarTheme(-1);
    }

    /**
     * Receives colours chosen for the toolbar. A swatch of -1 leaves the control background
     * untouched, while the accent always goes through applyToolbarTheme, where -1 again means use
     * the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int accent) {
        if (swatch != -1) {
            this.swatchColor = swatch;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarTheme(accent);
    }

    /**
     * Resolves accentColor and tintColor, then paints the play, pause and stop icons and the title
     * and time text with accentColor. With accent -1 the colour is the text colour of the theme's
     * toolbar_theme; when that attribute is absent, accentColor keeps its previous value.
     * tintColor starts as accentColor and is replaced by the theme's accent whenever the attribute
     * exists.
     */
    private void applyToolbarTheme(int accent) {
        if (accent == -1) {
            // Get the toolbar theme from the current theme.
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                // Get the accent color itself from the theme.
                accent = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
                this.accentColor = accent;
            }
        } else {
            this.accentColor = accent;
        }

        this.tintColor = this.accentColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.tintColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), accentColor);
        }

        // Set icon colors.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        // Set text colors.
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) title.setTextColor(accentColor);
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) current.setTextColor(accentColor);

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each start binds the audio service (only when it is neither bound nor pending) and the cache
     * service, registers three local receivers that onStop unregisters, and refreshes the controls
     * from any service already held.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService, creating it if necessary.
        if (!serviceBound && !bindRequested) {
            // Set before bindService so another onStart before the callback does not issue a
            // second bind.
            bindRequested = true;

            // The START action and the player-type extra travel with the bind intent;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent audioServiceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);

            audioServiceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

            bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; its connection callback sets cacheBound.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Register audio service receiver.
        if (audioServiceReceiver == null) {
            // State, now-playing text, position, track and error broadcasts; AudioServiceReceiver
            // ignores all of them unless the service holds this screen's playlist.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register ringtone service receiver.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register playlist manager receiver.
        if (playlistManagerReceiver == null) {
            // PlaylistManager outcomes for this screen's list: loaded, not loaded, saved, expanded
            // and error.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // With a service still held from before, the controls are brought up to date without
        // waiting for a broadcast.
        updatePlaybackUi();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Stores the first fully visible row so the next adapter attach scrolls back to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainedInstance = false;
    }

    /**
     * Teardown mirrors onStart: an expandable playlist is sent for saving unless a save is
     * running, any cache sync is cancelled, both services are unbound, the three receivers are
     * unregistered and nulled so onStart registers fresh ones, cached views are dropped and the
     * spinner is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save playlist if necessary.
        if (playlistExpandable && !Shoutcastradio_1615205755_caf81abec8_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

        // Stop cache ops.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these cached views makes setTrackTitle and the Stopped handler look them up
        // again; a null titleView also lets updatePlaybackUi rewrite the title.
        titleView = null;
        seekBar = null;

        // Clear the refresh progress indicator.
        hideRefreshSpinner();
    }

    /**
     * On return from the stopped state, an expandable list is refreshed according to the status
     * PlaylistManager saved: EXPANDED runs the expansion again, SAVED reloads the file with a
     * one-day maximum age, and any other status does nothing. Ads are reset first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStage = Shoutcastradio_1615205755_caf81abec8_PlaylistManager.getSavedStatus(this);
            if (playlistStage == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStage == PlaylistStatus.SAVED) {
                startPlaylistLoad(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being carried through a configuration change; onPause clears
        // it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys written here must match those read in onCreate. The dialog's scroll offset is captured
     * only while the track-info dialog is showing and its view exists; otherwise no
     * TrackInfoScrollY is written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Cancels any running track-info lookup and drops its item and the service reference, then
     * stops the blink timer before the base teardown.
     */
    @Override
    public void onDestroy() {
        // Make sure track info task gets cancelled.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries loading the content ad into the same container that onCreate uses.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsThenSet. If
     * writing is now allowed and a request is pending, the storage-permission step runs; otherwise
     * the pending request is dropped. The result is always passed on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1, 2 and 3 are the context-menu sound types that setRingtoneWithPermission
     * passes as codes; they map to setRingtoneFromItem types 1, 2 and 4, so code 3 (alarm) becomes
     * type 4. A denial or empty result does nothing, and the pending type and index are cleared
     * whatever the outcome, including for codes handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Called to handle adding the menu resources to the corresponding menu.
     * @param menu the menu for which items should be added.
     * @return true if the menu is to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share is pinned to the toolbar when enabled and removed otherwise. Refresh stays only
        // when refreshNeeded, and its item is remembered so a spinner deferred in progressPending
        // can start now; otherwise the reference is cleared so later spinner calls defer again.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called to handle selection of menu items.
     * @param item the menu item selected.
     * @return true if the action has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh saves the list scroll and expands the playlist again; stop sends the service's
        // stop action. Repeat entries count as handled only with a playlist, and the shuffle
        // entries change the mode without marking the event handled, so the base class also
        // receives them.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.share:
                // Share text in order of preference: while the service is active, its now-playing
                // text (unless empty or no_track) plus the item's URI for remote items; else the
                // playlist's current item formatted by formatNowPlaying; else the station name.
                // Example: an active service showing "Song" on a remote item with URI u gives the
                // listening_to text for "Song", then a space and u.
                String messageText = "";

                if (audioService != null && audioService.isActive()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        messageText = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (messageText.length() > 0) {
                            messageText += " ";
                        }
                        messageText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    messageText = formatNowPlaying(playlist.getCurrentItem());
                }

                if (messageText.length() == 0) {
                    messageText = getString(R.string.listening_to, StationNames.getStationName(this, stationIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.goto_current_track:
                // This entry only reports that there is no current track; it does not scroll the
                // list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev315366.app303886.MivorioActivity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the two dialogs this screen manages: id 2 shows gathered track info and id 3 is
        // an indeterminate progress dialog shown while a lookup runs; other ids go to the base
        // class. Contents are filled in onPrepareDialog, which the framework calls before each
        // showing.
        Dialog dialog = null;
        switch (id) {
            case 2:
                // Inflate the dialog view.
                LayoutInflater inflater = LayoutInflater.from(Shoutcastradio_1615205755_caf81abec8.this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState reach into it
                // after creation.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Shoutcastradio_1615205755_caf81abec8.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // OK and cancel both clear the flag, so onPrepareDialog and the
                                // saved state stop treating the dialog as shown.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(Shoutcastradio_1615205755_caf81abec8.this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                // If the user cancels the progress dialog, stop the AsyncTask.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog abandons the lookup and removes dialog 3
                        // so it is built afresh next time; with no task running, nothing is
                        // cleared.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
            } break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev315366.app303886.MivorioActivity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For id 2 each section is shown with its heading and rule only when its text is non-empty
        // and set to GONE otherwise. For id 3, preparing the dialog is what starts the lookup for
        // trackInfoItem, so showing dialog 3 is the way to begin a lookup.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Nothing to fill in unless the track info view exists and is being shown.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                // Set the title.
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title still shows a placeholder rather than hiding the section.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set the artist.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistUnderline = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistUnderline != null) artistUnderline.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistUnderline != null) artistUnderline.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set the album.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumUnderline = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumUnderline != null) albumUnderline.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumUnderline != null) albumUnderline.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set the year.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearUnderline = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearUnderline != null) yearUnderline.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearUnderline != null) yearUnderline.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set the ShoutCast data.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastUnderline != null) shoutcastUnderline.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastUnderline != null) shoutcastUnderline.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set the description.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionUnderline = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionUnderline != null) descriptionUnderline.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scroll to the last scroll position.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Scrolling is posted so it runs after the dialog lays out its text;
                        // trackInfoScrollY is 0 for freshly gathered info and the saved offset
                        // after recreation.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionUnderline != null) descriptionUnderline.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Start collecting the track info for the selected item.
                final AudioItem audioItem = trackInfoItem;
                // Three kinds of lookup: streams are queried for metadata unless hasChangedHtml
                // says the URI matches lastBadHtml, bundled assets are read through an
                // AssetFileDescriptor, and other items use a remote lookup. Each callback feeds
                // showTrackInfo, which closes this dialog and opens the info dialog.
                if (audioItem != null) {
                    if (audioItem.source.isStream()) {
                        // Skip network query if this streaming URL has not changed.
                        if (hasChangedHtml(audioItem.uri)) {
                            trackInfoItem = audioItem;
                            TrackInfoTask.OnTaskCompleted callback = new TrackInfoTask.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(StreamInfo streamInfo) {
                                    showTrackInfo(audioItem, streamInfo);
                                }
                            };
                            StreamInfoTask2 streamTask = new StreamInfoTask2(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        } else {
                            // Display same results immediately.
                            showTrackInfo(audioItem, StreamInfo.none());
                        }
                    } else {
                        trackInfoItem = audioItem;
                        TrackInfoTask.OnTaskCompleted callback = new TrackInfoTask.OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted(StreamInfo streamInfo) {
                                showTrackInfo(audioItem, streamInfo);
                            }
                        };
                        // Asset paths are relative to the playlist folder when one is set.
                        // Example: folder "stations" and URI "a.mp3" open "stations/a.mp3"; a null
                        // or empty folder opens "a.mp3".
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String filePath = audioItem.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    filePath = folder + "/" + filePath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(audioItem, StreamInfo.none());
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask streamTask = new RemoteInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no item there is nothing to look up; the removal is posted rather than
                    // done while the dialog is being prepared.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Handle the button/control onClick event.
     */
    @Override
    public void onClick(View view) {
        // Play hands this playlist to the service and asks it to play the playlist's current index
        // (0 without a playlist); pause and stop just send the matching action. Previous and next
        // go through the service only when it holds this list; otherwise they move this screen's
        // cursor and redraw the list without playing anything.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Start playing the current track of this playlist.
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.playerType = 3;
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between sequential and shuffle, reading the current mode through
                // getPlaylistMode so a persisted choice wins.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; a missing playlist or mode
                // counts as OFF, so the first press then selects ONE_TRACK.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }

    /**
     * Plays the list item that was clicked.
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored; other positions go to playTrack, which also binds the
        // service when needed.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Adds the context menu items for a list item.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Menu group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share)
        // and every item id is the row position, which onContextItemSelected reads back. Nothing
        // is added for an invalid position; the info entry needs a resolvable item, and the
        // ringtone entry also needs a device that reports a phone type or has no telephony
        // service.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isCellularPhone()) {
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

    /**
     * Handle an item from the context menu being selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position stored when the menu was built; -1 marks an item
        // this screen did not create.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        switch (item.getGroupId()) {
            // Sound entries need write-settings access first; when it is missing the user is asked
            // to grant it, and the request resumes in onActivityResult.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    } else {
                        requestWriteSettingsThenSet(1, index);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    } else {
                        requestWriteSettingsThenSet(2, index);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    } else {
                        requestWriteSettingsThenSet(3, index);
                    }
                }
                break;

            // Shares one row's formatted text; a missing item or playlist only produces an error
            // toast.
            case 4:
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String messageText = formatNowPlaying(audioItem);
                            if (messageText.length() == 0) {
                                messageText = getString(R.string.listening_to, StationNames.getStationName(this, stationIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, messageText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Records the item and shows the progress dialog, whose preparation starts the lookup.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Download-then-play for downloadable, non-stream items. A play intent naming the
            // track, playlist id, manager prefix and optional title, plus a second PendingIntent
            // that reloads the playlist file, is wrapped in a PendingIntent and handed to the
            // cache service with auto play requested. Each PendingIntent gets a fresh code from
            // RequestCodes.next() so requests for different tracks are not folded into one
            // existing PendingIntent, since extras alone do not distinguish them.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isStream()) {
                        int playRequestCode = RequestCodes.next();
                        Playlist targetPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (targetPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", targetPlaylist.playlistId);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615205755_caf81abec8_PlaylistManager.getPrefsPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent playlistLoadIntent = Shoutcastradio_1615205755_caf81abec8_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1615205755_caf81abec8_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with the PendingIntent attached.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download only: the bound service downloads the file only if missing, while the
            // unbound path sends DOWNLOAD with auto play off.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both entries play the selected row.
            case 14:
            case 15:
                playTrack(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop act only when the service holds this list and the row is its current
            // track; auto play is switched off first.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Resets the recorded download size to 0. For the current track of this list playback
            // is stopped first, even without a bound cache service; for other rows the cache
            // service must be bound. The list is redrawn only when something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy, directly through the bound service or through a DELETE
            // intent.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Any recognised group consumes the event, even when its checks meant nothing was done.
        return true;
    }

    /**
     * A loaded or expanded list replaces this screen's playlist with the manager's current one,
     * resets repeat to OFF, applies the saved shuffle mode, and passes it to the service and the
     * adapter; a load also saves it back to file and refreshes the controls. A list that could not
     * be loaded is expanded from the resource arrays instead.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old one: the service is repointed when it had no list or the same list, and left
                // alone when it is playing another.
                boolean audioServicePlaylistRefreshNeeded =
                        audioService != null && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615205755_caf81abec8_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    // Update the list view.
                    refreshPlaylistAdapter();

                    // Save the playlist to file.
                    savePlaylistToFile();

                    if (audioServicePlaylistRefreshNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean audioServicePlaylistRefreshNeeded =
                        audioService != null && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1615205755_caf81abec8_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    // Update the list view.
                    refreshPlaylistAdapter();

                    if (audioServicePlaylistRefreshNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                hideRefreshSpinner();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do here.
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusType = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusType != null) {
                    // The status extra must name a PlaylistStatus constant, since valueOf throws
                    // on an unknown name; only ERROR_EXPANDING has an effect here.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusType);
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

    /**
     * Mirrors AudioService broadcasts onto the controls. Every broadcast is dropped unless the
     * service holds this playlist, so playback of another list never changes this screen, and
     * state changes also redraw the list so its rows reflect the new state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and name a PlaybackState constant; valueOf
                // throws otherwise.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the service's title, the pause button, a blinking zeroed
                    // time and a reset seek bar.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;

                    // Stopped resets the position (looking the seek bar up when needed), shows
                    // play, blinks the zero time, and blanks the title unless it already reads
                    // no_track.
                    case Stopped:
                        // Reset the position display.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. Otherwise, if the service is stopped and the title
                // shows something other than no_track, the title is blanked instead. Example:
                // stopped with title "Song A" and new text "Song B" gives ""; stopped with title
                // no_track gives "Song B".
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Nothing is done for either broadcast.
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /*
     * Syncs the cache state of each track in the playlist with the state
     * of the audio service and the audio cache service.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services are examined; it has to be assigned before the task
         * executes.
         */
        Shoutcastradio_1615205755_caf81abec8 activity;
        /**
         * On a background thread, walks the playlist and reconciles each cached entry with its
         * file and with playback. Pinned entries are marked not downloaded unless the setting is
         * on and the file exists; unpinned DOWNLOADED entries are confirmed or reset to NONE by
         * the same test. With a service present, queued items may start downloading, leftover
         * PLAYING/STREAMING states become STOPPED, and the current track takes PLAYING, STREAMING
         * or PAUSED. Cancellation is checked between items; the result says whether anything
         * changed.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean restrictWifi = CacheSettings.isCacheEnabled();
                boolean downloadAutomatically = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean audioServicePlaylistRefreshNeeded = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() is compared instead,
                    // so no row is treated as current.
                    AudioItem current = audioServicePlaylistRefreshNeeded ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int nItems = activity.playlist.size();
                    for (int index = 0; index < nItems && !isCancelled(); ++index) {
                        AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem != null) {
                            String cacheUri = audioItem.uri;
                            boolean currentTrack = audioItem.isSameAs(current);
                            if (activity.audioCacheService.contains(cacheUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(cacheUri);
                                if (cacheItem.pinned) {
                                    if (!restrictWifi || !activity.isCachedFile(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(cacheUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (restrictWifi && activity.isCachedFile(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(cacheUri, true);
                                    } else {
                                        activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheItemState = cacheItem.state;
                                // Queued downloads start only when automatic download is enabled
                                // and the item is a downloadable non-stream.
                                if (downloadAutomatically && cacheItemState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.source.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if (cacheItemState == CacheItem.CacheState.PLAYING || cacheItemState == CacheItem.CacheState.STREAMING) {
                                    // A row still marked playing or streaming that is not the
                                    // service's current track of this list is set to STOPPED.
                                    if (!audioServicePlaylistRefreshNeeded || !currentTrack) {
                                        activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's state follows the service: playing gives
                            // STREAMING or PLAYING depending on isStreaming, paused gives PAUSED,
                            // anything else leaves it.
                            if (audioServicePlaylistRefreshNeeded && currentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Nothing is playing, only the kept and downloaded states are checked.
                    int nItems = activity.playlist.size();
                    for (int index = 0; index < nItems && !isCancelled(); ++index) {
                        AudioItem audioItem = activity.playlist.getItem(index);
                        if (audioItem != null) {
                            String cacheUri = audioItem.uri;
                            if (activity.audioCacheService.contains(cacheUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(cacheUri);
                                if (cacheItem.pinned) {
                                    if (!restrictWifi || !activity.isCachedFile(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(cacheUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (restrictWifi && activity.isCachedFile(cacheItem.path)) {
                                        activity.audioCacheService.setDownloaded(cacheUri, true);
                                    } else {
                                        activity.audioCacheService.setState(cacheUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed ? Boolean.TRUE : Boolean.FALSE;
        }
        /**
         * Runs on the UI thread; the list is redrawn only for an uncancelled run that changed
         * something.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed != null && changed.booleanValue()) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, appends the URI for
     * remote items, and wraps the result in listening_to. Examples: title "Song", artist "A", year
     * "1999" gives "Song (A, 1999)"; title "Song" with only album "B" gives "Song (B)"; no title
     * gives the URI alone, without the remote check; no title and no URI, or a null item, gives
     * listening_to with an empty string.
     */
    private String formatNowPlaying(AudioItem audioItem) {
        String trackTitle = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle = title + " (";
                    if (hasArtist) {
                        trackTitle += artist;
                        if (hasAlbum) {
                            trackTitle += ", " + album;
                        }
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackTitle += album;
                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else {
                        // hasYear must be true
                        trackTitle += year;
                    }
                    trackTitle += ")";
                } else {
                    trackTitle = title;
                }
                if (audioItem.isRemote()) {
                    String location = audioItem.uri;
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += location;
                }
            } else {
                // When there is no title use the location.
                String location = audioItem.uri;
                if (location != null && location.length() > 0) {
                    trackTitle = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // Private methods for Shoutcastradio_1615205755_caf81abec8.
    //////////////////////////////////////////////////////////////////////////////////////////

    private void startPlaylistLoad(long expireTimeInMillis) {
        // Asks PlaylistManager to load this screen's playlist JSON file, passing the age limit as
        // MAX_AGE_MILLISECS; the outcome is handled by PlaylistManagerReceiver.
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205755_caf81abec8_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205755_caf81abec8_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", expireTimeInMillis);
        startService(loadIntent);
    }

    private void expandPlaylist() {
        // Registers a playlist built with this screen's prefs key, source, modes and id as the
        // manager's current list, then asks the service to expand it from the file, title,
        // description and type arrays and to save it to the JSON file afterwards. The spinner
        // starts at once; PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
        Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205755_caf81abec8_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.prefsKey = "Shoutcastradio_1615205755_caf81abec8/radio_playlist_73";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.playlistId = getClass().getName();
        Playlist dynamicPlaylist = builder.build();
        Shoutcastradio_1615205755_caf81abec8_PlaylistManager.setCurrentPlaylist(dynamicPlaylist);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205755_caf81abec8_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205755_caf81abec8_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205755_caf81abec8_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205755_caf81abec8_track_types);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205755_caf81abec8_playlist.json");
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        showRefreshSpinner();
    }

    // Hands the new playlist to the audio service, carrying over the current track and playback state.
    private void syncServicePlaylist(Playlist target) {
        // Does nothing without a service or target. When the service holds an instance other than
        // this screen's playlist, a list that is not isSameAs the target is left in place;
        // otherwise the target's current index is aligned to the service's track. The service's
        // playback state is then copied onto the target and the service is repointed to it.
        if (audioService != null && target != null) {
            Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                Playlist.ensureInitialized();

                if (!existingPlaylist.isSameInstance(playlist)) {
                    if (!existingPlaylist.isSameAs(target)) {
                        return;
                    }
                    int index = existingPlaylist.getCurrentIndex();
                    // The existing index is used only when it points at the service's current
                    // item. Example: index 3 holds that item, so 3 is set on the target as is; if
                    // it does not, the item is searched in the target by indexOf and then by URI,
                    // and when neither finds it the target's index is left unchanged.
                    if (index == -1 || !AudioItem.areSame(existingPlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the index of the current track in the new playlist.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        index = -1;
                        if (currentTrack != null) {
                            index = target.indexOf(currentTrack);
                            if (index == -1) {
                                index = target.indexOfUri(currentTrack.uri);
                            }
                        }
                    }
                    if (target.isValidIndex(index)) {
                        target.setCurrentIndex(index);
                    }
                }

                // Transfer the playback state.
                target.playbackState = audioService.getState();
            }

            audioService.setPlaylist(target);
            audioService.playerType = 3;
        }
    }

    /**
     * Attaches a PlaylistAdapter the first time or swaps the playlist into the existing one,
     * restores the saved scroll position, then runs pending launch auto play when the service is
     * bound. An explicit track request is consumed whether or not playback starts; whole-list auto
     * play starts track 0. Playback starts only when the service is stopped, or paused on a
     * different list. Without a playlist or service the flags stay for onServiceConnected.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        // Update the adapter.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(Shoutcastradio_1615205755_caf81abec8.this,
                    this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205755_caf81abec8);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        // Start any pending auto play.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (shouldAutoPlay) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            } else {
                return;
            }
            shouldAutoPlay = false;
        }
    }

    /**
     * Fixed file name, so any code opening "com.mivorio.dev315366.app303886.AudioActivity" sees
     * the same PLAYLIST_MODE and REPEAT_MODE values.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Shuffle mode precedence: the saved PLAYLIST_MODE preference, then this playlist's mode, then
     * the service's, then SEQUENTIAL. A stored value must be a ShuffleMode constant name or
     * valueOf throws, and a null mode from the playlist or service is returned as is.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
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

    /**
     * Registers this screen's playlist as the manager's current list before sending the SAVE
     * request with the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205755_caf81abec8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205755_caf81abec8_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205755_caf81abec8_playlist.json");
        Shoutcastradio_1615205755_caf81abec8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Reads the row saved by saveListState from this activity's own preferences, defaulting to the
     * first row.
     */
    private void restoreListScroll() {
        // Scroll back to the position saved in saveListState().
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible), plus the playlist's
     * playback state name and current index, with a synchronous commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so the answer
     * there is true.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing telephony service counts as a phone; otherwise any phone type other than NONE
     * does. Ringtones (type 1) are only offered and set on such devices.
     */
    private boolean isCellularPhone() {
        TelephonyManager service = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (service == null) {
            // Without the service just allow setting the ringtone.
            return true;
        }
        int phoneType = service.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the service's playlist isSameAs this screen's list, whether or not anything is
     * actually playing.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service
     * holds this list. Example: while another list plays, this screen still shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the service holds this list. An active service refreshes the title if
     * titleView was dropped (by playTrack or onStop) and the time text, and a playing one restarts
     * the one-second progress loop, removing pending callbacks first so only one loop runs. An
     * inactive service shows 0:00. The buttons follow isPlaying.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Order: move this playlist's cursor, resolve the row through the adapter, then hand the
     * playlist to the service and send PLAY with the index. titleView is dropped so the next
     * updatePlaybackUi rewrites the title. If not yet bound, the same intent is used to bind so
     * onServiceConnected refreshes the controls; otherwise they refresh now. Nothing is sent when
     * the row or service is missing, though the cursor has already moved.
     */
    private void playTrack(int index) {
        // Ask the audio service to play the track from the playlist the user is viewing.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(index);
        }
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(audioIntent);

            titleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text can still be saved and
     * compared.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Looks the view up lazily and caches it; unlike titleView, onStop does not drop it.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist (possibly the same object),
     * persists it as PLAYLIST_MODE for getPlaylistMode, and toasts the message when non-empty;
     * menu selections pass null and show no toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets repeat on the service and on this playlist, persists it as REPEAT_MODE, and toasts the
     * message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * type is 1, 2 or 4, the values getRingtoneTypeName understands. Checks run in order: external
     * storage mounted, playlist present, valid index, not a live stream, and for type 1 a
     * phone-capable device. Only then does SetRingtoneService receive the item, the playlist
     * folder and the type; each failed check shows its own toast.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.source.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (isCellularPhone() || type != 1) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes menu types 1 (ringtone), 2 (notification) and 3 (alarm) and records the request.
     * Without storage permission it asks, first explaining through a dialog when Android suggests
     * a rationale, using the type as request code so onRequestPermissionsResult can continue. With
     * permission it sets the sound now, mapping 3 to 4, and clears the pending request; other
     * types do nothing.
     */
    private void setRingtoneWithPermission(int type, int index)
    {
        pendingRequestType = type;
        pendingTrackIndex = index;
        boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case AlertDialog.BUTTON_POSITIVE:
                                // pendingRequestType is read when the button is pressed, so it
                                // still holds the type; a negative press or a cancel clears it
                                // instead.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205755_caf81abec8.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestType);
                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        }
        else
        {
            // Permission already granted, set the sound right away.
            switch (type)
            {
                case 1:
                    setRingtoneFromItem(index, 1);
                    break;

                case 2:
                    setRingtoneFromItem(index, 2);
                    break;

                case 3:
                    setRingtoneFromItem(index, 4);
                    break;
                default:
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Records the request, then explains and, on OK, opens the system screen that grants this
     * package write-settings access with request code 50, where onActivityResult resumes.
     * Declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsThenSet(int type, int index)
    {
        pendingRequestType = type;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE:
                        Intent ringtoneIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        ringtoneIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(ringtoneIntent, 50);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;

                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. The dialog is
     * shown directly rather than through showDialog, so it is not restored after recreation.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener callback, DialogInterface.OnCancelListener cancelCallback)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(cancelCallback).create().show();
    }

    /**
     * Called from a lookup callback or with StreamInfo.none(). It clears the task and item
     * references at once, then on the handler's thread closes the progress dialog, builds the info
     * text, resets artist, album, year and the scroll offset, and shows dialog 2. Without stream
     * data the title is the item title and the stream section is empty, so onPrepareDialog hides
     * it.
     */
    private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        // Display the collected info on the UI thread.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    // StreamInfo.none() is compared by reference, so only that exact object means
                    // no stream data.
                    if (streamInfo == null || streamInfo == StreamInfo.none()) {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Collect all the metadata ShoutCast sent us.
                        StringBuilder builder = new StringBuilder();
                        String newline = System.getProperty("line.separator");
                        String shoutcastTitle = streamInfo.getName();
                        if (shoutcastTitle.length() > 0) {
                            // Example: item "Station A" with stream name "Show B" gives "Station
                            // A", two line separators, then "Show B"; an empty stream name leaves
                            // just the item title.
                            trackInfoTitle = audioItem.title + newline + newline + shoutcastTitle;
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        // Any non-zero online value reports the stream as online.
                        int statusStringId = streamInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        builder.append(getString(statusStringId)).append(newline);
                        builder.append(getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners)).append(newline);
                        builder.append(getString(R.string.metadata_peak_listeners, streamInfo.peakListeners)).append(newline);
                        builder.append(getString(R.string.metadata_max_listeners, streamInfo.maxListeners)).append(newline);
                        builder.append(getString(R.string.metadata_bitrate, streamInfo.bitrate));
                        trackInfoShoutcast = builder.toString();
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasChangedHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Produces "radio_event": "Radio" lowercased, followed by "_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * True only for a non-empty path whose file, as resolved by the cache service, exists; false
     * while the cache service is unbound.
     */
    private boolean isCachedFile(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    private void showToast(String message) {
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
     * Only types 1, 2 and 4 have names; any other value, such as the menu's alarm type 3 before it
     * is mapped to 4, throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int nameId;
        switch (type) {
            case 1:
                nameId = R.string.ringtone;
                break;

            case 2:
                nameId = R.string.notification_sound;
                break;

            case 4:
                nameId = R.string.alarm_sound;
                break;

            default:
                throw  new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(nameId);
    }

    /**
     * With the refresh item present the spinner starts at once; otherwise the request waits in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a deferred spinner request is dropped.
     */
    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * True for a non-null value that differs from lastBadHtml. Example: with lastBadHtml null, any
     * non-null URI returns true; a null URI returns false, which sends the stream branch of
     * onPrepareDialog straight to showing the item without stream data.
     */
    private boolean hasChangedHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }
}
