/*
 * Shows a radio playlist in a RecyclerView and controls a separately running AudioService by
 * sending it action intents, with play, pause and stop buttons in a bottom strip. onCreate either
 * builds the playlist from resource arrays or asks the playlist manager service to load or expand
 * one; the result reaches the activity through PlaylistManagerReceiver. onStart binds the audio
 * and cache services and registers local broadcast receivers, and onStop undoes all of this. Once
 * both the service and the playlist are known, the service connection or refreshPlaylistView hands
 * the list to the service and may auto-start a track. Row context-menu actions for ringtones carry
 * their request through pendingRequestType and pendingTrack across the permission screens. Track
 * info opens as progress dialog 3, whose background task fills the fields shown by dialog 2.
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
 * The activity is the click listener for the control buttons, and refreshPlaylistView passes it to
 * PlaylistAdapter as both the row-click listener and the context-menu listener, so row taps arrive
 * in onRowClicked and onCreateRowContextMenu.
 */
public class Shoutcastradio_1615205827_92d389af66 extends MivorioActivity  implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    // Parent support
    private static boolean sFlag = true;
    /**
     * The checker is static, so every instance of this activity shares it; isParentReachable is
     * its only caller here and passes the fixed key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // General activity state
    private int toolbarColor;
    /**
     * -1 means the station title resource has not been resolved yet. onCreate fills it once from
     * StationNames, and the share actions use it to look up the station name when there is no
     * track text to share.
     */
    int toolbarThemeId = -1;
    /**
     * The field starts at STREAM, and each onStart replaces it with the value stored in
     * PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True only for a fresh launch that did not come from a notification. It is cleared once the
     * service connection or refreshPlaylistView has decided whether to start track 0, so a later
     * reconnect does not start playback again.
     */
    private boolean autoPlayPending;
    /**
     * A row index taken from the launching intent's "AutoPlayTrack" extra, or -1 when the extra is
     * absent. A value of 0 or more takes precedence over autoPlayPending and is reset to -1 after
     * one use.
     */
    private int autoPlayTrack = -1;
    /**
     * Set in onCreate from the default display's rotation and left at -1 when there is no display.
     */
    private int displayRotation = -1;

    // Updates the playback position once a second while playing
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                // seekBar is assigned only by resetProgress and cleared in onStop, so there are
                // two branches. The first moves the bar and the time text and reposts on the bar.
                // The second updates only the text and reposts on the time view.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // The service reports -1 when it has no position. The bar is still given -1,
                    // which ProgressBar clamps to its lower bound, and the text falls back to
                    // "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                    // Returning here keeps the text-only branch below from also running and
                    // posting a second copy of this runnable.
                    return;
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            }
        }
    };

    // Receivers
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null only while that receiver is registered. onStart registers a
     * receiver only when its field is null, and onStop unregisters it and sets the field back to
     * null.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    // Pending ringtone request
    private int pendingRequestType = -1;
    private int pendingTrack = -1;

    // Player service stuff
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Read from the binder's serviceReference, which can give null, so every use below checks for
     * null first. onServiceDisconnected does not clear it.
     */
    private AudioService audioService;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The IBinder is expected to be this app's ServiceBinder; any other binder type fails
            // this cast.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;
            // Refreshing the controls first makes the title, time and buttons match whatever the
            // service is already doing before the playlist is reconciled below.
            updatePlaybackUi();
            // A paused service on this activity's playlist makes the time display blink, matching
            // what the Paused broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // Reconciliation and auto-play need both the playlist and the service. When the
            // playlist is still loading, PlaylistManagerReceiver and refreshPlaylistView do this
            // work later.
            if (!(playlist == null || audioService == null)) {
                Playlist playlist = audioService.getPlaylist();
                // A service with no list, or an empty one, receives this activity's playlist with
                // auto-play off and player type 3. Nothing is started here.
                if (playlist == null || playlist.size() == 0) {
                    audioService.setPlaylist(Shoutcastradio_1615205827_92d389af66.this.playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else if (Shoutcastradio_1615205827_92d389af66.this.playlist.isSameAs(playlist)) {
                    Shoutcastradio_1615205827_92d389af66.this.playlist = playlist;

                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
                // A track is started only if the service is stopped, or is paused on a different
                // playlist. A track that is playing or paused in this playlist is never restarted.
                // For example, AutoPlayTrack=2 with a stopped service plays row 2.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !isPlayingCurrentPlaylist())) {
                        playTrack(autoPlayTrack);
                    }
                    // Both flags are consumed even when nothing was played, so a later reconnect
                    // after onStop and onStart does not auto-play.
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !isPlayingCurrentPlaylist())) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared. audioService keeps its last reference, so code that checks
            // audioService for null can still use it after a disconnect.
            serviceBound = false;
        }
    };

    // Cache service stuff
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheBound = true;
            // The cache selection is made before the cache file name is set, in this order, every
            // time the connection is made.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615205827_92d389af66_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Clearing cacheBound stops onStop from unbinding a connection that is already gone,
            // and the cached session reference goes with it.
            cacheBound = false;
            interstitialAd = null;
        }
    };

    private CacheSession interstitialAd;
    /**
     * Cancelled and cleared in onStop; its doInBackground exits its loops early once cancelled.
     */
    private CacheSyncTask cacheSyncTask;

    // Playlist stuff
    private Playlist playlist;
    /**
     * Computed from the track types and files arrays. It chooses between building the list
     * synchronously and using the playlist manager, and it also decides whether onStop saves the
     * list and onRestart reloads it. It is kept across recreation in the saved state.
     */
    private boolean playlistExpandable;

    // Views
    private TextView titleView;
    /**
     * The last text given to setTitleText, kept even when the view is missing. It is saved in
     * instance state, and the receiver compares it with the no_track string to decide whether to
     * blank the title.
     */
    private String statusText;
    private TextView currentTimeView;
    /**
     * Each tick of the blinker shows or hides the current-time view and then flips titleVisible,
     * which produces the paused-state blink. stopBlinking leaves the view visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (titleVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleVisible = !titleVisible;
            }
        }
    });
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Broadcast manager
    private LocalBroadcastManager broadcastManager;

    // Track info stuff
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is saved only while the dialog is showing, reapplied
     * after layout in onPrepareDialog, and reset to 0 whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched. It is non-null from the context-menu choice until the
     * task reports back. It is saved as a parcelable, and a restored value also counts as info
     * showing in onCreate.
     */
    AudioItem pendingTrackItem;
    /**
     * The info task in flight. It is cancelled in onDestroy or when the progress dialog is
     * cancelled, and set to null when its result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream URL in isNotLastBadUrl. A stream equal to this value skips the
     * Shoutcast lookup and shows empty info. It is saved under the key "LastBad7Html" and is
     * volatile because task callbacks may run off the main thread.
     */
    volatile String lastBadHtml;

    // Menu and appbar
    private boolean shareActionEnabled = true;
    /**
     * Starting tints that applyToolbarColor replaces once an accent colour or theme contrast
     * colour is found. Play, pause, stop and the two text views use toolbarTint.
     */
    private int toolbarTint = -536870913;
    private int toolbarTintDark = -536870913;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean configChanging;
    /**
     * Non-null only when the inflated menu keeps its refresh item, that is when refreshNeeded was
     * true while the menu was built.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the menu existed. onCreateOptionsMenu
     * shows it then, and it is saved under "StartProgressWhenActionReady".
     */
    private boolean progressRunning;
    /**
     * Whether the refresh item stays in the menu. It is set for expandable playlists and saved
     * under "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * One toast is reused so quick successive messages replace its text instead of queuing.
     */
    private Toast toast = null;

    // Actions the user can apply to individual tracks:
    // set as ringtone, notification sound, or alarm, or share.
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    // Handler for posting UI work, and the blink state of the time display
    private final Handler handler = new Handler();
    /**
     * The blink phase: true means the next blinker tick shows the current-time view, false means
     * it hides it.
     */
    private boolean titleVisible = false;


    // Initialization, broadcast filters, etc.

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The base class onCreate runs first; the layout must exist before the findViewById calls
        // below.
        super.onCreate(savedInstanceState);

        // The local broadcast manager must exist before onStart registers receivers and before
        // onStop unregisters them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615205827_92d389af66_activity_title);

        // Add bottom controls for the player.
        ViewStub viewStub = (ViewStub) findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
        if (viewStub != null) {
            // The stub is replaced by the radio_controls layout. With NO_ID as the inflated id,
            // ViewStub does not override the id of the inflated root, so that view keeps the id
            // set in the layout.
            viewStub.setLayoutResource(com.mivorio.dev315366.app303886.R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not yet found, and gets this activity as its click
        // listener. onClick tells the buttons apart by view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The list is fixed-size and linear. layoutManager is kept in a field because
        // saveListState and restoreListPosition read and set the scroll position through it.
        recyclerView = (RecyclerView) findViewById(com.mivorio.dev315366.app303886.R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once; a value set earlier is kept.
        if (toolbarThemeId == -1) {
            toolbarThemeId = StationNames.getTitleResId(this);
        }

        // If we're restoring state information from a previous
        // instance of this Activity then restore that information
        boolean isInfoShowing = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            isInfoShowing = showingTrackInfo;
            // The stream URL whose lookup is skipped, restored under the same key that
            // onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                isInfoShowing = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last status text back into the title view right away, before the service
            // connects.
            if (statusText != null) {
                setTitleText(statusText);
            }

            // These three flags come back with the saved state. playlistExpandable is restored so
            // the branch below does not recompute it while a load is still running.
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check intent to see if playback is requested.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the launching intent has no "AutoPlayTrack" extra, which leaves auto-play to
            // autoPlayPending.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: after a rotation savedInstanceState is non-null, so this is false; a launch
        // from the notification is also false. Only a fresh ordinary launch arms auto-play of
        // track 0.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If playlist is currently loading or expanding, re-establish connection
        // with the various auto play, etc., state items from savedInstanceState.
        if (Shoutcastradio_1615205827_92d389af66_PlaylistManager.isLoadingOrExpanding(this)) {
            // PlaylistReceiver will call refreshPlaylistView()
            // when it hears that playlist is done loading.
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, the expandable flag is computed
                // here. On recreation the value restored from the bundle is kept.
                playlistExpandable = Playlist.isExpandable(this,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_types,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_files);
                refreshNeeded = playlistExpandable;
            }
            // While expanding, the refresh spinner shows. If the menu is not built yet, this is
            // deferred through progressRunning.
            if (Shoutcastradio_1615205827_92d389af66_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_types,
                    com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The maximum age passed to the manager is 0 when the info dialog was open or
                // pending. Otherwise it is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long maxAge = isInfoShowing || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // A list that is not expandable is built synchronously from the four resource
                // arrays. Shuffle comes from saved preferences and repeat starts OFF.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615205827_92d389af66/radio_playlist_76";
                builder = builder.withResources(this,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_files,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_titles,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_descriptions,
                        com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                Playlist playlist = builder.build();
                this.playlist = playlist;
                // Attaches or updates the adapter right away. Auto-play here happens only if the
                // service is already bound; otherwise onServiceConnected does it.
                refreshPlaylistView();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load the content ad
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));

        // Remember the display rotation
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            // The rotation is read only when a default display is present.
            displayRotation = display.getRotation();
        }
        // -1 means no accent colour, so applyToolbarColor takes the tint from the toolbar theme
        // until onToolbarSwatchReady supplies a colour.
        applyToolbarColor(-1);
    }

    @Override
    protected void setContentView() {
        // The base class calls this hook to set the layout, and audio_main is the one used here.
        setContentView(com.mivorio.dev315366.app303886.R.layout.audio_main);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get player type from settings
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind audio service to this activity
        // so we can find out what it's doing.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it when cacheBound is set.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Get receivers going.
        if (audioServiceReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track-change and
            // error broadcasts; AudioServiceReceiver handles each action.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // This lets us know when a ringtone has been set
        if (ringtoneReceiver == null) {
            // Ringtone-set and ringtone-error broadcasts go to SetRingtoneReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // This notifies us that the playlist is loaded
        if (playlistReceiver == null) {
            // Loaded, not-loaded, saved, expanded and error broadcasts from the playlist manager
            // drive PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // See what's currently playing
        updatePlaybackUi();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int accentColor) {
        // -1 means no swatch colour. In that case the controls background is left alone and only
        // the tint is recalculated.
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlsArea = (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
            if (controlsArea != null) {
                controlsArea.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(accentColor);
    }

    /**
     * Works out toolbarTint and toolbarTintDark, then applies toolbarTint to the play, pause and
     * stop icons with SRC_IN, which recolours the icon shape, and to the title and time text.
     * toolbarTintDark is computed here but is not applied in this method.
     */
    private void applyToolbarColor(int accentColor) {
        if (accentColor == -1) {
            // If couldn't get accent color from toolbar, try for toolbar
            // theme text color.
            int toolbarNameId = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
            // 0 means the toolbar_theme attribute did not resolve, and then toolbarTint keeps its
            // previous value.
            if (toolbarNameId != 0) {
                toolbarTint = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, toolbarNameId));
            }
        } else {
            toolbarTint = accentColor;
        }
        // Get a color adjusted to the toolbar background.
        toolbarTintDark = toolbarTint;
        int toolbarNameId = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
        if (toolbarNameId != 0) {
            int backgroundColor = ThemeUtils.getThemeBackgroundColor(this, toolbarNameId);
            // Blends the toolbar background with the tint to get a colour adjusted to that
            // background.
            toolbarTintDark = ThemeUtils.blendColors(backgroundColor, toolbarTint);
        }

        // Apply the accent color to the player controls.
        ImageView imageView = (ImageView) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarTint);
        }
        textView = (TextView) findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarTint);
        }
        imageView = (ImageView) findViewById(com.mivorio.dev315366.app303886.R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable
                && !Shoutcastradio_1615205827_92d389af66_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding only when bound, and clearing bindRequested as well, lets the next onStart
        // bind afresh.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Receivers are unregistered and their fields nulled so onStart registers new ones, and no
        // broadcast arrives while the activity is stopped.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clear the references to the title and seekbar so
        // they no longer receive updates.
        titleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list scroll position and the playlist's current track and player state on
        // every pause.
        saveListState();
        // Clears the flag that onRetainCustomNonConfigurationInstance sets.
        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being retained for a configuration change before the base
        // class builds the retained object.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy() {
        // The running info task is cancelled and its references dropped before the base class
        // destroys the activity, and the blinker is stopped after that.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
        if (blinker != null) blinker.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is written only when present. On restore a missing key gives null,
        // which means no lookup was in progress.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // Saved under "LastBad7Html", the same key onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is read only while the dialog is showing. Otherwise the key is
        // not written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // Views

    @Override
    public void onRowClicked(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        // After starting playback the row click also runs the two analytics helpers, as the other
        // play actions do.
        buildAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateRowContextMenu(ContextMenu menu, int position) {
        // Nothing is added for a missing playlist or an index the playlist rejects, so the menu
        // stays empty.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Each entry uses its group id to say which action it is and its item id to carry the
            // row position; onContextItemSelected decodes both. Group 6 is track info and is added
            // only when the row has an item.
            menu.add(6,
                    position,
                    0,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(com.mivorio.dev315366.app303886.R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone radio; notification, alarm and share depend only
        // on their flags.
        if (ringtoneAllowed && hasCellularPhone()) {
            menu.add(1, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // Appbar and menu

    @Override
    protected boolean isParentReachable() {
        // Passes "material" and this activity to the shared checker and returns its answer.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activities are listed by class name in the activity_000_classes
        // array.
        return getResources().getStringArray(com.mivorio.dev315366.app303886.R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615205827_92d389af66_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The menu comes from radio_list_options_menu; share and refresh are then kept or removed
        // depending on flags.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With sharing on, the share item is pinned to the app bar with its share icon; with
        // sharing off it is removed.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev315366.app303886.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.share);
        }
        // The refresh item is kept and remembered only for expandable lists. A spinner requested
        // earlier through progressRunning is shown now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.refresh);
            if (progressRunning) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.refresh);
        }
        // The base class overload finishes the menu; the final argument here is false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Cases that leave result false, including both shuffle choices, also pass the item on to
        // the base class.
        boolean result = false;
        switch (menuItem.getItemId()) {

            case com.mivorio.dev315366.app303886.R.id.refresh:
                // Saves the list scroll position before asking the manager to rebuild the list, so
                // it can be restored when the expanded list arrives.
                saveListState();
                startPlaylistExpand();
                buildAnalyticsEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;

            case com.mivorio.dev315366.app303886.R.id.shuffle_mode_on:
                // A null message means no toast is shown; the mode is still applied and saved.
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case com.mivorio.dev315366.app303886.R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case com.mivorio.dev315366.app303886.R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item falls through to the base
                // class.
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case com.mivorio.dev315366.app303886.R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case com.mivorio.dev315366.app303886.R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case com.mivorio.dev315366.app303886.R.id.share:
                // With an active service, the text is listening_to of its now-playing text, unless
                // that text is empty or equals the no_track string. For a remote item its location
                // is appended, after a space when text is already present. Without an active
                // service, the playlist's current item is used. When the text is still empty,
                // listening_to with the station name is used.
                String text = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                        text = getString(com.mivorio.dev315366.app303886.R.string.listening_to, title);
                    }
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item.location;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getNowPlayingText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(com.mivorio.dev315366.app303886.R.string.listening_to,
                            StationNames.getStationName(this, toolbarThemeId));
                }
                // Sends the text as a plain-text ACTION_SEND, so the user chooses which app
                // receives it.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                result = true;
                break;

            case com.mivorio.dev315366.app303886.R.id.stop:
                if (audioService != null) {
                    // The stop action and component come from the service itself, so the request
                    // goes through its command path and not a direct method call.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;

            case com.mivorio.dev315366.app303886.R.id.goto_current_track:
                Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }
        return result || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position stored by onCreateRowContextMenu. -1 means an entry
        // without a position, which is left to the base class.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 request a sound setting, 4 shares, 6 opens track info, and 11 to 19 are
        // download, cache and playback actions. onCreateRowContextMenu adds groups 1 to 4 and 6;
        // the rest are handled for any menu item carrying those group ids.
        switch (item.getGroupId()) {

            case 1:
                if(ringtoneAllowed) {
                    // Where system settings can be written, the request goes straight to the
                    // storage-permission step. Otherwise the user is first sent to the system
                    // write-settings screen, and onActivityResult continues the request.
                    if (canWriteSettings()) {
                        requestRingtoneSetting(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;

            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneSetting(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;

            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneSetting(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;


            case 4:
                if(shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The share text comes from the row's item. If it is empty,
                            // listening_to with the station name is used. Missing playlists and
                            // items produce an error toast and no intent.
                            String text = getNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(com.mivorio.dev315366.app303886.R.string.listening_to,
                                        StationNames.getStationName(this, toolbarThemeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                        } else {
                            Toast.makeText(this,
                                    com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                com.mivorio.dev315366.app303886.R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3) because onPrepareDialog reads
                        // pendingTrackItem to start the lookup.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist == null) {
                    break;
                }
                // Download and play track
                final AudioItem wantedDownloadItem = playlist.getItem(position);
                // Streams and items that are not downloadable are skipped, since only a finished
                // file can be cached and played.
                if (wantedDownloadItem == null || !wantedDownloadItem.isDownloadable() || wantedDownloadItem.type.isStream()) {
                    break;
                }

                // Each PendingIntent gets a fresh request code from RequestCodes. PendingIntents
                // for the same service that differ only in extras would otherwise match and reuse
                // each other.
                int actionCode = RequestCodes.next();
                Intent downloadIntent;
                final Playlist downloadPlaylist = playlist;
                String title = wantedDownloadItem.title;

                // The PLAY intent for the track is wrapped below as a PendingIntent and given to
                // the cache service as its autoplay intent. It carries the track index, player
                // type 3, the playlist id, the manager's action prefix, the title if present, and
                // a pending intent that loads the saved playlist file.
                Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
                        this, AudioService.class);
                loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (downloadPlaylist != null) {
                    loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", downloadPlaylist.id);
                }
                loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1615205827_92d389af66_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty()) {
                    loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                }
                Intent playlistManagerService = Shoutcastradio_1615205827_92d389af66_PlaylistManager
                        .createLoadIntent(this, "Shoutcastradio_1615205827_92d389af66_playlist.json");
                    PendingIntent loadServiceIntent = PendingIntent.getService(this,
                            RequestCodes.next(), playlistManagerService, 0);
                loadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadServiceIntent);
                PendingIntent serviceIntent = PendingIntent.getService(this,
                        actionCode, loadIntent,
                        0);
                if (serviceIntent != null) {
                    // Without a bound cache service, the download is requested by startService
                    // with the URI and autoplay extras. With one, its download method is called
                    // directly with the same pending play intent.
                    if (audioCacheService == null) {
                        downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                                wantedDownloadItem.location);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                serviceIntent);
                        startService(downloadIntent);
                    } else {
                        audioCacheService.download(wantedDownloadItem.location, false, true, serviceIntent);
                    }
                    buildAnalyticsEventName();
                    getActivityTitleForAnalytics();
                } else {
                    Toast.makeText(this,
                            com.mivorio.dev315366.app303886.R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                }

                break;

            case 12:
                if (playlist == null) {
                    break;
                }
                // Download and cache track for later playing
                AudioItem queuedDownloadItem = playlist.getItem(position);
                if (queuedDownloadItem == null || !queuedDownloadItem.isDownloadable() || queuedDownloadItem.type.isStream()) {
                    break;
                }
                if (audioCacheService == null) {
                    downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                            queuedDownloadItem.location);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                } else {
                    audioCacheService.downloadIfMissing(queuedDownloadItem.location);
                }
                break;

            case 13:
                // Cancel queued download
                if (playlist == null || audioCacheService == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(position);
                if (audioItem == null) {
                    break;
                }

                audioCacheService.cancelDownload(audioItem.location);
                break;

            case 14:
            case 15:
                // Groups 14 and 15 both play the row and log it, the same as a row tap.
                playTrack(position);
                buildAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Pause
                if (audioService == null
                        || playlist == null
                        || !playlist.isSameAs(audioService.getPlaylist())
                        || !playlist.isCurrentIndex(position)) {
                    break;
                }

                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent controllerIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(controllerIntent);
                break;

            case 17:
                // Stop
                if (audioService == null
                        || playlist == null
                        || !playlist.isSameAs(audioService.getPlaylist())
                        || !playlist.isCurrentIndex(position)) {
                    break;
                }

                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
                break;

            case 18:
                // Stop the track and its cache activity
                if (audioService == null
                        || playlist == null) {
                    break;
                }

                // If the row is the service's current track, playback is stopped. In either case
                // the cache service's downloaded size for the row's URI is set to 0 when that
                // service is bound, and the list is redrawn so the row shows its new state.
                boolean cancelingQueuedItem = playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position);

                if (cancelingQueuedItem) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    audioService.stop();
                    if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                    }
                } else if (audioCacheService != null) {
                    audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                }

                if (cancelingQueuedItem || audioCacheService != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                // Delete cached track
                if (playlist == null) {
                    break;
                }

                AudioItem cachedItem = playlist.getItem(position);
                if (cachedItem == null) {
                    break;
                }
                // Deleting a cached file goes through a DELETE intent when the cache service is
                // not bound, otherwise through deleteDownload.
                if (audioCacheService == null) {
                    downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                            cachedItem.location);
                    startService(downloadIntent);
                } else {
                    audioCacheService.deleteDownload(cachedItem.location);
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, including those whose guards stopped early, so the
        // base class never sees them.
        return true;
    }

    // Ringtone, notification and alarm sounds

    private void requestRingtoneSetting(int requestType, int trackIndex) {
        // Stored first so the permission callbacks can pick the request up again after the system
        // dialog or the rationale dialog.
        pendingRequestType = requestType;
        pendingTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for an explanation, the rationale dialog is shown and only its OK
            // button triggers the system request. Cancel, the negative button or dismissing the
            // dialog clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(com.mivorio.dev315366.app303886.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205827_92d389af66.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingRequestType);
                                return;
                            default:
                                pendingRequestType = -1;
                                pendingTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrack = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }
        // Maps request types to sound types: 1 becomes 1 (ringtone), 2 becomes 2 (notification)
        // and 3 becomes 4 (alarm). For example, an alarm request from group 3 calls setAsSound
        // with 4.
        switch (requestType) {
            case 1:
                setAsSound(trackIndex, 1);
                break;
            case 2:
                setAsSound(trackIndex, 2);
                break;
            case 3:
                setAsSound(trackIndex, 4);
                break;
            default:
                break;
        }
        // Reached only once storage permission is already granted, so the request is finished and
        // cleared here.
        pendingRequestType = -1;
        pendingTrack = -1;
    }

    private void requestWriteSettingsPermission(int requestType, int trackIndex) {
        // The request is remembered before the dialog so onActivityResult (request code 50) can
        // resume it after the system settings screen.
        pendingRequestType = requestType;
        pendingTrack = trackIndex;
        showPermissionDialog(getString(com.mivorio.dev315366.app303886.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The data URI names this app's package, so the settings screen opens on
                        // this app's write-settings switch.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingRequestType = -1;
                        pendingTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingTrack = -1;
            }
        });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument. Back and
        // outside taps go to the cancel listener.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen. Settings are checked again rather than
        // trusting resultCode, and a granted check continues into the storage-permission step with
        // the saved request.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both values must still be set; a request already cleared elsewhere is not
                // replayed.
                if (pendingRequestType != -1 && pendingTrack != -1) {
                    requestRingtoneSetting(pendingRequestType, pendingTrack);
                }
            } else {
                pendingRequestType = -1;
                pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the pendingRequestType values used as request codes. An empty
        // grantResults array, as from an interrupted request, counts as denial. Other codes go to
        // the base class.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared for every code, granted or not, so one answer never
        // applies to a later request.
        pendingRequestType = -1;
        pendingTrack = -1;
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) there is no runtime check for writing settings, so it counts as
        // allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as a
        // device without one.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount
        // does not count.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order: mounted storage, a playlist, a valid index, not a live stream, and for
     * ringtones (type 1) a phone radio. Each failure shows its own toast. When all pass,
     * SetRingtoneService receives the item, the playlist's audio folder and the sound type.
     */
    private void setAsSound(int index, int soundType) {
        if(isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;

                // An out-of-range index leaves item null, which gives the could-not-get-item toast
                // and not an exception.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this,
                                getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasCellularPhone() && soundType == 1) {
                        Toast.makeText(this,
                                com.mivorio.dev315366.app303886.R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev315366.app303886.R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int soundType) {
        int resourceId;
        // Accepts only sound types 1, 2 and 4 and throws IllegalArgumentException for anything
        // else, which is why callers turn alarm request 3 into 4 first.
        switch (soundType) {
            case 1:
                resourceId = com.mivorio.dev315366.app303886.R.string.ringtone;
                break;

            case 2:
                resourceId = com.mivorio.dev315366.app303886.R.string.notification_sound;
                break;

            case 4:
                resourceId = com.mivorio.dev315366.app303886.R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(resourceId);
    }

    // Track info dialogs

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows the info and dialog 3 is the indeterminate progress shown while it is
        // fetched. Other ids go to the base class.
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev315366.app303886.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev315366.app303886.R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both OK and cancel clear the flag, so the dialog is not rebuilt after
                        // the next recreation.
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
                progressDialog.setMessage(getString(com.mivorio.dev315366.app303886.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the task and clears the pending item, and removeDialog
                        // discards the managed dialog so it is not shown again on recreation.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is shown, including after recreation. For dialog 2 it
        // fills the fields; for dialog 3 it starts the lookup.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filling happens only while showingTrackInfo is set and the view exists. The title
            // falls back to track_has_no_title when empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(com.mivorio.dev315366.app303886.R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_text);
                // Each optional field (artist, album, year, Shoutcast, description) shows its
                // heading, divider line and text when non-empty, and hides all three with GONE
                // otherwise, so no empty section takes up space.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                View albumHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                View yearHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the previous scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text has been laid out;
                            // before layout the content has no height to scroll within.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // The scroll position is restored only in this branch, where a description
                        // exists.
                        return;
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
                return;
            }
        } else if (id == 3) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // Streams use a Shoutcast status lookup unless their URL equals lastBadHtml, in
                // which case the dialog opens at once with ShoutcastInfo.empty(). Other items read
                // track metadata from an asset or from a remote file.
                if (item.type.isStream()) {
                    if (isNotLastBadUrl(item.location)) {
                        pendingTrackItem = item;
                        ShoutcastInfoTask.Listener shoutcastListener = new ShoutcastInfoTask.Listener() {
                            @Override
                            public void onShoutcastInfo(ShoutcastInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastListener);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.location});
                        return;
                    }
                    showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                pendingTrackItem = item;
                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist,
                            final String year) {
                        // The listener clears the task state right away but posts the dialog work
                        // to the handler, so the dialog calls run on the main thread.
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    // An empty or missing title from the metadata falls back to
                                    // the item's own title. The Shoutcast section is set to "" so
                                    // it stays hidden.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(infoListener);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = item.location;
                        String folder = playlist != null ? playlist.audioFolder : null;
                        // Example: folder "audio" and location "a.mp3" give "audio/a.mp3". A null
                        // or empty folder uses the location alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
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
                RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(infoListener);
                trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{item.location});
                return;
            }
            // With no pending item, as when recreation left nothing to fetch, the progress dialog
            // is just removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Called from the Shoutcast listener. It clears the task state at once and posts the dialog
     * switch to the main thread, like the metadata listener does.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotLastBadUrl(item.location);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcastText;
        // ShoutcastInfo.empty() is compared by reference, so only that exact object counts as no
        // info. Example: item title "Station" with song "Song" gives the title "Station", two line
        // separators, then "Song". With no song title, the item title is used alone.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            // Five lines follow: online or offline (status 0 means offline), current and unique
            // listeners, peak, maximum, and bitrate, joined by the platform line separator.
            shoutcastText = getString(info.status != 0
                    ? com.mivorio.dev315366.app303886.R.string.metadata_status_online
                    : com.mivorio.dev315366.app303886.R.string.metadata_status_offline)
                    + lineSeparator
                    + getString(com.mivorio.dev315366.app303886.R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners)
                    + lineSeparator
                    + getString(com.mivorio.dev315366.app303886.R.string.metadata_peak_listeners,
                            info.peakListeners)
                    + lineSeparator
                    + getString(com.mivorio.dev315366.app303886.R.string.metadata_max_listeners,
                            info.maxListeners)
                    + lineSeparator
                    + getString(com.mivorio.dev315366.app303886.R.string.metadata_bitrate,
                            info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are set to empty strings so their sections are hidden. The
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // True when the URL is not the one whose stream status failed last
    private boolean isNotLastBadUrl(String url) {
        // A null URL gives false, and so does a URL equal to lastBadHtml; any other URL gives
        // true.
        return url != null && !url.equals(lastBadHtml);
    }

    // Click handler for audio buttons

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; a null view is ignored.
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == com.mivorio.dev315366.app303886.R.id.play) {
            if (audioService != null) {
                // Play hands this activity's playlist to the service first. It then starts the
                // play action at the playlist's current index, or 0 without a playlist. That index
                // can be -1 when the playlist has no current track.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                buildAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.stop) {
            if (audioService != null) {
                 Intent intent = new Intent(audioService.getStopAction(), null,
                         this, audioService.getClass());
                 startService(intent);
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.indicator_shuffle) {
            // The shuffle button switches between SEQUENTIAL and SHUFFLE, starting from the saved
            // or current mode, and shows a toast with the new state.
            Playlist.ShuffleMode mode = getPlaylistMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_on));
            } else {
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_off));
            }

        } else if (viewId == com.mivorio.dev315366.app303886.R.id.indicator_repeat) {
            // A missing playlist or repeat mode counts as OFF. Each tap moves OFF to ONE_TRACK,
            // ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
                case OFF:
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app303886.R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app303886.R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    applyRepeatMode(Playlist.RepeatMode.OFF, getString(com.mivorio.dev315366.app303886.R.string.repeat_is_off));
                    break;

                default:
                    break;
            }

        } else if(viewId == com.mivorio.dev315366.app303886.R.id.prev) {
            // When the service holds this playlist, previous and next go to the service. Otherwise
            // only the local current index moves and the list is redrawn, with no playback
            // started.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if(playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev315366.app303886.R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if(viewId == com.mivorio.dev315366.app303886.R.id.next) {
            if(isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getSkipAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if(playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                        com.mivorio.dev315366.app303886.R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String buildAnalyticsEventName() {
        // Returns "radio_event": the lower-cased activity type followed by "_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // Ads

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same layout onCreate used.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));
    }

    // Audio stuff

    private boolean isPlayingCurrentPlaylist() {
        // True when the service holds a playlist isSameAs this one, whether or not audio is
        // actually playing.
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615205827_92d389af66_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615205827_92d389af66_playlist.json");
        // The playlist is handed over through the manager's static setCurrentPlaylist, not in the
        // intent, so it is set before the service is started. The intent carries only the file
        // name.
        Shoutcastradio_1615205827_92d389af66_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Moves the playlist's current index first, then reads the row through the adapter. Playback
     * starts only when the adapter has that row and the service is present.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem selectedTrack = null;
        if (adapter != null) {
            selectedTrack = ((PlaylistAdapter) adapter).getItem(index);
        }
        if (selectedTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes updatePlaybackUi take the title from the service for the
            // new track.
            titleView = null;
            // If the connection is missing, the same play intent is used to bind, and
            // onServiceConnected refreshes the UI when it connects.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void setTitleText(String text) {
        // The text is recorded even when there is no view, so it is still saved in instance state
        // and used in comparisons.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // Blinking stops only when the time view exists. The view is then forced visible so a
        // pause is never left showing a hidden time.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgress() {
        // The only place seekBar is found, so the progress runnable and the position broadcast
        // update the bar only after a stop has reset it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev315366.app303886.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private boolean cachedFileExists(String fileName) {
        // True only with a bound cache service, a non-empty name, and an existing file at the path
        // that service reports.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    private void applyShuffleMode(Playlist.ShuffleMode mode, String message) {
        // The mode is set on both the activity's list and the service's list, then saved under
        // PLAYLIST_MODE, which getPlaylistMode reads first. commit writes it before returning.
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
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 ) {
             showToast(message);
        }
    }

    private void applyRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            // The service is told through setRepeatMode, the local list gets the same mode, and
            // the choice is saved under REPEAT_MODE.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPlaylistPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 ) {
             showToast(message);
        }
    }

    private void updatePlaybackUi() {
        // Changes the UI only when the service is playing this playlist, so another list's
        // playback never shows here.
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                // The title is taken from the service only when titleView is null, which is after
                // onStop or playTrack cleared it.
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing the callback before reposting keeps a single ticking runnable;
                        // calling this twice would otherwise update the time twice a second.
                        currentTimeView.removeCallbacks(progressRunnable);
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The play and pause buttons swap visibility. isPlaying counts only while this playlist is
        // the service's, so playback of another list still shows the play button.
        if (isPlaying && isPlayingCurrentPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set in onCreate. The receivers, playTrack and CacheSyncTask read the adapter through it.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Appbar-related stuff

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // The toast is created once with empty text, then given new text before each show.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void startPlaylistExpand() {
        // Uses the application context for the intent. A new playlist built with no resource
        // arrays is set as the manager's current list. The four resource array ids, the target
        // file name and SAVE_AFTER_EXPANDING go as extras, and the spinner is shown.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Shoutcastradio_1615205827_92d389af66_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615205827_92d389af66/radio_playlist_76";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Playlist newList = builder.build();
        Shoutcastradio_1615205827_92d389af66_PlaylistManager.setCurrentPlaylist(newList);

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615205827_92d389af66_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615205827_92d389af66_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the saved list file. maxAge is passed as MAX_AGE_MILLISECS; the
        // result arrives as a loaded or not-loaded broadcast.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615205827_92d389af66_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615205827_92d389af66_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Builds "title (album, artist, year)" with only the parts present. For a remote item its
     * location is appended after a space. An untitled item gives its location, or nothing.
     * Example: title "Song", artist "Band", year "1999" and no album give "Song (Band, 1999)". The
     * result is always wrapped in listening_to.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean showAlbum = (album != null && album.length() > 0);
                boolean showArtist = (artist != null && artist.length() > 0);
                boolean showYear = (year != null && year.length() > 0);
                if (showAlbum || showArtist || showYear) {
                    title += " (";
                    if (showAlbum) {
                        title += album;
                        if (showArtist) {
                            title += ", " + artist;
                        }
                        if (showYear) {
                            title += ", " + year;
                        }
                    } else if (showArtist) {
                        title += artist;
                        if (showYear) {
                            title += ", " + year;
                        }
                    } else if (showYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.location;
                }
                text = title;
            } else {
                String url = audioItem.location;
                if (url != null && url.length() > 0) {
                    text = audioItem.location;
                }
            }
        }
        return getString(com.mivorio.dev315366.app303886.R.string.listening_to, text);
    }

    private SharedPreferences getPlaylistPreferences() {
        // A private preferences file named for the audio activity holds the shuffle and repeat
        // choices. It is separate from the activity's own getPreferences file used for scroll
        // state.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        // The saved name wins. Enum.valueOf throws IllegalArgumentException for a name that is not
        // a ShuffleMode. Without a saved name, the playlist's mode is used, then the service's,
        // then SEQUENTIAL.
        String savedMode = getPlaylistPreferences().getString("PLAYLIST_MODE", null);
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

    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        // Scrolls to the saved first-visible row, or 0 when nothing was saved.
        int index = settings.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(index);
        }
    }

    private void saveListState() {
        if (layoutManager == null) {
            return;
        }
        // When no row is completely visible (-1), 0 is stored. The playlist's player state name
        // and current track are saved alongside it.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1) {
            index = 0;
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once and later only given the new playlist, so the RecyclerView
        // keeps its adapter across refreshes.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    com.mivorio.dev315366.app303886.R.layout.audio_list_row_shoutcastradio_1615205827_92d389af66));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // Auto-play needs both playlist and service. Returning here leaves the flags set for
        // onServiceConnected to use.
        if (playlist == null || audioService == null) {
            return;
        }
        // Same rule as in onServiceConnected: start only when the service is stopped, or paused on
        // another list. AutoPlayTrack wins over the plain pending flag, which would start track 0.
        if (autoPlayTrack >= 0) {
            boolean isPlaylistSame = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isPlaylistSame)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else {
            if (!autoPlayPending) {
                return;
            }
            boolean isPlaylistSame = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !isPlaylistSame)) {
                playTrack(0);
            }
        }
        // Reached after either branch has decided, so a fresh launch starts playback at most once.
        autoPlayPending = false;
    }

    // Hands the playlist to the audio service, keeping the service's current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers pass the activity's own playlist field, so newPlaylist and playlist are the
        // same object when this runs.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.ensureInitialized();
                // When it is this very list, the service's list is replaced directly. Otherwise the
                // list is replaced only if it is the same playlist, and its current index is moved
                // to the playing item.
                if (!oldPlaylist.isSameInstance(playlist)) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Check that this version of the playlist contains the
                    // currently playing item.
                    int oldPosition = oldPlaylist.getCurrentIndex();
                    if (oldPosition == -1
                            || !AudioItem.areSame(oldPlaylist.getItem(oldPosition), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            oldPosition = newPlaylist.indexOf(item);
                            if (oldPosition == -1) {
                                oldPosition = newPlaylist.indexOfUri(item.location);
                            }
                        } else {
                            oldPosition = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(oldPosition)) {
                        newPlaylist.setCurrentIndex(oldPosition);
                    }
                }
                // Use the player state even if the lists are otherwise different
                newPlaylist.playerState = audioService.getState();
            }
            // The service ends up holding the new list with player type 3, unless it held a
            // different playlist, in which case the method returned early.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are reloaded on restart. An EXPANDED status starts a new
        // expansion, SAVED reloads the saved file with a one-day maximum age, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615205827_92d389af66_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    // Lets us show/hide the refresh action from anywhere
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            // Expanding the refresh item's action view shows the progress. Without the item,
            // progressRunning records the request for onCreateOptionsMenu.
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        } else {
            // onCreateOptionsMenu was not called yet
            progressRunning = true;
        }
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The flag is always cleared, even with no menu item, so a spinner requested earlier does
        // not appear later.
        progressRunning = false;
    }

    // Broadcast receivers for audio cache, audio player, ringtone service and playlist manager.

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles playback broadcasts from the audio service. Anything that arrives while the service
     * holds a different playlist is ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                // If this broadcast is not about playing our playlist,
                // we just return without doing anything.
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                // The STATE extra must be the name of a PlaybackState constant; valueOf converts
                // it to the enum.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        // On Preparing the pause button shows before sound starts. The blink stops
                        // and the time resets to 0:00 with the service's now-playing title.
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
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

                    case Stopped:
                        // On Stopped the progress resets and the title is cleared, unless it
                        // already shows the no_track text.
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null
                                && !statusText.equals(getString(
                                com.mivorio.dev315366.app303886.R.string.no_track))) {
                            setTitleText("");
                        }
                        break;

                    default:
                        break;
                }
                // After any state change the list is redrawn so the rows can show the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The broadcast's position drives the time text, and the bar too when
                // resetProgress has already found it.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                String title = "";
                // Empty text becomes the no_track string. While stopped, a status other than
                // no_track is blanked instead of showing the stale text. Otherwise the broadcast
                // text is shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    title = getString(com.mivorio.dev315366.app303886.R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(
                                com.mivorio.dev315366.app303886.R.string.no_track))) {
                    title = "";
                } else {
                    title = nowPlayingText;
                }
                setTitleText(title);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // The service's error message, when present, replaces the title.
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the playlist manager. Loaded and expanded lists are adopted, a missing list starts
     * an expansion, and an expansion error hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // list with the old list. A service with no list also counts as a match.
                boolean sameAsServicePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The loaded list is read from the manager's static current playlist. Repeat is
                // set to OFF and shuffle to the saved mode before the service is synced.
                Playlist loadedPlaylist = Shoutcastradio_1615205827_92d389af66_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    // Update the UI to show the current playlist
                    refreshPlaylistView();
                    // Save the playlist
                    savePlaylist();
                    // If we're playing the current playlist, make sure audio service has it
                    if (sameAsServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null
                            && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expanding from resources.
                startPlaylistExpand();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sameAsServicePlaylist = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615205827_92d389af66_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The same adoption as for a loaded list but without saving here, since the
                    // expand request asked the manager to save after expanding. The spinner is
                    // then hidden.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (sameAsServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do when the playlist has been saved.
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205827_92d389af66.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra(
                        "com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra names a PlaylistStatus. Only ERROR_EXPANDING has an effect,
                    // hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    // Background task that syncs the cache states of the playlist's items
    // and refreshes the list when any of them changed.
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute; every step in the task reads the activity's playlist,
         * services and list through it.
         */
        Shoutcastradio_1615205827_92d389af66 owner;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean cacheStatusChanged = false;
            // Without a playlist or a bound cache service nothing is checked and false is
            // returned.
            if (owner.playlist != null && owner.audioCacheService != null) {

                boolean cachingAllowed = CacheSettings.isCacheEnabled();
                boolean downloadingAllowed = CacheSettings.isAutoDownloadEnabled();

                if (owner.audioService != null) {

                    boolean isServicePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    // When the service plays another list, each row is compared against
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem currentItem = isServicePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = owner.playlist.size();
                    // The loop checks isCancelled on each pass, so onStop's cancel ends the scan
                    // between items.
                    for (int i = 0; i < trackCount && !isCancelled();++i) {

                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String trackLocation = item.location;
                        boolean isCurrentItem = item.isSameTrack(currentItem);

                        boolean cacheExists = owner.audioCacheService.contains(trackLocation);
                        if (cacheExists) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(trackLocation);
                            // A cached flag is cleared when caching is disabled or the file is
                            // missing from disk.
                            if (cacheItem.cached) {
                                if (!(cachingAllowed && owner.cachedFileExists(cacheItem.fileName))) {
                                    owner.audioCacheService.setDownloaded(trackLocation, false);
                                    cacheStatusChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingAllowed && owner.cachedFileExists(cacheItem.fileName)) {
                                    owner.audioCacheService.setDownloaded(trackLocation, true);
                                } else {
                                    owner.audioCacheService.setState(trackLocation, CacheItem.CacheState.NONE);
                                }
                                cacheStatusChanged = true;
                            }

                            CacheItem.CacheState cacheItemState = cacheItem.state;
                            // Queued downloads are started only when auto-download is allowed and
                            // the item is downloadable and not a stream.
                            if (downloadingAllowed && cacheItemState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    owner.audioCacheService.downloadIfMissing(item.location);
                                }
                            } else if ((cacheItemState == CacheItem.CacheState.PLAYING
                                            || cacheItemState == CacheItem.CacheState.STREAMING)
                                    && (!isServicePlaylist || !isCurrentItem)) {
                                owner.audioCacheService.setState(trackLocation, CacheItem.CacheState.STOPPED);
                                cacheStatusChanged = true;
                            }
                        }

                        // The current track of the service's list is marked STREAMING or PLAYING
                        // while the service plays, or PAUSED when it is paused.
                        if (isServicePlaylist && isCurrentItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setState(trackLocation,
                                            CacheItem.CacheState.STREAMING);
                                } else {
                                    owner.audioCacheService.setState(trackLocation,
                                            CacheItem.CacheState.PLAYING);
                                }
                                cacheStatusChanged = true;
                            } else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setState(trackLocation,
                                        CacheItem.CacheState.PAUSED);
                                cacheStatusChanged = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the cached flags are reconciled with the
                    // files on disk; playback states are left as they are.
                    int trackCount = owner.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled();++i) {

                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String trackLocation = item.location;

                        boolean cacheExists = owner.audioCacheService.contains(trackLocation);
                        if (cacheExists) {
                            CacheItem cacheItem = owner.audioCacheService.getItem(trackLocation);
                            if (cacheItem.cached) {
                                if (cachingAllowed && owner.cachedFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                owner.audioCacheService.setDownloaded(trackLocation, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cachingAllowed && owner.cachedFileExists(cacheItem.fileName)) {
                                    owner.audioCacheService.setDownloaded(trackLocation, true);
                                } else {
                                    owner.audioCacheService.setState(trackLocation, CacheItem.CacheState.NONE);
                                }
                            }
                            cacheStatusChanged = true;
                        }
                    }
                }
            }
            // The flag reports whether any cache state was changed, and onPostExecute redraws the
            // list only then.
            return cacheStatusChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheChanged = (Boolean) result;
            // No redraw happens after a cancel, or when the list view is gone.
            if (!isCancelled() && cacheChanged && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615205827_92d389af66 page) {
        // Only the task reference is cleared here; the pending item and the scroll offset have
        // their own helpers below.
        page.trackInfoTask = null;
    }

    static void resetTrackInfoScroll(Shoutcastradio_1615205827_92d389af66 page) {
        // Resets the saved scroll so the info dialog opens at its top.
        page.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Shoutcastradio_1615205827_92d389af66 page) {
        // Clears the item waiting for info, which stops onSaveInstanceState from saving it.
        page.pendingTrackItem = null;
    }
}
