/*
 * Runs a radio screen: a RecyclerView of tracks, play, pause and stop buttons, and per-track
 * context actions, backed by a bound AudioService for playback and a bound AudioCacheService for
 * downloads. The track list is either built at once from resource arrays or loaded and expanded
 * through the PlaylistManager service. Its results arrive as local broadcasts and are handed to
 * the audio service by syncWithServicePlaylist. Playback state comes back through
 * AudioServiceReceiver and a self-rescheduling progress runnable. Binding and receiver
 * registration happen in onStart and are undone in onStop, and the track info dialogs keep their
 * state in fields saved across recreation.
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
 * Acts as its own click listener for the transport buttons and as the row-click and
 * row-context-menu listener that refreshTrackList passes to PlaylistAdapter. The list, the two
 * bound services and the playback widgets are all coordinated from here on the main thread.
 */
public class Shoutcastradio_1615203458_bb1d580660 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Request code for the system write-settings screen started in requestWriteSettingsPermission.
     * onActivityResult matches it to resume the storage-permission step, so it must stay distinct
     * from the three codes below.
     */
    private static final int REQUEST_MANAGE_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * The codes 1, 2 and 3 also select the sound type. 1 sets a ringtone, 2 a notification sound
     * and 3 an alarm sound, both in onRequestPermissionsResult and in the already-granted branch
     * of requestRingtonePermission, so those two switches must change together.
     */
    private static final int REQUEST_READ_EXTERNAL_RINGTONE_PERMISSION = 1;
    private static final int REQUEST_WRITE_EXTERNAL_RINGTONE_PERMISSION = 2;
    private static final int REQUEST_WRITE_EXTERNAL_SOUND_PERMISSION = 3;

    /**
     * One file name is shared by load, save and expand requests to the PlaylistManager, and by the
     * reload PendingIntent built for download-and-play. Changing it orphans any list saved under
     * the old name.
     */
    private static final String FILENAME = "Shoutcastradio_1615203458_bb1d580660_playlist.json";
    /**
     * Merged into the cache service's own cache file each time the cache service connects.
     */
    private static final String CACHE_FILE = "Shoutcastradio_1615203458_bb1d580660_cache.dat";

    private static boolean firstRun = true;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means unset, and onCreate fills it once from StationNames.getTitleResId. The share paths
     * pass it back to StationNames.getStationName to build fallback text when nothing better is
     * known.
     */
    int appColor = -1;
    /**
     * The permission flow spans a dialog, the settings screen and the runtime permission callback.
     * These two fields carry the request code and the track row across those steps, with -1
     * meaning no request is pending. Every exit path resets both to -1.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    /**
     * When true, the list comes from the PlaylistManager rather than being built in onCreate.
     * onStop then saves it, onRestart reloads or re-expands it, and the value is kept across
     * recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. The first place that sees
     * a bound service and a playlist clears it, starting track 0 at most once.
     */
    private boolean startPlayback;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The last text written to the title view. It is saved across recreation and compared against
     * the no_track string to decide whether a Stopped state or an empty now-playing update clears
     * the title.
     */
    private String statusText;

    /**
     * A single Toast is reused by showToast, so quick repeated shuffle or repeat changes replace
     * the message instead of queueing several.
     */
    private Toast toast = null;

    /**
     * These start at a fixed default and are overwritten by applyToolbarTheme. onCreate calls it
     * with no swatch, and onToolbarSwatchReady calls it again once a swatch color is known.
     */
    private int accentColor = 0xDFFFFFFF;
    private int toolbarColor = 0xDFFFFFFF;
    private int swatchColor;

    /**
     * serviceBound is set by the connection callback, but bindPending is set before bindService
     * returns. Together they keep onStart from binding twice while a bind is still in flight.
     * onStop clears both only when a bind had completed.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The ringtone, notification and alarm entries are added to a row's context menu only when
     * their flag is true, and onContextItemSelected checks the same flags again. With the values
     * here only sharing is enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionVisible = true;
    /**
     * Flipped on each blink tick to alternate the time view between visible and invisible while
     * playback is paused.
     */
    private boolean titleVisible = false;

    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * The fields through trackInfoScrollY hold what the track info dialog shows, so
     * onSaveInstanceState and onCreate can rebuild it after rotation. The pending item marks a
     * fetch still in progress.
     */
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    AudioItem pendingTrackInfoItem;
    /**
     * Compared with a stream's URI in isNewBadHtml. A stream whose URI equals it skips the network
     * fetch and shows empty info. It is volatile, so a value written on another thread is visible
     * to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Inflated in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * The running fetch for dialog 3. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper.
     * showTrackInfo and the dialog-3 failure paths use it to touch dialogs from task callbacks.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Dropped when the cache service disconnects.
     */
    private CacheSession pendingLoader;
    private Playlist playlist;
    /**
     * Cancelled and cleared in onStop, so a reconciliation pass never outlives the visible
     * activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists and is kept across recreation.
     */
    private boolean refreshNeeded;
    /**
     * A deferred request to animate the refresh item. startRefreshAnimation sets it when the menu
     * item does not exist yet, and onCreateOptionsMenu plays it once the item is found.
     */
    private boolean progressAnimating;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Row index from the AutoPlayTrack launch extra, with -1 meaning none. It takes priority over
     * startPlayback and is cleared after its first use.
     */
    private int autoPlayTrack = -1;
    private TextView timeCurrentView;

    /**
     * Non-null only while the menu keeps the refresh item. Animation calls check it and otherwise
     * fall back to progressAnimating.
     */
    private MenuItem refreshMenuItem;
    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * Connection for AudioService. Connecting reconciles the service's queue with this screen's
     * playlist and then runs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bindPending is left as it was here, and onStop resets it only when serviceBound is
            // true.
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceRef. The result is checked for null
            // before the queue logic below runs.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Refreshing first makes the buttons, title and time match the service before any new
            // track is started.
            updatePlaybackUi();
            // A service already paused on this list resumes the blinking time display, as the
            // Paused broadcast would.
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkScheduler != null) {
                    blinkScheduler.start();
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    // If the service has no queue, it takes this list without auto-play. If it
                    // already holds the same list, this screen adopts the service's instance, so
                    // both share one current index and player state, and the adapter is rebound to
                    // it. If it holds a different list, the service is left alone.
                    Playlist queue = audioService.getPlaylist();
                    if (queue == null || queue.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSameAs(queue)) {
                        playlist = queue;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(queue);
                        }
                    }

                    // A track requested through the AutoPlayTrack extra wins over the default
                    // start at track 0. The early return skips the startPlayback branch, and both
                    // flags are cleared so the track plays only once.
                    // As in refreshTrackList, auto-play starts only when the service is stopped, or
                    // paused on another list.
                    boolean canAutoPlay = audioService.isStopped()
                            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        startPlayback = false;
                        return;
                    } else if (startPlayback) {
                        if (canAutoPlay) {
                            // Fresh launches start from the first row. playTrack also sets it as
                            // the list's current index.
                            playTrack(0);
                        }
                        startPlayback = false;
                    }
                }
            }
        }
    };

    /**
     * Connection for AudioCacheService. Once connected, the cache service serves the download,
     * cancel, clear and delete actions directly. Without it, those actions fall back to
     * start-service intents.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Any pending loader session belongs to the connection being lost, so it is dropped
            // with it.
            pendingLoader = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The service's own cache file is named before this screen's cache file is merged into
            // it.
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache(CACHE_FILE);
        }
    };

    /**
     * Each tick sets the time view from titleVisible before flipping it, so the view alternates
     * between visible and invisible. The timer is started on the Paused state and stopped on
     * Preparing, Stopped and Playing, which also force the view back to visible, and in onDestroy.
     */
    private BlinkTimer blinkScheduler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Runs every 1000 ms while the service reports playing and stops rescheduling itself once
     * playback ends. updatePlaybackUi removes any pending copy before posting, so only one chain
     * runs at a time.
     */
    private Runnable progressUpdater;

    public Shoutcastradio_1615203458_bb1d580660() {
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int seek = audioService.getPosition();
                        // A position of -1 means the service has none. The seek bar is given -1
                        // unchanged and the time shows 0:00. Otherwise the position is formatted
                        // by TimeFormatter, as the POSITION_CHANGED broadcast is.
                        if (seek != -1) {
                            seekBar.setProgress(seek);
                            setTimeText(TimeFormatter.format(seek));
                        } else {
                            seekBar.setProgress(seek);
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    } else {
                        int seek = audioService.getPosition();
                        if (seek != -1) {
                            setTimeText(TimeFormatter.format(seek));
                        } else {
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying()) {
                            timeCurrentView.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is expected to set the content view through the setContentView()
        // override. Every findViewById below runs after super.onCreate for that reason.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203458_bb1d580660_activity_title);

        // The controls stub is swapped for the radio_controls layout. With NO_ID the inflated view
        // keeps the id from its own layout rather than taking one from the stub. An inflation that
        // yields nothing hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        // Each button may be absent from the inflated layout, so each is wired only when found.
        // updatePlayPauseButtons looks them up again later if they are still null.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Rows never change the RecyclerView's own size, which lets it skip relayout when the
        // adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appColor == -1) {
            appColor = StationNames.getTitleResId(this);
        }

        // This local is also true while a fetch was in progress before recreation. It only chooses
        // the playlist max age below, while the field keeps the saved flag.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // Each key read here must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showingTrackInfo = true;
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
                // Restoring the title text also re-stores it in statusText through setTitleText.
                setTitleText(statusText);
            }

            // The refresh-menu state is restored so onCreateOptionsMenu rebuilds the same refresh
            // item and resumes its animation.
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent myIntent = getIntent();
        if (myIntent != null) {
            // A launch without the extra gets -1, meaning no track is requested.
            autoPlayTrack = myIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = myIntent.getBooleanExtra("fromNotification", false);
        }
        // A launcher start gives true. A recreation (saved bundle present) or a notification tap
        // gives false, so those never restart playback from track 0.
        startPlayback = savedInstanceState == null && !fromNotification;

        if (!Shoutcastradio_1615203458_bb1d580660_PlaylistManager.isLoading(this)) {
            // No saved playlist
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203458_bb1d580660_track_types, R.array.Shoutcastradio_1615203458_bb1d580660_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // The value goes to the manager as MAX_AGE_MILLISECS. 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day. 0 is sent when the track info dialog was showing or
                // being fetched before recreation.
                loadPlaylist(this.showingTrackInfo || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // A non-expandable list is built at once from the four resource arrays, with the
                // same playlist id as expandPlaylist, repeat OFF, and shuffle from
                // getPlaylistOrder. refreshTrackList then installs the adapter and may auto-play.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.playlistId = "Shoutcastradio_1615203458_bb1d580660/radio_playlist_46";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615203458_bb1d580660_track_files, R.array.Shoutcastradio_1615203458_bb1d580660_track_titles, R.array.Shoutcastradio_1615203458_bb1d580660_track_descriptions, R.array.Shoutcastradio_1615203458_bb1d580660_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistOrder();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;

                String tag = getClass().getName();
                resourceBuilder.ownerClass = tag;

                playlist = resourceBuilder.build();
                refreshTrackList();
            }
        } else {
            // A load is already running, and its result will arrive through
            // PlaylistManagerReceiver. On a fresh start the flags are worked out again; after
            // recreation the bundle has already restored them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203458_bb1d580660_track_types, R.array.Shoutcastradio_1615203458_bb1d580660_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Shoutcastradio_1615203458_bb1d580660_PlaylistManager.isExpanding(this)) {
                // If the menu is not built yet, this only records the request, and
                // onCreateOptionsMenu starts the animation later.
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout ad_view = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, ad_view);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The starting rotation is recorded when a display is available. It stays -1
            // otherwise.
            displayRotation = display.getRotation();
        }

        // -1 means no swatch color yet, so the accent comes from the toolbar theme if one is set.
        applyToolbarTheme(-1);
    }

    /**
     * Builds the share text for one item. The title is followed by a parenthesised list of the
     * album, artist and track number that are present. A remote item also gets its URI. An item
     * without a title falls back to its URI or to empty. Example: title "Song", album "A", no
     * artist, track "3" gives "Song (A, 3)". Every path ends in the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingNew = "";
        if (item != null) {
            String desc;
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String trackNumber = item.trackNumber;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasTrackNumber = trackNumber != null && trackNumber.length() > 0;
                desc = title;
                if (hasAlbum || hasArtist || hasTrackNumber) {
                    desc = desc + " (";
                    if (hasAlbum) {
                        desc = desc + album;
                        if (hasArtist) {
                            desc = desc + ", " + artist;
                        }
                        if (hasTrackNumber) {
                            desc = desc + ", " + trackNumber;
                        }
                    } else if (hasArtist) {
                        desc = desc + artist;
                        if (hasTrackNumber) {
                            desc = desc + ", " + trackNumber;
                        }
                    } else if (hasTrackNumber) {
                        desc = desc + trackNumber;
                    }
                    desc = desc + ")";
                }
                if (item.isRemote()) {
                    if (desc.length() > 0) {
                        desc = desc + " ";
                    }
                    desc = desc + item.uri;
                }
            } else {
                desc = item.uri;
                if (desc == null || desc.length() <= 0) {
                    desc = "";
                }
            }
            nowPlayingNew = desc;
        }
        return getString(R.string.listening_to, nowPlayingNew);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203458_bb1d580660_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The reachability check goes through the static checker shared by all instances, with the
        // "material" argument.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again on each start, so a preference change made on another screen applies when
        // returning.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            // Both services are bound in the same guarded step. The audio bind carries the START
            // action and the PLAYER_TYPE extra, and BIND_AUTO_CREATE creates the service if it is
            // not running.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so every start registers exactly once and no receiver leaks across stops.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // If the service is still bound from before, this brings the controls up to date straight
        // away instead of waiting for a broadcast.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved when leaving the screen unless a save is already in flight.
        // The file then matches what was shown when onRestart reloads it.
        if (playlistExpandable && !Shoutcastradio_1615203458_bb1d580660_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // bindPending is cleared together with serviceBound, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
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
        // The cached title and seek bar views are dropped. The next setTitleText or Stopped state
        // looks them up again, and a null title view lets updatePlaybackUi refresh the title.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * The accent is the swatch color when given, otherwise the toolbar theme's text color when the
     * theme attribute resolves, otherwise it keeps its current value. The toolbar color takes the
     * theme's accent with the accent as fallback. Example: swatch -1 and no theme leave both at
     * the field default. Only the accent is applied to the views below.
     */
    private void applyToolbarTheme(int swatchAppColor) {
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (swatchAppColor != -1) {
            accentColor = swatchAppColor;
        } else if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
        }
        toolbarColor = accentColor;
        if (toolbarTheme != 0) {
            toolbarColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), accentColor);
        }

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            // SRC_IN keeps each icon's shape and replaces its color with the accent.
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
        iv = (ImageView) findViewById(R.id.stop);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int appColor, int backgroundColor) {
        // The parameter shadows the appColor field, so only swatchColor and the controls
        // background change here. backgroundColor then becomes the accent for the icons and text.
        if (appColor != -1) {
            this.swatchColor = appColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarTheme(backgroundColor);
    }

    private static String getAnalyticsEventName() {
        // Gives "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands this screen's list to the service, replacing whatever it held. It then sends
        // the play action with the list's current index, or 0 when there is no list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                int index = 0;
                if (playlist != null) {
                    index = playlist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
            return;
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            return;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            return;
        } else if (id == R.id.prev) {
            if (isPlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.next) {
            if (isPlaylistActive()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return;
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
            // becomes SEQUENTIAL. The choice is persisted and confirmed with a toast.
            Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A missing playlist or
            // repeat mode counts as OFF.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    // Handle the response to a permission request.
    // If it was successful we start the SetRingtoneService
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested at a time, so the first grant result decides. Each code
        // maps to the same sound type as in requestRingtonePermission, and the row comes from
        // pendingTrackIndex.
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_RINGTONE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_WRITE_EXTERNAL_RINGTONE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_WRITE_EXTERNAL_SOUND_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared after every result, including unrelated codes passed to super, so a stale row is
        // never reused by a later request.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    // Handle the return from the system write settings screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code is not used. canWriteSettings is checked again
        // instead, and only a granted permission continues to the storage step.
        if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                // The request and row saved by requestWriteSettingsPermission carry the flow
                // across leaving and returning to the activity.
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Perform the appropriate action depending on the selection.
    // Some of the actions require permission checks before starting, as it requires permissions
    // for writing files to external storage.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the row position, as set by onCreateItemContextMenu. An id of -1 is
        // not a row action and goes to super.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        Intent intent = null;
        // The group id picks the action. onCreateItemContextMenu here adds groups 6, 1, 2, 3 and
        // 4, and the other groups are handled the same way by row position.
        switch (item.getGroupId()) {
            case 6: {   // Track Info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog for
                        // that id reads it to start the fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 1: {  // Ringtone
                if (ringtoneAllowed) {
                    // System-sound actions first need the write-settings permission and then the
                    // storage permission. Each path stores the code and row so the flow can resume
                    // after the settings screen.
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_READ_EXTERNAL_RINGTONE_PERMISSION, index);
                    } else {
                        requestWriteSettingsPermission(REQUEST_READ_EXTERNAL_RINGTONE_PERMISSION, index);
                    }
                }
                break;
            }
            case 2: { // notification
                if (notificationSoundAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_WRITE_EXTERNAL_RINGTONE_PERMISSION, index);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_EXTERNAL_RINGTONE_PERMISSION, index);
                    }
                }
                break;
            }
            case 3: { // alarm sound
                if (alarmSoundAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_WRITE_EXTERNAL_SOUND_PERMISSION, index);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_EXTERNAL_SOUND_PERMISSION, index);
                    }
                }
                break;
            }
            case 4: {   // share
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlayingNew = buildNowPlayingText(audioItem);
                            // If the built text is empty, the share falls back to the station
                            // name.
                            if (nowPlayingNew.length() == 0) {
                                nowPlayingNew = getString(R.string.listening_to, StationNames.getStationName(this, appColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingNew);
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
            }
            case 11: {    // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Download-and-play skips streams and items that cannot be downloaded.
                    // Example: a live stream row does nothing here.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next.
                        // PendingIntents with the same code and equal intents would otherwise be
                        // merged into one.
                        int requestIndex = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203458_bb1d580660_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }

                        // A second PendingIntent that reloads the saved playlist file is passed
                        // inside the play intent.
                        Intent playlistServiceIntent = Shoutcastradio_1615203458_bb1d580660_PlaylistManager.createLoadIntent(this, FILENAME);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistServiceIntent, 0));

                        PendingIntent pendingAuto = PendingIntent.getService(this, requestIndex, playIntent, 0);
                        if (pendingAuto != null) {
                            // A bound cache service is called directly. Otherwise the same request
                            // goes as a DOWNLOAD intent with AUTOPLAY true, so playback starts
                            // once the download finishes.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingAuto);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingAuto);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {    // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // With no bound cache service, the download starts through an intent with
                        // AUTOPLAY false. The bound service's downloadIfMissing is used otherwise.
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case 13: {    // cancel download
                // Cancelling needs the bound cache service. Without it the action does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: {    // play
                playTrack(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16: {    // pause
                // Pause applies only when the service holds this list and the row is its current
                // track. Any other row is ignored.
                if (audioService == null || playlist == null || !(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
                    break;
                }
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            }
            case 17: {   // stop
                boolean startStopService = false;
                if (audioService != null && playlist != null) {
                    // Stop follows the same rule as pause: only the service's current row of this
                    // list is stopped.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        startStopService = true;
                    }
                    if (startStopService) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 18: {   // clear cache
                boolean changed = false;
                // If the row is playing from the service, playback stops before its downloaded
                // size is reset to 0. Other rows only have their size reset, and that needs the
                // bound cache service. The rows are redrawn to show the change.
                if (audioService != null && playlist != null) {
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
            }
            case 19: {    // delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // As with downloads, a bound cache service deletes directly. Otherwise a
                        // DELETE intent is sent.
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the event as consumed, including cases that end up doing
        // nothing.
        return true;
    }

    // Process the onClick() for the track list
    @Override
    public void onItemClick(int position) {
        // Negative positions such as -1 are ignored, so playTrack never gets them.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // Build the context menu for a track.
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry's item id is the row position, which is how onContextItemSelected finds the
        // track. No menu is built for an invalid row. The ringtone entry also needs telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    // Override onCreateDialog() to hold the dialogs that are invoked when the user selects
    // "Track Info" from the context menu.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Dialog 3 is the indeterminate fetch progress. Cancelling it stops the task and
            // removes the dialog, so the next showDialog(3) builds a new one and fetches again.
            // When no task exists, the cancel listener does nothing.
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            case 2: {
                // Dialog 2 shows the fetched info. Its OK button and cancel both clear
                // showingTrackInfo, so the dialog is not restored after recreation.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203458_bb1d580660_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", FILENAME);
        // The manager receives the age limit with the same file name that savePlaylist writes.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203458_bb1d580660_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", FILENAME);
        // The list is handed over through the manager's static setter before the service is
        // started, so it is in place when the save request runs.
        Shoutcastradio_1615203458_bb1d580660_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime write-settings grant, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private void requestWriteSettingsPermission(int openingRequestCode, int trackIndex) {
        pendingPermissionRequest = openingRequestCode;
        pendingTrackIndex = trackIndex;

        // Request permission from the user
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The settings screen is opened for this app's own package, and its return
                        // comes to onActivityResult with code 50.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS_PERMISSION);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    // Pop up a permission rationale dialog.
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // One listener serves both buttons and tells them apart by the which argument. A separate
        // cancel listener covers back-press and outside taps, so every exit clears the pending
        // request.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // last stored value is kept in the field, and the bundle holds no entry for it.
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

        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    // Fill in the track info dialog, or start fetching the track info for the progress dialog
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The framework calls this each time showDialog runs, so dialogs 2 and 3 are prepared
        // afresh even when reused.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Nothing is filled unless a result is marked as showing and the view exists.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView tv;
                View line;
                View labelView;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String titleText = trackInfoTitle;

                    // A missing or empty title shows the track_has_no_title string instead.
                    if (titleText == null || titleText.length() == 0) {
                        titleText = getString(R.string.track_has_no_title);
                    }
                    tv.setText(titleText);
                }

                int visibility;
                labelView = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider and text only when non-empty.
                // Otherwise all three are set to GONE, so an empty row takes no space.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setVisibility(visibility);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setVisibility(visibility);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setVisibility(visibility);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setVisibility(visibility);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(visibility);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out and
                            // can reach the saved offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    visibility = View.GONE;
                    if (labelView != null) {
                        labelView.setVisibility(visibility);
                    }
                    if (line != null) {
                        line.setVisibility(visibility);
                    }
                    if (tv != null) {
                        tv.setVisibility(visibility);
                    }
                }
                break;
            }

            case 3: {
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Streams are fetched with StreamInfoTask2 unless isNewBadHtml rejects the
                    // URI. In that case empty info is shown at once.
                    if (item.type.isStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            TrackInfoCallback callback = new TrackInfoCallback() {
                                @Override
                                public void onTrackInfo(StreamInfo streamInfo) {
                                    showTrackInfo(item, streamInfo);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        // Assets are opened relative to the playlist folder. Example: folder
                        // "tracks" and URI "a.mp3" open "tracks/a.mp3". An IOException clears the
                        // task and item and posts empty info, so a result dialog still appears.
                        if (item.isAsset()) {
                            AssetFileDescriptor fd;
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = item.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                fd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StreamInfo info = StreamInfo.empty();
                                            showTrackInfo(item, info);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other non-stream items are fetched with StreamInfoTask from their
                            // URI.
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
            }
        }
    }

    private boolean isNewBadHtml(String url) {
        // A null URI counts as not new.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * May be called from a task callback. The task and pending item are cleared at once, and the
     * dialog work is posted to the handler. The progress dialog is replaced by dialog 2, with the
     * fields set before showDialog so onPrepareDialog can read them.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcastText;
                    // StreamInfo.empty() is compared by identity. That value gives only the item
                    // title and an empty metadata block.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String lineDelim = System.getProperty("line.separator");
                        // A non-empty song title goes under the item title after two line
                        // separators, for example "Station", a blank line, then "Song".
                        if (streamInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineDelim +
                                    lineDelim +
                                    streamInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The metadata block is five lines: online or offline depending on whether
                        // status is non-zero, current and unique listeners, peak listeners,
                        // maximum listeners and bitrate.
                        shoutcastText = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineDelim +
                                getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + lineDelim +
                                getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + lineDelim +
                                getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + lineDelim +
                                getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    // These three are emptied for every result, so onPrepareDialog hides their
                    // rows. The description comes from the item itself.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When visible, the share item always shows as a toolbar action with the share icon.
        // Otherwise it is removed.
        if (shareActionVisible) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareAction != null) {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only when refreshNeeded is true. A deferred animation is started
        // now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad load refills the same content ad slot that onCreate fills.
        LinearLayout ad_view = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, ad_view);
    }

    @Override
    public void onDestroy() {
        // Any running fetch is cancelled so its callback will not post dialogs to a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
        // The blink timer stops after super.onDestroy.
        if (blinkScheduler != null) blinkScheduler.stop();
    }

    // Handle the options menu selections.
    // Go To Current Track uses a toast.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means handled here. Items left false go on to super. The shuffle items are applied
        // here and still passed on.
        boolean changedState = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // No current track available
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    changedState = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    changedState = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    changedState = false;
                }
                break;
            }

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistOrder(shuffleMode, null);
                changedState = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistOrder(shuffleMode, null);
                changedState = false;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }

            case R.id.share: {
                String nowPlayingNew = "";
                // When the service is active, its now-playing text is used unless it is the
                // no_track placeholder, followed by the URI for a remote item. Otherwise the local
                // current item is used. The station name is the last fallback.
                if (audioService != null && audioService.isActive()) {
                    String newTitle = audioService.getNowPlayingText();
                    if (newTitle != null && newTitle.length() > 0) {
                        if (!newTitle.equals(getString(R.string.no_track))) {
                            nowPlayingNew = getString(R.string.listening_to, newTitle);
                        }
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (nowPlayingNew.length() > 0) {
                            nowPlayingNew = nowPlayingNew + " ";
                        }
                        nowPlayingNew = nowPlayingNew + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingNew = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlayingNew.length() == 0) {
                    nowPlayingNew = getString(R.string.listening_to, StationNames.getStationName(this, appColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingNew);
                startActivity(intent);
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, because refreshTrackList scrolls
                // back to the saved row once the new list arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            default: {
                changedState = false;
                break;
            }
        }
        if (!changedState) {
            changedState = super.onOptionsItemSelected(item);
        }
        return changedState;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row is saved on every pause, so a rotation or return scrolls to the same
        // place.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed when the activity restarts. An expanded status
        // expands again, a saved status reloads with a one-day age limit, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203458_bb1d580660_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance. onPause clears it again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // Handle playback updates: the current track text, the playback position
    // and the play/pause buttons.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless the service's queue is this screen's list. Playback of
            // another list never changes these controls.
            if (!isPlaylistActive()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is missing or is not a PlaybackState name.
                // The service must always send one.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {

                    // Preparing shows the new title, shows pause, stops blinking and resets the
                    // seek bar and time to zero.
                    case Preparing: {
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkScheduler != null && timeCurrentView != null) {
                            blinkScheduler.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }

                    case Stopped: {
                        // The seek bar is looked up again, since onStop drops the cached
                        // reference.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkScheduler != null && timeCurrentView != null) {
                            blinkScheduler.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared on stop unless it already shows no_track.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTitleText("");
                            }
                        }
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi restarts the progress chain and refreshes the title
                        // when needed.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkScheduler != null && timeCurrentView != null) {
                            blinkScheduler.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkScheduler != null) {
                            blinkScheduler.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the per-row playing and paused
                // indicators follow the service.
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
                String nowPlayingNew = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

                // An empty text becomes no_track. A real text arriving while the service is
                // stopped clears the title instead, unless it already shows no_track. Example:
                // stopped, title "Song" gives "".
                if (nowPlayingNew == null || nowPlayingNew.length() == 0) {
                    nowPlayingNew = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                nowPlayingNew = "";
                            }
                        }
                    }
                }
                setTitleText(nowPlayingNew);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title. A missing message leaves the title
                // unchanged.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTitleText(message);
                }

            }
        }
    }

    // Handle status changes from the playlist manager.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service takes the new list is decided before the field is replaced.
                // It does when the service has no queue or its queue matches the old list.
                boolean startPlaying = false;
                if (audioService == null) {
                    startPlaying = false;
                } else {
                    Playlist queuedPlaylist = audioService.getPlaylist();
                    if (queuedPlaylist == null || queuedPlaylist.isSameAs(playlist)) {
                        startPlaying = true;
                    }
                }
                // A loaded list always starts with repeat OFF. The shuffle mode is read while the
                // old list is still in the field, so with no saved preference it carries over the
                // old list's mode.
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffle = getPlaylistOrder();

                Playlist newPlaylist = Shoutcastradio_1615203458_bb1d580660_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;
                    syncWithServicePlaylist(playlist);

                    refreshTrackList();
                    // The list is saved after every load, so the file stays in step with the list
                    // shown.
                    savePlaylist();
                    if (startPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkScheduler != null) {
                            blinkScheduler.start();
                        }
                    }

                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved list can be loaded, the list is rebuilt from resources.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion applies the list like a load but skips the save, because the expand
                // request asks the manager to save after expanding. The refresh animation always
                // stops.
                boolean startPlaying = false;
                if (audioService == null) {
                    startPlaying = false;
                } else {
                    Playlist queuedPlaylist = audioService.getPlaylist();
                    if (queuedPlaylist == null || queuedPlaylist.isSameAs(playlist)) {
                        startPlaying = true;
                    }
                }
                Playlist.RepeatMode currentRepeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode currentShuffle = getPlaylistOrder();

                Playlist newPlaylist = Shoutcastradio_1615203458_bb1d580660_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;
                    syncWithServicePlaylist(playlist);

                    refreshTrackList();
                    if (startPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf expects the STATUS extra to be a PlaylistStatus name. Only
                    // ERROR_EXPANDING needs handling, by stopping the animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }

            }
        }
    }

    // Receives broadcasts from the SetRingtoneService.
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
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

    // Hand the loaded playlist to the audio service, keeping the current track when it is the same playlist.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // The callers set the playlist field to the new list before calling, so a queue that is
        // the same instance already holds it.
        if (audioService != null && newPlaylist != null) {
            Playlist queued = audioService.getPlaylist();
            if (queued != null) {
                Playlist.ensureInitialized();
                // A different instance of the same list keeps the service's current track. Its
                // index is checked against the service's current item and, if they differ, the
                // item is looked up in the new list by item and then by URI. Example: the service
                // plays URI "x" and the new list has "x" at row 4, so row 4 becomes current.
                if (!queued.isSameInstance((Object) playlist)) {
                    // A different list in the service stays untouched, and this method returns
                    // before replacing the service's queue.
                    if (!queued.isSameAs(newPlaylist)) {
                        return;
                    }
                    int newIndex = queued.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(queued.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem oldItem = audioService.getCurrentItem();
                        if (oldItem != null) {
                            newIndex = newPlaylist.indexOf(oldItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(oldItem.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The new list takes the service's playback state, so its rows draw as playing or
                // paused right away.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203458_bb1d580660.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Shoutcastradio_1615203458_bb1d580660_PlaylistManager.class);

        // An empty list with the same id, order and owner as the resource-built list is stored for
        // the manager. The manager fills it from the four array ids, then saves it to FILENAME and
        // broadcasts PLAYLIST_EXPANDED.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        String playlistId = "Shoutcastradio_1615203458_bb1d580660/radio_playlist_46";
        builder.playlistId = playlistId;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        String tag = getClass().getName();
        builder.ownerClass = tag;

        // Save the new playlist in a static location
        Shoutcastradio_1615203458_bb1d580660_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203458_bb1d580660_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203458_bb1d580660_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203458_bb1d580660_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203458_bb1d580660_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    private SharedPreferences getPrefs() {
        // A named preferences file holds the shuffle and repeat choices, separate from the
        // activity-private preferences that store the scroll row.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistOrder() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        // valueOf throws on a stored name that is not a ShuffleMode constant. setPlaylistOrder
        // writes mode.name(), which matches.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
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

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE means none.
        boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isPlaylistActive() {
        // Used throughout as the test for whether the service is playing this list, by the
        // receivers, the buttons and the pause, stop and clear actions.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    // Scroll the list back to the saved position.
    private void restoreListPosition() {
        // The scroll row is read from the activity-private preferences, with 0 by default.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    // Save the list scroll position, the player state and the current track
    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored, or 0 when no row is fully visible.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefEdit = prefs.edit();
                if (prefEdit != null) {
                    prefEdit.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        prefEdit.putString("playerState", playlist.playerState.name());
                        prefEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes at once, so the row is stored before the activity can be
                    // stopped.
                    prefEdit.commit();
                }
            }
        }
    }

    // Check the storage permission before setting a track as a system sound.
    private void requestRingtonePermission(int openingRequestCode, int trackIndex) {
        // The code and row are stored first, because the request may pass through a rationale
        // dialog and the system prompt. onRequestPermissionsResult reads them back and clears
        // them.
        pendingPermissionRequest = openingRequestCode;
        pendingTrackIndex = trackIndex;

        // Request permission from the user
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203458_bb1d580660.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // Without a rationale, the system prompt is requested directly with the original
                // code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, openingRequestCode);
            }
        } else {
            // When storage access is already granted, the code maps straight to a sound type and
            // the pending fields are cleared. Example: code 2 sets a notification sound. An
            // unknown code sets nothing.
            int ringtoneType = 0;
            switch (openingRequestCode) {
                case REQUEST_READ_EXTERNAL_RINGTONE_PERMISSION: {
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setTrackAsSound(trackIndex, ringtoneType);
                    break;
                }
                case REQUEST_WRITE_EXTERNAL_RINGTONE_PERMISSION: {
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setTrackAsSound(trackIndex, ringtoneType);
                    break;
                }
                case REQUEST_WRITE_EXTERNAL_SOUND_PERMISSION: {
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setTrackAsSound(trackIndex, ringtoneType);
                    break;
                }
            }
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    // Update the play and pause icons depending on the isPlaying state.
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playButtonVisible = !isPlaying;
        // Pause shows only while the service is playing this list. Playback of another list keeps
        // play visible. Example: playing but not active shows play and hides pause. Exactly one of
        // the two is visible when both exist.
        if (isPlaying && !isPlaylistActive()) {
            playButtonVisible = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            int visibility = playButtonVisible ? View.VISIBLE : View.GONE;
            playButton.setVisibility(visibility);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (!playButtonVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The list's current index moves even when the service is missing, so a later play
            // button press starts from this row.
            playlist.setCurrentIndex(index);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            // The adapter must be a PlaylistAdapter. Nothing is sent when it has no item at this
            // index.
            item = playlistAdapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi set the title from the
            // service.
            trackTitleView = null;
            // If the service is not bound, it is bound with the same play intent, and its
            // connection callback then updates the controls.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Starts the SetRingtoneService for the track at the given index.
    private void setTrackAsSound(int index, int ringtoneType) {
        // Checked in order: external storage mounted, playlist present, valid row, not a stream,
        // and telephony for ringtones. Each failure shows its own toast, and only a passing item
        // goes to the SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    // Show the playback position on the bottom toolbar
    private void setTimeText(String text) {
        // The time view is looked up lazily and cached.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setPlaylistOrder(final Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            // The local list and the service's queue, which may be the same object, both change at
            // once. The persisted name makes getPlaylistOrder return this mode for later lists.
            playlist.shuffleMode = mode;
        }
        Playlist queuedPlaylist = null;
        if (audioService != null) {
            queuedPlaylist = audioService.getPlaylist();
        }
        if (queuedPlaylist != null) {
            queuedPlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // The options menu passes a null message, so those changes show no toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(final Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            // The service and the local list get the new mode, and it is persisted under
            // REPEAT_MODE.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Show the status text in the track title view.
    private void setTitleText(String text) {
        // statusText is kept even when the view is missing, so the text survives in the bundle.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void showToast(String text) {
        // Empty text shows nothing. The lazily created Toast is reused with new text.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    // Sync all the UI elements to the AudioService settings.
    private void updatePlaybackUi() {
        // Nothing changes unless the service holds this list.
        if (audioService != null && isPlaylistActive()) {

            if (audioService.isActive()) {
                // The title is refreshed only when the cached view was cleared, as after playTrack
                // or onStop.
                if (trackTitleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }

                int seek = audioService.getPosition();
                if (seek != -1) {
                    setTimeText(TimeFormatter.format(seek));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Removing before posting keeps only one progress chain running, however
                        // often this is called.
                        timeCurrentView.removeCallbacks(progressUpdater);
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private String getSoundTypeName(int ringtoneType) {
        int resId;
        // The default case is written first but the switch matches by value. Any type other than
        // the three throws IllegalArgumentException, so callers pass only those types.
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            }
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
        }
        String result = getString(resId);
        return result;
    }

    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once with this activity as its three listeners and the radio row
        // layout. Later calls only swap in the new list.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203458_bb1d580660));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Auto-play runs only once the service and list both exist. Otherwise the flags stay for
        // onServiceConnected. Example: autoPlayTrack 2 with the service stopped plays row 2. Both
        // flags are cleared after either branch, and the early return keeps startPlayback when
        // neither is set.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPlayback) {
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            startPlayback = false;
        }
    }

    private void startRefreshAnimation() {
        // With the menu item present the action view is expanded and the pending flag cleared.
        // Otherwise the request is kept for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressAnimating = false;
        } else {
            progressAnimating = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The pending flag is cleared even when no menu item exists, so a later menu build does
        // not start the animation.
        progressAnimating = false;
    }

    /**
     * Reconciles the cache service's records with the playlist in the background and returns
     * whether anything changed. The loop checks isCancelled between items, so cancel(true) in
     * onStop stops it partway through. A true result redraws the rows on the main thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203458_bb1d580660 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // A cache file counts as present only when isCacheEnabled is on, the record has a
                // non-empty file name, and the file exists on disk.
                boolean removeWhenCacheEmpty = CacheSettings.isCacheEnabled();
                boolean playNowUsingCacheService = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // For a list the service is not playing, an empty item is compared instead, so
                    // no row counts as current.
                    AudioItem currentItem = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean sameAsCurrentItem = item.isSameAs(currentItem);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded whose file is not present loses its
                                // downloaded flag. A DOWNLOADED state without the flag is resolved
                                // from the file: the flag is set when the file is present, and the
                                // state becomes NONE otherwise.
                                if (ci.downloaded) {
                                    boolean cacheFileExists = false;
                                    if (removeWhenCacheEmpty && activity.audioCacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getCacheFilePath(ci.fileName)).exists()) {
                                        cacheFileExists = true;
                                    }
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    changed = true;
                                    boolean cacheFileExists = false;
                                    if (removeWhenCacheEmpty && activity.audioCacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getCacheFilePath(ci.fileName)).exists()) {
                                        cacheFileExists = true;
                                    }
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                CacheItem.CacheState state = ci.state;
                                // With auto-download on, queued downloadable non-stream items are
                                // fetched if missing. A PLAYING or STREAMING record on any row
                                // other than the service's current one is reset to STOPPED.
                                if (playNowUsingCacheService && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable()) {
                                        if (!item.type.isStream()) {
                                            activity.audioCacheService.downloadIfMissing(item.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playlistActive || !sameAsCurrentItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current row takes its state from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and no change otherwise.
                            if (playlistActive && sameAsCurrentItem) {
                                CacheItem.CacheState state = null;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                if (state != null) {
                                    activity.audioCacheService.setState(uri, state);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run. No play-state records
                    // change.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem ci = activity.audioCacheService.getItem(uri);
                                if (ci.downloaded) {
                                    boolean cacheFileExists = false;
                                    if (removeWhenCacheEmpty && activity.audioCacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getCacheFilePath(ci.fileName)).exists()) {
                                        cacheFileExists = true;
                                    }
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    changed = true;
                                    boolean cacheFileExists = false;
                                    if (removeWhenCacheEmpty && activity.audioCacheService != null &&
                                            ci.fileName != null && ci.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getCacheFilePath(ci.fileName)).exists()) {
                                        cacheFileExists = true;
                                    }
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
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
            // Only a run that was not cancelled and reported changes redraws the rows.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /** The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo. */
    static void showStreamInfo(Shoutcastradio_1615203458_bb1d580660 page, AudioItem item, StreamInfo info) {
        // The result is handled as if it came from a task callback: cleared first, then shown on
        // the handler.
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as in showTrackInfo): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615203458_bb1d580660 page) {
        // Once this is cleared, cancelling the progress dialog no longer removes it or clears the
        // pending item, because the cancel listener acts only on a non-null task.
        page.trackInfoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615203458_bb1d580660 page) {
        // onPrepareDialog posts a scroll to this offset, so 0 puts the description at its first
        // line.
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615203458_bb1d580660 page) {
        // With no pending item, a later onPrepareDialog for dialog 3 removes the dialog instead of
        // fetching, and onSaveInstanceState writes no GettingTrackInfo entry.
        page.pendingTrackInfoItem = null;
    }
}
