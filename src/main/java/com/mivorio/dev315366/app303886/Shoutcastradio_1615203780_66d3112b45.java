/*
 * Runs a radio playlist screen. It builds or requests the playlist, binds the audio playback and
 * audio cache services, and mirrors playback state in its play, pause and stop controls, time
 * label and list. onCreate either builds the playlist straight from resource arrays or asks the
 * playlist manager service to load or expand it; PlaylistManagerReceiver later swaps the result in
 * and hands it to the bound AudioService. onStart binds both services and registers three local
 * broadcast receivers, and onStop undoes them, so playback updates reach the screen only between
 * those calls. An auto-play request from the launch intent waits until both the playlist and the
 * service exist, and refreshPlaylistView or the service connection consumes it once. Context menu
 * entries lead to track info dialogs, ringtone setting behind permission checks, sharing and cache
 * downloads.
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
 * Receives clicks from the control buttons, and item clicks and context menu creation from the
 * PlaylistAdapter built in refreshPlaylistView.
 */
public class Shoutcastradio_1615203780_66d3112b45 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    /**
     * MY_ID is the base of both per-screen file names below.
     */
    private static final String MY_ID = "Shoutcastradio_1615203780_66d3112b45";
    /**
     * Used as the builder name both for the resource-built playlist in onCreate and for the seed
     * playlist handed to the manager in startPlaylistExpand.
     */
    private static final String MY_NAME = "Shoutcastradio_1615203780_66d3112b45/radio_playlist_57";
    /**
     * Handed to the cache service when it connects, giving this screen its own cache data file.
     */
    private static final String CACHE_FILENAME = MY_ID + "_cache.dat";
    /**
     * File name passed to the playlist manager for load, save and expand, and inside the load
     * intent that createPlayTrackIntent attaches for the service.
     */
    private static final String MY_PLAYLIST_FILENAME = MY_ID + "_playlist.json";

    private static boolean firstStart = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
     * with the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * visible toast instead of stacking another one.
     */
    private Toast toast = null;
    /**
     * Created with the activity, so posted runnables run on the activity's own thread; track info
     * callbacks use it to touch dialogs there.
     */
    private final Handler handler = new Handler();

    /**
     * Set when the audio service connection arrives; onStop unbinds only when this is true.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, so a second onStart or a playTrack before the connection
     * arrives does not bind twice; onStop clears it with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Set by the cache connection callback; decides whether onStop unbinds the cache service.
     */
    private boolean cacheBound = false;

    /**
     * Set in onServiceConnected and cleared only in onDestroy, so it can stay non-null after
     * onStop has unbound; serviceBound tracks the binding itself.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    private View trackInfoView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, or when that item was removed;
     * showRefreshProgress then records the request in progressActive instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while the track info dialog is up; saved in the bundle, and while it is set onCreate
     * asks the manager for the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and reapplied when
     * the dialog is prepared again.
     */
    int trackInfoScrollY;
    private Playlist playlist;
    /**
     * Item whose info is being fetched for the progress dialog; saved as a parcelable so a fetch
     * interrupted by a configuration change restarts when the dialog is prepared.
     */
    AudioItem pendingItem;
    /**
     * isNewHtml compares a stream path with this value; an equal path skips the stream info fetch
     * and shows the dialog with unknown info.
     */
    volatile String lastBadHtml;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; saved in the
     * bundle and compared with the no_track string to decide whether to clear the title.
     */
    private String statusText;
    /**
     * True when the resource arrays describe a playlist that the manager must expand; enables
     * saving in onStop and the reload checks in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch not started from the notification; cleared once auto-play has
     * been considered with both playlist and service present.
     */
    private boolean autoPlayPending;
    /**
     * Controls whether the options menu keeps the refresh item; saved across configuration
     * changes.
     */
    private boolean needRefreshAction;
    private boolean retainingInstance;
    /**
     * Remembers that refresh progress was requested before the menu item existed, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean progressActive;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Track index to start once playlist and service are both ready; -1 means no request, and it
     * is reset to -1 after one attempt.
     */
    private int autoPlayTrack = -1;

    /**
     * Dropped when the cache service disconnects.
     */
    private CacheSession cacheHolder;
    /**
     * Cancelled and cleared in onStop so a running sync does not outlive the service bindings.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and list index waiting on a permission
     * answer; -1 means nothing is pending, and every outcome resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * Each flag gates both the matching context menu entry and its handling in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * -1 until onCreate fills it from StationNames.getTitleResId; used to look up the station name
     * for share text.
     */
    int accentColorIndex = -1;
    private boolean shareAllowed = true;

    private boolean showShareAction = true;
    private int themeAccent = -536870913;
    /**
     * Tint for the control icons and text, set by applyThemeColor from the toolbar theme or the
     * swatch title color.
     */
    private int accentColor = -536870913;
    /**
     * Visibility the blink runnable applies next; it flips on every tick.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Swatch color from onToolbarSwatchReady, also applied as the controls' background.
     */
    private int toolbarColor;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Track info dialog fields, filled by fillTrackInfo, rendered by onPrepareDialog for dialog 2
     * and saved in the bundle so the dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running track or stream info task; cancelled when the progress dialog is cancelled or
     * the activity is destroyed.
     */
    InfoTask infoTask;

    /**
     * Turns AudioService broadcasts into control, title and time updates, and ignores them unless
     * the service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other screens share the same service and broadcasts, so without this check their
            // playback would drive this screen's controls.
            if (!isCurrentPlaylist()) {
                return;
            }

            // STATE_CHANGED carries the playback state name; each state sets the buttons and time
            // label, and afterwards the list is redrawn.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws for a null or unknown name, so the service must always send
                // a valid PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Playing shows the pause button, refreshes title and time, and starts the
                    // time label blinking.
                    case Playing:
                        updateNowPlaying();
                        updatePlayButtons(true);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused shows the play button again and stops the blink timer through iPause.
                    case Paused:
                        updatePlayButtons(false);
                        iPause();
                        break;
                    // Preparing shows the new title at once and resets progress to 0:00 before any
                    // position broadcast arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Stopped resets seek bar and time to zero and shows the play button.
                    case Stopped:
                        // onStop clears seekBar, so a Stopped broadcast can arrive with it null;
                        // it is looked up again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        if ((blinkTimer != null) && (currentTimeView != null)) {
                            blinkTimer.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Example: a status of "Song A" is cleared to an empty title on stop,
                        // while the no_track placeholder text is left showing.
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redraws every row so the current track indicator follows the new state;
                // recyclerView is assumed set by onCreate.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is written to the seek bar when present and always formatted into
                // the time label.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. Otherwise, when the
                // service is stopped and the current status is anything but no_track, the title is
                // blanked: for example status "Song A" with incoming "Song B" yields "".
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // An error message from the service replaces the track title; a broadcast without
                // a message changes nothing.
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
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

    /**
     * Reacts to the playlist manager's results: it swaps in a loaded or expanded playlist, starts
     * expansion when nothing could be loaded, and hides refresh progress when expansion ends.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the old one; the new list goes to the service only if the service had none or
                // was already playing this screen's list.
                boolean update = ((audioService != null) && ((audioService.getPlaylist() == null) || //
                        audioService.getPlaylist().isSameAs(playlist)));
                // Repeat is reset to OFF on every load, while shuffle comes from getShuffleMode,
                // which reads the saved preference first.
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getShuffleMode();
                Playlist loaded = Shoutcastradio_1615203780_66d3112b45_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat_mode;
                    playlist.shuffleMode = shuffle_mode;
                    // updateServiceQueue first carries the service's current index and playback
                    // state into the new list; then the adapter is refreshed and the list is
                    // written back through the manager.
                    updateServiceQueue(playlist);
                    refreshPlaylistView();
                    savePlaylistToFile();
                    if (update) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // A list loaded while the service is paused on it must not leave the time
                    // label blinking.
                    if ((audioService != null) && isCurrentPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        iPause();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded from the file, so the playlist is expanded from the
                // resource arrays instead; that path shows refresh progress.
                startPlaylistExpand();
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean update = ((audioService != null) && ((audioService.getPlaylist() == null) || //
                        audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeat_mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle_mode = getShuffleMode();
                Playlist loaded = Shoutcastradio_1615203780_66d3112b45_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat_mode;
                    playlist.shuffleMode = shuffle_mode;
                    updateServiceQueue(playlist);
                    refreshPlaylistView();
                    if (update) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs whether or not a playlist arrived, so the refresh spinner always stops on
                // an EXPANDED broadcast.
                hideRefreshProgress();
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect, stopping the refresh spinner.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
                    switch (statusValue) {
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Polls the service once per second while it plays, writing the position to the seek bar and
     * time label and re-posting itself on whichever of those views exists. The chain ends by
     * itself once isPlaying turns false; updateNowPlaying starts it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, so the label shows 0:00 instead
                    // of formatting it.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    // Without a seek bar only the time label is updated, and the next tick is
                    // posted on that label.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
        }
    };

    // Toggles the visibility of the current time on each tick so it blinks.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Takes the service from the binder, shows its state, and reconciles playlists. If the service
     * has no or an empty playlist, this screen's list is handed over; if it holds an equal list,
     * the service's instance is adopted so the adapter shows its state; a different list is left
     * alone.
     */
    final private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a ServiceBinder whose reference still holds the
            // service; any other binder type throws ClassCastException here.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateNowPlaying();
            // A service paused on this playlist must stop the blink that updateNowPlaying may have
            // left running.
            if ((audioService != null) && isCurrentPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                iPause();
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    // the audio service has the same playlist we have...
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // ... and we need to update the playlist adapter again so that it shows any
                    // state info (current track indicator, etc.)
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Example: a service paused on another screen's playlist gives true, so a fresh
                // launch starts here; one paused on this same list gives false, and the paused
                // track is left alone.
                boolean canAutoPlay = audioService.isStopped() || //
                        (audioService.isPaused() && //
                                (!playlist.isSameAs(audioService.getPlaylist())));
                // An explicit track from the launch intent wins over the generic auto-play, and
                // both requests are cleared whether or not playback started, so each is tried only
                // once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }

                // The generic auto-play starts from the first track.
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; the name it is given decides which cache data file it uses
     * for this screen.
     */
    final private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The same ServiceBinder cast as the audio connection; cacheBound lets onStop decide
            // whether to unbind.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile(CACHE_FILENAME);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Losing the cache service also drops the cache holder tied to it.
            cacheBound = false;
            cacheHolder = null;
        }
    };

    // ------------------------------------------------------------------------
    // Lifecycle callbacks
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and list, restores saved state, works out auto-play, and either
        // builds the playlist from resources or asks the manager to load it, unless the manager is
        // already loading. Service binding and receivers wait for onStart.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203780_66d3112b45_activity_title);
        // The controls live in a ViewStub; when inflation yields nothing the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button may be missing from the layout, so listeners are attached only to those
        // found.
        if (playButton == null) {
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

        // playTrack and the receivers use recyclerView without a null check, so the layout must
        // contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only filled once; the value picks the station name used in share text when no track text
        // exists.
        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean gettingInfo;
        // Restores dialog and status state from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            gettingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingItem means a track info fetch was running, which counts as getting
            // info below even if the dialog flag was false.
            if (pendingItem != null) {
                gettingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Putting the saved status back in the title view avoids a blank title before the
            // service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Refresh progress requested before recreation is shown again once the menu exists.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingInfo = false;
        }

        // AutoPlayTrack defaults to -1, meaning no specific track.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a rotation passes a saved bundle, so autoPlayPending is false and nothing
        // restarts; a launch from the notification also sets it false.
        autoPlayPending = ((savedInstanceState == null) && //
                !fromNotification);

        // When the manager is idle, expandable resource arrays are loaded from the saved file
        // through the manager, otherwise the playlist is built here at once.
        if (!Shoutcastradio_1615203780_66d3112b45_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203780_66d3112b45_track_types, R.array.Shoutcastradio_1615203780_66d3112b45_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 × 60 × 60 × 24 = 86,400,000 ms, a one-day max age, is passed normally;
                // while the track info dialog is showing or being fetched, 0 is passed instead.
                boolean getNewFile = !showingTrackInfo && !gettingInfo;
                startPlaylistLoad(getNewFile ? 1000L * 60L * 60L * 24L : 0L);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays, with
                // repeat OFF and the class name as its id.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = MY_NAME;
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615203780_66d3112b45_track_files, R.array.Shoutcastradio_1615203780_66d3112b45_track_titles, R.array.Shoutcastradio_1615203780_66d3112b45_track_descriptions, R.array.Shoutcastradio_1615203780_66d3112b45_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already busy, so the playlist will arrive by broadcast after onStart
            // registers the receiver; only a fresh start recomputes the flags here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203780_66d3112b45_track_types, R.array.Shoutcastradio_1615203780_66d3112b45_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress gets its spinner, deferred through progressActive until the
            // menu exists.
            if (Shoutcastradio_1615203780_66d3112b45_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same container is filled again in onDelayedAdLoad.
        AdManager.loadContentAd(this, adLayout);

        // getDefaultDisplay can return null here, so the rotation is read only when a display
        // exists.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColor to take the text color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Loads the content ad again into the same container used in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save the position of the recycler view and the state of the player.
        saveListState();
        // Paired with onRetainCustomNonConfigurationInstance, which sets it during a configuration
        // change.
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained; the base class supplies the returned object.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys read back in onCreate; the scroll offset is captured only while the info
        // dialog is showing and its view exists.
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // trackInfoView belongs to dialog 2, so the scroll is read from its scroll view before the
        // dialog is torn down.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returning from another screen re-syncs with the manager: an EXPANDED status expands again, a
     * SAVED one loads the file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203780_66d3112b45_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(1000L * 60L * 60L * 24L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Player type is re-read from preferences each time the screen becomes visible.
        playbackMode = PodcastPreferences.getPlayerType(this);
        // Binding with BIND_AUTO_CREATE creates the service if needed; the START action and player
        // type extra go along with the bind intent.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start; onStop unbinds it only if the connection
        // callback set cacheBound.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only when its field is null, matching onStop, which
        // unregisters it and nulls the field.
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
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // On a first start audioService is still null, so this does nothing until the connection
        // callback calls it again.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        // Saves an expandable playlist, cancels the cache sync, unbinds both services, drops the
        // receivers and clears cached views, in that order, so no callbacks reach a hidden screen.
        super.onStop();

        // Saving is skipped while the manager is saving or expanding, so it is not handed a second
        // request for the same file.
        if (playlistExpandable && !Shoutcastradio_1615203780_66d3112b45_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested is cleared too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Unregistering here, and registering in onStart, limits playback broadcasts to the
        // visible screen.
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

        // Clearing trackTitleView makes the next updateNowPlaying set the title again, because it
        // only calls setTrackTitle when this view is null.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressActive, so a hidden screen leaves no pending spinner.
        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled so its callback cannot show a dialog on a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;

        audioService = null;

        // Stops the blink timer so its runnable no longer touches the time view.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Layout hook called by the base class.
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the options menu: share is pinned as an action or removed, and refresh is kept only
     * when needRefreshAction is set, in which case a deferred progress request is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // showShareAction starts true, so by default the share item is always shown as a toolbar
        // action with the share icon.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is captured here so showRefreshProgress and hideRefreshProgress can
        // expand or collapse its action view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class overload receives the inflater, the menu and false.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu actions are handled locally and return true when handled; the shuffle cases leave
     * handled false, so super also receives those items after the mode changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        boolean handled = false;

        switch (item.getItemId()) {
            // Shuffle changes apply to both this playlist and the service's, and are stored
            // without a toast.
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // Repeat items act only when a playlist exists.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // Share text comes from the active service's now-playing title and remote path when
            // available, else from the current playlist item, else from the station name. Example:
            // title "Song" on a remote stream gives the listening_to text for "Song" followed by a
            // space and the stream path.
            case R.id.share:
                String trackString = "";
                if ((audioService != null) && (audioService.isActive())) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && ((trackTitle.length() > 0) && //
                            !trackTitle.equals(getString(R.string.no_track)))) {
                        trackString = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    // Only remote items add their path, so local files are never shared as paths.
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (trackString.length() > 0) {
                            trackString += " ";
                        }
                        trackString += currentItem.path;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Without active playback, the playlist's current item is described instead.
                    trackString = describeItem(playlist.getCurrentItem());
                }

                // Empty text falls back to the station name selected by accentColorIndex.
                if (trackString.length() == 0) {
                    String stationName = StationNames.getStationName(this, accentColorIndex);
                    trackString = getString(R.string.listening_to, stationName);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
                startActivity(shareIntent);
                handled = true;
                break;
            // Stopping goes through a service intent with the service's stop action, not through a
            // direct call.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // This item only shows the no-current-track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the list position first, so the scroll can be restored after the expanded
            // playlist replaces the adapter's data.
            case R.id.refresh:
                saveListState();
                startPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            default:
                break;
        }

        // Unhandled items go to the base class, which may handle toolbar or navigation items.
        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The item id is the row position, so onContextItemSelected reads the index from getItemId;
     * group ids select the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share).
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, int position) {
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                // Track info is offered only when the position resolves to an item.
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone needs a phone radio; hasTelephony treats a missing telephony service as
            // present.
            if (ringtoneAllowed && hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * True only for a non-null path that differs from lastBadHtml; onPrepareDialog uses it to
     * choose between fetching stream info and showing unknown info.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && (!html.equals(lastBadHtml));
    }

    /**
     * Row taps start that track through playTrack; negative indexes from the adapter are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Formats an item as "title (artist, album, year)", leaving out empty parts, appends the path
     * for remote items, falls back to the path when the title is empty, and always wraps the
     * result in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String trackString = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                trackString = title;
                // Example: title "Song", no artist, album "Live", year "1999" gives "Song (Live,
                // 1999)"; with only the year it gives "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackString += " (";
                    if (hasArtist) {
                        trackString += artist;
                        if (hasAlbum) {
                            trackString += ", " + album;
                        }
                        if (hasYear) {
                            trackString += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            trackString += album;
                            if (hasYear) {
                                trackString += ", " + year;
                            }
                        } else if (hasYear) {
                            trackString += year;
                        }
                    }

                    trackString += ")";
                }
                // Remote items get their path after a space so shared text points at the stream.
                if (item.isRemote()) {
                    if (trackString.length() > 0) {
                        trackString += " ";
                    }
                    trackString += item.path;
                }
            } else {
                // An item with no title but a path is described by the path alone; with neither,
                // an empty string is wrapped.
                String path = item.path;
                if ((path != null) && (path.length() > 0)) {
                    trackString = item.path;
                }
            }
        }
        return getString(R.string.listening_to, trackString);
    }

    /**
     * Produces "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615203780_66d3112b45_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Asks the shared static checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * -1 means no swatch, so the controls keep their background; the title color is then applied
     * to the controls.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(titleColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Settles the accent color and tints the play, pause and stop icons and the title and time
     * text with it. With -1 the color is taken from the toolbar theme's text color; if that theme
     * attribute is not found, accentColor keeps its previous value.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }

        // themeAccent defaults to accentColor and is replaced by the theme's accent color when the
        // toolbar theme resolves, with accentColor passed as the second argument.
        themeAccent = accentColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeResId), accentColor);
        }

        // Views are looked up fresh each time, so a tint can be applied before the cached button
        // fields are set.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }

        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(accentColor);
        }

        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // ------------------------------------------------------------------------
    // Handlers
    // ------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Play, pause and stop go to the service through intents; previous and next go to the
        // service only when it is playing this list, otherwise they move the local index. The
        // shuffle and repeat indicators cycle their modes with a toast.
        if (view != null) {
            int id = view.getId();
            // The service is handed this playlist before PLAY, so the track index in the intent
            // refers to this list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the index defaults to 0.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // isCurrentPlaylist also ensures audioService is non-null, so the service action
                // can be built safely.
                if (isCurrentPlaylist()) {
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
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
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
            } else if (id == R.id.indicator_shuffle) {
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE based on the
                // current mode from getShuffleMode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; a missing playlist or mode
                // counts as OFF.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
    }

    /**
     * Creates the two managed dialogs: 3 is the indeterminate progress shown while track info
     * loads, and 2 is the track info dialog whose content view is kept in trackInfoView.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Cancelling the progress dialog cancels the fetch and drops the pending item, so no
            // info dialog follows.
            case 3:
                ProgressDialog progressBar = new ProgressDialog(this);
                progressBar.setMessage(getString(R.string.getting_track_info));
                progressBar.setIndeterminate(true);
                progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Nothing is reset when no task is running.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressBar;
                break;
            // Both OK and cancel clear showingTrackInfo, so the dialog is not treated as open
            // after recreation.
            case 2:
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)//
                        .setTitle(R.string.track_info_dialog_title) //
                        .setView(trackInfoView) //
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })//
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })//
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. For dialog 3, preparing the progress dialog is
     * what starts the info fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fields are filled only while the dialog is marked showing and its view exists.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView text;
                    View heading;
                    View line;

                    // An empty title shows the track_has_no_title text instead.
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        text.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional section (artist, album, year, shoutcast, description) shows
                    // its heading, divider and text only when its value is non-empty, and hides
                    // all three otherwise.
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the dialog lays out its
                            // content; an immediate scrollTo would act before the text has height.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            case 3:
                AudioItem item = pendingItem;
                // With no pending item the dialog is dismissed through the handler, after this
                // prepare call has returned.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog(3);
                            }
                        });
                    }
                    return;
                }

                // Streams are queried with StreamInfoTask2 unless the path matches lastBadHtml, in
                // which case the info dialog opens at once with unknown info.
                if (item.type.isStream()) {
                    if (isNewHtml(item.path)) {
                        pendingItem = item;

                        StreamInfoTask2 streamTask = new StreamInfoTask2(new StreamInfoHandler(item));
                        infoTask = streamTask;
                        streamTask.execute(item.path);
                    } else {
                        showTrackInfo(item, StreamInfo.unknown());
                    }
                } else {
                    pendingItem = item;

                    TrackInfoHandler trackHandler = new TrackInfoHandler(item);
                    // Bundled assets are opened as file descriptors; other items are read by
                    // TrackInfoTask from their path.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackHandler);
                        infoTask = task;
                        try {
                            String path = item.path;
                            // Example: audio folder "audio" and path "a.mp3" open "audio/a.mp3";
                            // an empty or missing folder leaves the path unchanged.
                            String folder = playlist != null ? playlist.audioFolder : null;
                            if ((folder != null) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFailedAction(item));
                            }
                            return;
                        }
                    } else {
                        TrackInfoTask task = new TrackInfoTask(trackHandler);
                        infoTask = task;
                        task.execute(item.path);
                    }
                }
                break;
        }
    }

    /**
     * The item id carries the row position set by onCreateContextMenu, and the group id picks the
     * action; groups not listed below, and id -1, go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            boolean updateAdapter = false;
            switch (item.getGroupId()) {
            // Group 6 stores the item and opens the progress dialog, whose preparation starts the
            // info fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Sound groups 1–3 first need the system write-settings permission; without it the
            // user is sent to grant it and the request is resumed from onActivityResult.
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                break;
            // Builds plain-text share content from the item; a missing playlist or item shows an
            // error toast and shares nothing.
            case 4:
                if (shareAllowed) {
                    String trackString = null;
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            trackString = describeItem(audioItem);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    // The station-name fallback applies only when the described text is empty.
                    if (trackString != null) {
                        if (trackString.length() == 0) {
                            String stationName = StationNames.getStationName(this, accentColorIndex);
                            trackString = getString(R.string.listening_to, stationName);
                        }

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, trackString);
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 11 downloads a downloadable, non-stream item and attaches a PendingIntent that
            // plays it afterwards; streams and missing items are skipped.
            case 11:
                if (playlist == null) {
                    break;
                }

                AudioItem playItem = playlist.getItem(index);
                if ((playItem == null) || (!playItem.isDownloadable()) || //
                        playItem.type.isStream()) {
                    break;
                }

                // A fresh request code keeps this PendingIntent from matching and overwriting an
                // earlier one with the same intent.
                int requestCode = RequestCodes.next();
                PendingIntent playIntent = PendingIntent.getService(this, requestCode, createPlayTrackIntent(playlist, index, playItem.title), 0);
                if (playIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                // With the cache service bound the download is requested directly; otherwise the
                // same request goes through a DOWNLOAD intent to the cache service.
                if (audioCacheService != null) {
                    audioCacheService.download(playItem.path, false, true, playIntent);
                } else {
                    Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playItem.path);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                    startService(intent);
                }
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Group 12 downloads the item only if it is missing, without auto-play.
            case 12:
                if (playlist == null) {
                    break;
                }
                AudioItem download = playlist.getItem(index);
                if ((download != null) && (download.isDownloadable()) && //
                        !download.type.isStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.downloadIfMissing(download.path);
                    } else {
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", download.path);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            // Group 13 cancels a download; it needs the bound cache service and has no intent
            // fallback.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem streamItem = playlist.getItem(index);
                    if (streamItem != null) {
                        audioCacheService.cancelDownload(streamItem.path);
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
            case 15:
                playTrack(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause, like stop below, acts only when the service holds this playlist and the
            // chosen row is its current track.
            case 16:
                if (!((audioService == null) || (playlist == null))) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (isPlaying) {
                        isPlaying = playlist.isCurrentIndex(index);
                    }
                    if (isPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (!((audioService == null) || (playlist == null))) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (isPlaying) {
                        isPlaying = playlist.isCurrentIndex(index);
                    }
                    if (isPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Group 18 stops playback when the row is the current track, then resets the item's
            // downloaded size to 0 in the cache; for other rows it only resets the size.
            case 18:
                if (!((audioService == null) || (playlist == null))) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (isPlaying) {
                        isPlaying = playlist.isCurrentIndex(index);
                    }
                    if (isPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        }
                        updateAdapter = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        updateAdapter = true;
                    }

                    if (updateAdapter) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Group 19 deletes the cached download, directly or through a DELETE intent when the
            // cache service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(index);
                    if (deleteItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(deleteItem.path);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", deleteItem.path);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        // Reached by every handled group, marking the selection as consumed.
        return true;
    }

    // ------------------------------------------------------------------------
    // Utils
    // ------------------------------------------------------------------------
    private boolean isCurrentPlaylist() {
        // True only when a service is known and it holds a playlist equal to this screen's by
        // isSameAs; most broadcast and control handling depends on this.
        return (audioService != null) && //
                (playlist != null) && //
                (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * The pause button shows only while playing this screen's playlist; otherwise play shows. The
     * two are never visible together.
     */
    private void updatePlayButtons(boolean nowPlaying) {
        boolean showPause = nowPlaying && isCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stops the blink timer, leaving the time label in its current visibility.
     */
    private void iPause() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Sets the sound once external storage write permission is granted. The sound type doubles as
     * the permission request code, so onRequestPermissionsResult can map the answer back; pending
     * values are kept for that answer.
     */
    private void setSoundWithPermission(int soundType, int index) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = index;

        // When a rationale is due, the permission request waits for OK in a dialog; cancel or the
        // negative button clears the pending values.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Shoutcastradio_1615203780_66d3112b45.this, //
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, //
                                    pendingPermissionType);
                            break;
                        default:
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
            } else {
                // No rationale needed, so the system request is made directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, //
                        soundType);
            }
        } else {
            // Permission already held: the type maps to a RingtoneManager type and pending values
            // are cleared at once.
            switch (soundType) {
            case 1:
                setSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSound(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Request codes 1–3 are the sound types from setSoundWithPermission; a grant applies the sound
     * to the stored index, and other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        // Cleared after every result, including denials and codes handled by the base class.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Asks the user to grant system write-settings access, opening the system settings screen for
     * this package; request code 50 ties the result to onActivityResult.
     */
    private void requestWriteSettings(int soundType, int index) {
        pendingPermissionType = soundType;
        pendingPermissionRequest = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    permissionIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    startActivityForResult(permissionIntent, 50);
                    break;
                default:
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                    break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return, a granted permission resumes the stored request, which then checks the
        // storage permission; a refusal drops it.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
                    // Both pending values must still be set, because dialog cancels and denials
                    // reset them to -1.
                    setSoundWithPermission(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before Android M, write-settings access is not a runtime permission, so it counts as
     * granted.
     */
    private boolean canWriteSettings() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        }
        return hasPermission;
    }

    /**
     * One listener serves both OK and Cancel, telling them apart by the which argument; back or
     * outside cancel goes to the separate cancel listener.
     */
    private void showPermissionDialog(String requestMessage, DialogInterface.OnClickListener requestListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this) //
                .setMessage(requestMessage) //
                .setPositiveButton(android.R.string.ok, requestListener) //
                .setNegativeButton(android.R.string.cancel, requestListener) //
                .setOnCancelListener(cancelListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates the adapter on first use, or gives the existing one the new playlist, restores the
     * saved scroll position, then runs the same one-shot auto-play check as the service connection
     * once both playlist and service exist.
     */
    private void refreshPlaylistView() {
        if (recyclerView != null) {
            // The adapter gets this activity as context and as both click and context menu
            // listener.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615203780_66d3112b45));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the list position saved by saveListState, so a reload does not jump back to
            // the top.
            restoreScrollPosition();
            // Without both playlist and service, auto-play stays pending for onServiceConnected.
            if ((playlist != null) && (audioService != null)) {
                if (autoPlayTrack >= 0) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

                    if (audioService.isStopped() || //
                            (audioService.isPaused() && //
                                    (!isPlaying))) {
                        playTrack(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());

                    if (audioService.isStopped() || //
                            (audioService.isPaused() && //
                                    (!isPlaying))) {
                        playTrack(0);
                    }
                } else {
                    return;
                }

                autoPlayPending = false;
            }
        }
    }

    /**
     * Preference file holding the shuffle and repeat modes; the list position lives separately in
     * the activity's own getPreferences file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Resolution order: saved preference, then this playlist's mode, then the service's, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        // A stored value that is not a ShuffleMode constant name makes valueOf throw.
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

    /**
     * Applies repeat mode to the service and this playlist, stores it, and shows the message when
     * one is given.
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
                // commit writes synchronously, so the stored mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's playback state and current index, in
     * the activity's preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, such as an empty list, so 0 is stored.
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the stored row, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Sets the mode on both this playlist and the service's playlist object, since they can be
     * separate instances, then stores it in preferences.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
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

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * The time view is looked up lazily, because onStop and layout changes can leave the field
     * null.
     */
    private void setCurrentTime(String curTimeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(curTimeString);
        }
    }

    /**
     * Makes the index current, then starts PLAY on the service for that index if the adapter has
     * an item there. Nothing is played before a service reference exists.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter, not the playlist, decides whether the index holds a playable item.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing the cached title view makes updateNowPlaying refresh the title for the new
            // track.
            trackTitleView = null;
            // After onStop the service reference can remain while the binding is gone, so the play
            // intent is also used to bind again; updateNowPlaying then runs from the connection
            // callback.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text survives in the saved
     * bundle.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * A missing telephony service counts as having telephony; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * True only for MEDIA_MOUNTED; read-only media counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Requires a bound cache service and a non-empty file name before checking that the cache path
     * exists.
     */
    private boolean isCachedFilePresent(String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Carries the service's state into a newly loaded playlist before handing it to the service.
     * If the service holds a different list, it returns early and the service keeps its own list;
     * if the service holds none, the new list is simply handed over.
     */
    private void updateServiceQueue(Playlist playlist) {
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // isSameInstance compares with this.playlist, which the receivers have already set
                // to the new list, so alignment is skipped only when the service holds that same
                // object.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // Equal content but a different object: the service's current track has to be
                    // found in the new list.
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // Example: the service's list has index 4 current and its item matches the
                    // service's current item, so 4 is used. If not, the current item is searched
                    // in the new list by item, then by path, giving say 2, or -1 when absent.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.path);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the adapter shows the right indicator for the
                // current row.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Starts the ringtone service for the item at the index after checks: external storage
     * mounted, playlist present, valid item, not a live stream, and telephony for ringtones. Each
     * failed check shows its own toast.
     */
    private void setSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams have no file to set, so they are refused with the sound type in
                    // the message.
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int resId = 0;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            resId = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            resId = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            resId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Builds the PLAY intent used after a download: track index, player type, playlist id, manager
     * key prefix, optional title, and a PendingIntent for the manager's load intent on this
     * screen's playlist file.
     */
    private Intent createPlayTrackIntent(Playlist playlist, int index, String audioTitle) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.playlistId);
        }
        // The key prefix comes from the playlist manager for this screen.
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203780_66d3112b45_PlaylistManager.getKeyPrefix());
        if ((audioTitle != null) && !audioTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", audioTitle);
        }

        // A fresh request code keeps this load PendingIntent distinct from earlier ones.
        Intent loadIntent = Shoutcastradio_1615203780_66d3112b45_PlaylistManager.createLoadIntent(this, MY_PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Syncs title, time and buttons with the service, only while it plays this screen's list. An
     * active service also restarts the one-second ticker when playing; removing pending callbacks
     * first keeps at most one chain posted on the time view.
     */
    private void updateNowPlaying() {
        if ((audioService != null) && //
                isCurrentPlaylist()) {
            if (audioService.isActive()) {
                // The title is taken from the service only when the view has not been cached,
                // which is why onStop and playTrack clear trackTitleView.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String curTimeString = "0:00";
                if (position != -1) {
                    curTimeString = TimeFormatter.format(position);
                }
                setCurrentTime(curTimeString);
                // Without a time view the ticker is not started.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Writes the playlist to this screen's file through the manager service.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203780_66d3112b45_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", MY_PLAYLIST_FILENAME);
        // The playlist is placed in the manager's static slot before the SAVE intent starts, so
        // the manager finds it.
        Shoutcastradio_1615203780_66d3112b45_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Fills the dialog fields for a track: title (plus server name), a shoutcast block with online
     * status, current, unique, peak and max listeners and bitrate, and the item description.
     * Artist, album and year are blanked.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcast;
        // The shared unknown StreamInfo is compared by reference and treated like null, with no
        // shoutcast block.
        if ((info != null) && (info != StreamInfo.unknown())) {
            String newLine = System.getProperty("line.separator");
            // Example: title "Jazz" with server name "Night FM" gives "Jazz", two line separators,
            // then "Night FM"; an empty server name gives just "Jazz".
            trackInfoTitle = info.getServerName().length() > 0 ? item.title + newLine + newLine + info.getServerName() : item.title;
            // A nonzero online value picks the online text; the lines are joined with the system
            // line separator.
            shoutcast = //
                    getString(info.online != 0 ? R.string.metadata_status_online : //
                            R.string.metadata_status_offline) + newLine + //
                            getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine + //
                            getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine + //
                            getString(R.string.metadata_max_listeners, info.maxListeners) + newLine + //
                            getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ends the fetch and shows the info dialog. Clearing happens at once, while the dialog work is
     * posted to the handler, so callbacks from a background task can call this.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            // The progress dialog is removed, not just dismissed, so the next request creates it
            // and prepares it again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.path);
                }
            });
        }
    }

    // For the pieces: showTrackInfo, and the steps of it that they take one at a time.
    static void showStreamInfo(final Shoutcastradio_1615203780_66d3112b45 page, final AudioItem item, final StreamInfo info) {
        // Static entry to showTrackInfo for code holding a reference to the screen.
        page.showTrackInfo(item, info);
    }

    static void clearInfoTask(final Shoutcastradio_1615203780_66d3112b45 page) {
        // Static helper that drops the screen's info task reference.
        page.infoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615203780_66d3112b45 page) {
        // Static helper that drops the pending item, so a later progress dialog finds nothing to
        // fetch.
        page.pendingItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615203780_66d3112b45 page) {
        // Static helper that resets the saved dialog scroll to the top.
        page.trackInfoScrollY = 0;
    }

    /**
     * Posted when info cannot be read; it still shows the dialog with unknown info, so the user
     * gets the title and description.
     */
    final class TrackInfoFailedAction implements Runnable {
        private final AudioItem currentItem;
        TrackInfoFailedAction(AudioItem currentItem) {
            this.currentItem = currentItem;
        }
        @Override
        public void run() {
            showTrackInfo(currentItem, StreamInfo.unknown());
        }
    }

    /**
     * Callback for file and asset info tasks, bound to the item that started the fetch.
     */
    final class TrackInfoHandler extends TrackInfoTask.TrackInfoCallback {
        private final AudioItem currentItem;
        TrackInfoHandler(AudioItem currentItem) {
            this.currentItem = currentItem;
        }
        /**
         * Clears the fetch state immediately, then posts the failure action to show the dialog
         * with unknown info.
         */
        public void requestFailed(String url) {
            infoTask = null;
            pendingItem = null;
            if (handler != null) {
                handler.post(new TrackInfoFailedAction(currentItem));
            }
        }
        /**
         * A null result is replaced by the unknown info.
         */
        public void infoReceived(StreamInfo info) {
            showTrackInfo(currentItem, ((info != null) ? info : StreamInfo.unknown()));
        }
    }

    /**
     * Callback for stream queries; both failure and success end in showTrackInfo, so the progress
     * dialog is always replaced.
     */
    final class StreamInfoHandler implements TrackInfoTask.StreamInfoCallback {
        private final AudioItem item;
        StreamInfoHandler(AudioItem item) {
            this.item = item;
        }
        /**
         * The failure argument is ignored, and unknown info is shown.
         */
        public void requestFailed(String html) {
            showTrackInfo(item, StreamInfo.unknown());
        }
        public void infoReceived(StreamInfo info) {
            showTrackInfo(item, info);
        }
    }

    /**
     * Asks the manager to load this screen's playlist file, passing the max age in milliseconds;
     * the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203780_66d3112b45_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", MY_PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards, and shows the refresh spinner until the EXPANDED or ERROR broadcast.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203780_66d3112b45.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615203780_66d3112b45_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = MY_NAME;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        // An empty playlist carrying name, modes and id is put in the manager's slot before the
        // service starts, so expansion has that template.
        Shoutcastradio_1615203780_66d3112b45_PlaylistManager.setLoadedPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203780_66d3112b45_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203780_66d3112b45_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203780_66d3112b45_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203780_66d3112b45_track_types);

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", MY_PLAYLIST_FILENAME);
        // Saving is requested here, which is why the EXPANDED receiver does not save again.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();
    }

    /**
     * Expands the refresh item's action view when it exists; otherwise progressActive records the
     * request. Example: called from onCreate before the menu exists, so onCreateOptionsMenu calls
     * it again.
     */
    private void showRefreshProgress() {
        boolean needProgressWhenReady = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            needProgressWhenReady = true;
        }
        progressActive = needProgressWhenReady;
    }

    /**
     * Collapses the action view if present and clears any deferred request.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    // Reconciles the cache state of every playlist item with the files on disk and the player.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs off the main thread and returns true when any cache state changed. Cancellation is
         * checked before each item, so a cancelled sync stops partway.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean changed = false;
            // Needs both a playlist and a bound cache service; otherwise it reports no change.
            if ((playlist != null) && (audioCacheService != null)) {
                boolean storageAvailable = CacheConditions.isCacheEnabled();
                boolean downloadAllowed = CacheConditions.isAutoDownloadEnabled();
                // With a service, playing states are reconciled too; without one, only file
                // presence is checked.
                if (audioService != null) {
                    boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
                    // When the service plays another list, an empty item stands in for the current
                    // one, so no row here matches it.
                    AudioItem currentItem = isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String path = item.path;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (audioCacheService.contains(path)) {
                                CacheItem cacheItem = audioCacheService.getItem(path);
                                // An item marked cached whose file is gone, or whose storage is
                                // unavailable, is marked as not downloaded.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && isCachedFilePresent(cacheItem.fileName))) {
                                        audioCacheService.setDownloaded(path, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    // DOWNLOADED but not marked cached: the file decides between
                                    // marking it downloaded and resetting to NONE.
                                    if (storageAvailable && isCachedFilePresent(cacheItem.fileName)) {
                                        audioCacheService.setDownloaded(path, true);
                                    } else {
                                        audioCacheService.setState(path, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                // The state read here is taken from the same cacheItem read before
                                // the updates above.
                                CacheItem.State state = cacheItem.state;
                                // Queued items are downloaded only when auto-download is enabled,
                                // and only if downloadable and not a stream.
                                if (downloadAllowed && state == CacheItem.State.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        audioCacheService.downloadIfMissing(item.path);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!isCurrent || !isCurrentItem)) {
                                    // Playing or streaming marks left on rows that are not the
                                    // service's current track are turned into STOPPED.
                                    audioCacheService.setState(path, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row gets STREAMING or PLAYING while playing and PAUSED
                            // when paused; other service states leave it unchanged.
                            if (isCurrent && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setState(path, CacheItem.State.STREAMING);
                                    } else {
                                        audioCacheService.setState(path, CacheItem.State.PLAYING);
                                    }
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setState(path, CacheItem.State.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only file presence is reconciled: cached items with files,
                    // and uncached items not in DOWNLOADED, are skipped by continue.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String path = item.path;
                            if (audioCacheService.contains(path)) {
                                CacheItem cacheItem = audioCacheService.getItem(path);
                                if (cacheItem.cached) {
                                    if (storageAvailable && isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    audioCacheService.setDownloaded(path, false);
                                } else {
                                    // Only a DOWNLOADED state needs checking against the file.
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFilePresent(cacheItem.fileName)) {
                                        audioCacheService.setDownloaded(path, true);
                                    } else {
                                        audioCacheService.setState(path, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // The boolean tells onPostExecute whether the list must be redrawn.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // The list is redrawn only for a finished, uncancelled sync that changed something,
            // and only while the view exists.
            if (!isCancelled() && changed && (recyclerView != null)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
