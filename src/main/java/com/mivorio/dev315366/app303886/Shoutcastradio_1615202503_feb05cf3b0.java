/*
 * Shows a radio playlist in a RecyclerView and drives playback of it through a bound AudioService,
 * with an AudioCacheService bound alongside for downloads. onCreate either builds the playlist
 * from resource arrays or asks the PlaylistManager service to load or expand it, and the result
 * comes back as a local broadcast that replaces the shared `playlist` field. onStart binds both
 * services and registers the receivers, and onStop undoes all of it. When the audio service
 * connects, its playlist and the activity's are reconciled: the activity adopts the service's
 * instance if they match and hands its own over if the service has none, and a pending auto-play
 * may start. Service broadcasts then keep the play/pause buttons, the time label (which blinks
 * while paused) and the title in step. Long-press menu actions set sounds through a permission
 * chain, share text, manage cached downloads and open a track info dialog that async tasks fill.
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
 * Acts as its own click and context-menu listener for the play controls and for the
 * PlaylistAdapter rows. The service-facing state lives in the fields below, and most methods check
 * the services for null first because they attach and detach asynchronously.
 */
public class Shoutcastradio_1615202503_feb05cf3b0 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so one checker is shared by every instance of this activity. It is read only by
     * isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means not yet chosen. onCreate fills it once from AppInfo.getTitleResId, and the share
     * actions pass it to AppInfo.getStationName for the fallback text.
     */
    int themeColor;
    /**
     * Stored only when onToolbarSwatchReady receives a colour other than -1, and then used as the
     * background of the music controls bar.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle. It is kept even when no title view exists, is saved under
     * "StatusText", and is compared with the no_track string to decide whether a stop should blank
     * the title.
     */
    private String statusText;

    /**
     * Its runnable toggles the time label on each tick. It is started when playback pauses on this
     * playlist and stopped, with the label forced visible, on every other state.
     */
    private BlinkTimer hideLabelTimer;
    /**
     * Built in the constructor. It reposts itself every 1000 ms only while the service reports
     * playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater;
    /**
     * Visibility the next blink tick applies. It is flipped after each tick.
     */
    private boolean progressLabelVisible;

    private boolean retainingInstance;

    /**
     * Carries the request code (1 ringtone, 2 notification, 3 alarm) across the confirm dialog,
     * the system settings screen and the permission callback. -1 means nothing is pending.
     */
    private int pendingRequestCode;
    /**
     * Despite the name, this holds the playlist index of the chosen track. setAsSound receives it
     * as its index argument, and -1 means nothing is pending.
     */
    private int pendingSoundType;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent. It is
     * consumed once, either by the audio service connection or by refreshPlaylistView, whichever
     * finds both the playlist and the service ready.
     */
    private int autoPlayTrack;

    /**
     * True when the resource arrays make Playlist.isExpandable succeed. It decides between loading
     * and building in onCreate, and it gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification. It starts track 0 once and
     * is then cleared, even when playback was not allowed to start.
     */
    private boolean shouldAutoPlay;

    /**
     * Cancelled and cleared in onStop. Its background step reads the activity's playlist and
     * service fields.
     */
    private CacheRefreshTask cacheTask;

    /**
     * Tint for the play, pause and stop icons and colour for the title and time text.
     * applyToolbarColors replaces the constructor default.
     */
    private int primaryColor;
    /**
     * Accent derived from primaryColor by applyToolbarColors. It starts equal to primaryColor and
     * stays so when the toolbar theme attribute does not resolve.
     */
    private int secondaryColor;

    /**
     * The list the activity shows. After reconciliation it can be the very object the audio
     * service holds, so index and state changes made by the service appear in the rows without
     * copying.
     */
    private Playlist playlist;
    /**
     * Item whose details the info dialog is fetching. It is saved as a parcelable so a recreated
     * activity reopens the progress dialog, and every task callback clears it.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info task, if any. Cancelling the progress dialog or destroying the activity cancels
     * it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a stream URI in isNewHtml and carried through instance state under
     * "LastBad7Html". It is volatile so any thread reads the latest value.
     */
    volatile String lastBadHtml;
    /**
     * Dropped when the cache service disconnects.
     */
    private CacheSession playlistLoader;

    /**
     * True between onServiceConnected and onStop or a disconnect. Together with
     * serviceBindRequested it keeps onStart and playTrack from binding a second time.
     */
    private boolean serviceBound;
    /**
     * Set as soon as a bind is issued, before the connection arrives, so a second onStart in that
     * gap does not bind again.
     */
    private boolean serviceBindRequested;
    /**
     * Taken from the binder's serviceRef and possibly null. Every use checks it, and onDestroy
     * clears it.
     */
    private AudioService audioService;
    /**
     * Created once in the constructor and reused for every bind and unbind. Unbinding needs the
     * same connection object that was used to bind.
     */
    private ServiceConnection audioServiceConnection;

    /**
     * Set when the cache connection arrives, cleared on disconnect or in onStop. Only when it is
     * true does onStop unbind the cache service.
     */
    private boolean cacheServiceBound;
    /**
     * Null until the cache connection arrives. The download and delete menu actions fall back to
     * sending intents to AudioCacheService when it is missing.
     */
    private AudioCacheService audioCacheService;
    /**
     * Created once in the constructor so onStop can unbind with the same object that bound.
     */
    private ServiceConnection cacheServiceConnection;

    /**
     * Receivers here see only broadcasts sent inside this app process through
     * LocalBroadcastManager.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onStart only while null and unregistered and nulled in onStop, so at most one
     * registration of each receiver is alive.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * The playlist rows. Its adapter is created lazily by refreshPlaylistView, so the code that
     * notifies the adapter checks for null first.
     */
    protected RecyclerView recyclerView;
    /**
     * Also used to read and restore the first visible row across pauses.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Looked up lazily and allowed to stay null. Every update has a label-only path for a layout
     * without a seek bar, and onStop nulls the field so it is found again.
     */
    private SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime. The blink timer and the progress loop both act on it.
     */
    private TextView currentTimeView;
    /**
     * Play and pause are shown one at a time by updateControls. Stop stays visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Cached title view. playTrack and onStop null it, and updatePlaybackUi pulls the now-playing
     * text only while it is null, so nulling it forces a fresh title.
     */
    private TextView trackTitleView;

    /**
     * The refresh menu item whose action view shows progress. It stays null when the item was
     * removed or the menu is not built yet.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a progress start asked for before the menu existed. onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean progressStartPending;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable.
     */
    private boolean refreshActionNeeded;

    /**
     * True while the info dialog (id 2) is meant to be visible. OK and cancel clear it, and it is
     * saved so a recreated activity shows the dialog again.
     */
    boolean showingTrackInfo;
    /**
     * Content view inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields are the texts of the info dialog's sections. An empty or null value
     * hides that section, and all of them go into instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is reset to 0 for each new dialog and restored from
     * state after recreation.
     */
    int trackInfoScrollY;

    /**
     * One Toast is reused so a quick second message replaces the first instead of queueing behind
     * it.
     */
    private Toast toast;
    /**
     * Display rotation read in onCreate. -1 until then.
     */
    private int rotation;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType;
    /**
     * These four flags gate both the context menu entries added in populateContextMenu and the
     * handling in onContextItemSelected. Only share starts enabled.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;

    /**
     * Decides whether onCreateOptionsMenu pins the share item to the toolbar or removes it.
     */
    private boolean shareActionVisible;

    /**
     * Used to post dialog work back to this thread from async task callbacks.
     */
    private final Handler handler;

    public Shoutcastradio_1615202503_feb05cf3b0() {
        super();
        // -1 is the unset value for themeColor, the pending pair, rotation and autoPlayTrack, and
        // the later code tests for exactly -1.
        themeColor = -1;
        pendingRequestCode = -1;
        pendingSoundType = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        primaryColor = 0xdfffffff;
        secondaryColor = 0xdfffffff;
        serviceBound = false;
        serviceBindRequested = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        shareActionVisible = true;
        progressLabelVisible = false;
        // A no-argument Handler attaches to the looper of the constructing thread, which for an
        // Activity is the main thread, so the posted runnables may touch views.
        handler = new Handler();
        rotation = -1;
        autoPlayTrack = -1;
        audioServiceConnection = new ServiceConnection() {
            // Runs on each connection. It refreshes the controls first, then makes the two
            // playlists agree, then decides whether a pending auto-play may start.
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is assumed to be a ServiceBinder, and the service comes out of its
                // serviceRef. If that yields null, the steps below skip their service work.
                audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
                serviceBound = true;
                updatePlaybackUi();
                // Reconnecting while this playlist is paused restarts the blinking label, since no
                // state broadcast arrives to do it.
                if (audioService != null && isPlayingPlaylist()) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Paused) {
                        if (hideLabelTimer != null) {
                            hideLabelTimer.start();
                        }
                    }
                }
                // If the service already has a matching non-empty playlist, the activity adopts
                // that instance so service-side index changes show in the rows. If the service has
                // no playlist or an empty one, it gets this one. A different non-empty service
                // playlist is left alone.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSameAs(servicePlaylist)) {
                            playlist = servicePlaylist;
                            // Player type 3 is set every time this activity hands over or adopts a
                            // playlist, and auto-play on the service is switched off so only the
                            // code below starts playback.
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playlist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }

                    // samePlaylist is computed after the hand-over, so it reflects what the
                    // service now holds.
                    boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // Playback may start only if the service is stopped, or paused on another
                    // playlist. For example, reopening while this playlist is paused gives
                    // samePlaylist true and canAutoPlay false, so the paused track is not
                    // restarted.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                    // An explicit track from the intent takes precedence over the plain auto-play.
                    // Both flags are cleared either way, so the attempt happens at most once per
                    // launch.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        shouldAutoPlay = false;
                    }
                    else if (shouldAutoPlay) {
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        shouldAutoPlay = false;
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is dropped. audioService keeps its last reference until onDestroy
                // clears it.
                serviceBound = false;
            }
        };
        cacheServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Same binder unwrapping as the audio connection. The two calls below point the
                // cache service at its cache and at this activity's own cache file.
                audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
                cacheServiceBound = true;
                audioCacheService.selectCache("audio_cache.dat");
                audioCacheService.setCacheFile("Shoutcastradio_1615202503_feb05cf3b0_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                cacheServiceBound = false;
                // The loader is tied to the cache service connection, so it is dropped with it.
                playlistLoader = null;
            }
        };
        hideLabelTimer = new BlinkTimer(new Runnable() {
            // Each tick applies progressLabelVisible and then flips it. Starting from false, the
            // first tick hides the label, the second shows it, and so on.
            @Override
            public void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(progressLabelVisible ? View.VISIBLE : View.INVISIBLE);
                    progressLabelVisible = !progressLabelVisible;
                }
            }
        });
        progressUpdater = new Runnable() {
            // With a seek bar, both bar and label are updated; without one, only the label. A
            // position of -1 is treated as no position and shows "0:00".
            @Override
            public void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int position = audioService.getPosition();
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.format(position));
                        }
                        else {
                            seekBar.setProgress(position);
                            setCurrentTime("0:00");
                        }
                        if (audioService.isPlaying()) {
                            // Reposting only while playing keeps a single one-second loop.
                            // updatePlaybackUi removes the callback before posting it again, which
                            // avoids two loops running at once.
                            seekBar.postDelayed(progressUpdater, 1000L);
                        }
                        return;
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        };
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the audio service's local broadcasts for state, position, now-playing text and
         * errors.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing this activity's playlist,
            // so another activity's playback never moves these controls.
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold an exact PlaybackState constant name. valueOf throws
                // on any other string.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Stopped:
                        // The seek bar is looked up again here because onStop nulls it.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updateControls(false);
                        if (hideLabelTimer != null && currentTimeView != null) {
                            hideLabelTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked, except when it already shows the no_track
                        // text, which is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button
                        // straight away, and resets the time to "0:00" before any position
                        // arrives.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updateControls(true);
                        if (hideLabelTimer != null && currentTimeView != null) {
                            hideLabelTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        // Paused shows the play button and starts the label blinking. The blink
                        // stops on the next Stopped, Preparing or Playing broadcast.
                        updateControls(false);
                        if (hideLabelTimer != null) {
                            hideLabelTimer.start();
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi restarts the one-second progress loop, which ended
                        // while the service was not playing.
                        updatePlaybackUi();
                        updateControls(true);
                        if (hideLabelTimer != null && currentTimeView != null) {
                            hideLabelTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Each state change redraws every row so the per-row playback indicators follow
                // the service. recyclerView is set in onCreate before any receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 and is formatted the same way as in the
                // progress loop.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the no_track string. A non-empty text is
                // blanked while the service is stopped and the title is not no_track. For example,
                // "Station X" arriving after a stop shows "".
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }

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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Receives the PlaylistManager's results for load, expand, save and error.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before `playlist` is replaced. It is true when the service has no
                // playlist or holds one matching the old list, so the new list is handed over only
                // in those cases.
                boolean addMissingTracks = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Repeat is always OFF for a loaded list, while shuffle follows the saved
                // preference.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager passes its result through a static shared slot rather than through
                // the intent.
                Playlist loadedPlaylist = Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Moves the service's current index and state onto the new list before the
                    // rows are drawn, so the playing row stays marked.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // The loaded list is written back, which also stores it in the shared slot.
                    savePlaylistToFile();
                    if (addMissingTracks) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // Same paused-label restart as on service connection, because the list object
                    // changed under a paused service.
                    if (audioService != null && isPlayingPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (hideLabelTimer != null) {
                                hideLabelTimer.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list is available, so the list is rebuilt from the resource arrays.
                // expandPlaylist also shows refresh progress until EXPANDED or ERROR arrives.
                expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as for PLAYLIST_LOADED. The save is left out here because the
                // expand request asked the manager to save after expanding.
                boolean addMissingTracks = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist servicePlaylist = Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.getSharedPlaylist();
                if (servicePlaylist != null) {
                    playlist = servicePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (addMissingTracks) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Progress stops even when the shared slot was empty.
                stopRefreshProgress();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING
                // has an effect, ending the refresh progress that expandPlaylist started.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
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
     * Brings each playlist item's cache record in line with the files on disk and with what the
     * audio service is doing. The `activity` field must be set before execute, since
     * doInBackground reads the activity's fields from the worker thread. It returns a Boolean
     * saying whether the rows need redrawing.
     */
    final class CacheRefreshTask extends AsyncTask {
        Shoutcastradio_1615202503_feb05cf3b0 activity;

        @Override
        protected final Object doInBackground(Object... objects) {
            boolean needRefresh = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both settings are read once per run. The first decides whether an existing cache
                // file counts as usable.
                boolean forceNewDownload = CacheSettings.isCacheEnabled();
                boolean resumeQueuedDownloads = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Only the service's current item in its current playlist gets a live state.
                    // When the service plays another list, AudioItem.empty() stands in as the
                    // track, so no item matches it.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem track = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled is checked on each iteration so onStop's cancel ends the scan
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isSelectedItem = item.isSameTrack(track);
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.fileAvailable) {
                                // A record claiming a file is kept only when caching is enabled
                                // and the file exists on disk; otherwise it is marked not
                                // downloaded.
                                if (!(forceNewDownload && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    needRefresh = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                if (forceNewDownload && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                }
                                needRefresh = true;
                            }
                            // The state comes from the cacheItem fetched above, not from a fresh
                            // read after the updates.
                            CacheItem.State entryCacheState = cacheItem.state;
                            if (resumeQueuedDownloads && entryCacheState == CacheItem.State.QUEUED) {
                                // Queued downloads resume only for downloadable non-stream items
                                // and only when auto-download is on.
                                if (item.isDownloadable() && !item.trackType.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            }
                            else if (entryCacheState == CacheItem.State.PLAYING || entryCacheState == CacheItem.State.STREAMING) {
                                // A PLAYING or STREAMING record left over from earlier playback is
                                // set to STOPPED unless it is the service's current item.
                                if (!isCurrentPlaylist || !isSelectedItem) {
                                    activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    needRefresh = true;
                                }
                            }
                        }
                        // The selected item's state is rewritten from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused. Any other service state
                        // leaves the record untouched via continue.
                        if (isCurrentPlaylist && isSelectedItem) {
                            CacheItem.State entryCacheState;
                            if (activity.audioService.isPlaying()) {
                                entryCacheState = activity.audioService.isStreaming() ? CacheItem.State.STREAMING : CacheItem.State.PLAYING;
                            }
                            else if (activity.audioService.isPaused()) {
                                entryCacheState = CacheItem.State.PAUSED;
                            }
                            else {
                                continue;
                            }
                            activity.audioCacheService.setState(uri, entryCacheState);
                            needRefresh = true;
                        }
                    }
                }
                else {
                    // Without a service, only the file reconciliation runs. Items that need no
                    // change reach continue and never set needRefresh.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.fileAvailable) {
                                if (forceNewDownload && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(uri, false);
                            }
                            else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                if (forceNewDownload && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                }
                                else {
                                    activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                }
                            }
                            else {
                                continue;
                            }
                            needRefresh = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                if (activity.audioCacheService == null) {

                }
            }
            return needRefresh;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the Boolean returned above. A cancelled task or a missing list skips
            // the redraw.
            Boolean changed = (Boolean)result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns false for a null or empty name or a missing cache service, without touching the
     * disk. Otherwise the path comes from the cache service and the file's existence decides.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Carries the audio service's current position and state over to a new playlist object, then
     * hands that object to the service. Callers assign `playlist` first, so the identity test
     * compares the service's list with the new one. A service list that is neither the same object
     * nor isSameAs the new one causes an early return with nothing handed over.
     */
    private void syncServicePlaylist(Playlist servicePlaylist) {
        if (audioService != null && servicePlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.ensureInitialized();
                if (!currentPlaylist.isSameInstance((Object) playlist)) {
                    if (!currentPlaylist.isSameAs(servicePlaylist)) {
                        return;
                    }
                    // The service's own index is kept while it points at the item the service
                    // reports as current. Otherwise the item is searched in the new list, first by
                    // equality and then by URI. For example, a track at index 4 that moved to 6
                    // gives indexOf 6.
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = servicePlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = servicePlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index as it was.
                    if (servicePlaylist.isValidIndex(currentIndex)) {
                        servicePlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied whenever the service had a list, so rows can show
                // playing or paused immediately.
                servicePlaylist.state = audioService.getState();
            }
            // Reached when the lists match, or when the service had no list at all.
            audioService.setPlaylist(servicePlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Builds share text from an item. With a title, the non-empty album, artist and year follow in
     * parentheses, and a remote item's URI is appended. For example, title "Song", album "A", year
     * "1999", no artist gives "Song (A, 1999)". Without a title, only the URI is used. The name
     * always goes through the listening_to format string, even when it is empty.
     */
    private String buildListeningText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String track = item.title;
            if (track != null && track.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    track = track + " (";
                    if (haveAlbum) {
                        track += album;
                        if (haveArtist) {
                            track += ", " + artist;
                        }
                        if (haveYear) {
                            track += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        track += artist;
                        if (haveYear) {
                            track += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        track += year;
                    }
                    track += ")";
                }
                // The URI is added only on the titled path. The untitled path already uses the URI
                // as the whole name.
                if (item.isRemote()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.uri;
                }
                trackName = track;
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackName = item.uri;
                }
                else {
                    trackName = "";
                }
            }
        }
        else {
            trackName = "";
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Stores the request, then either proceeds at once when write access to external storage is
     * granted, explains first when the platform asks for a rationale, or requests directly. A
     * permission result arrives in onRequestPermissionsResult with the same code.
     */
    private void requestStoragePermissionThenSet(int requestCode, int soundType) {
        pendingRequestCode = requestCode;
        pendingSoundType = soundType;
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The OK path requests with pendingRequestCode so the callback can
                                // map it. Cancel, back and any other button clear the pending
                                // pair.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615202503_feb05cf3b0.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, dialogClick, dialogCancel);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        }
        else {
            // Codes 1, 2 and 3 map to ringtone, notification and alarm, the same numbers as the
            // context menu groups. The pending pair is cleared afterwards because nothing remains
            // to wait for.
            switch (requestCode) {
                case 1:
                    setAsSound(soundType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(soundType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(soundType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingSoundType = -1;
        }
    }

    /**
     * The result carries only the request code, so the track index comes from pendingSoundType
     * saved earlier. A denial does nothing, and the pending pair is cleared for every code,
     * including codes passed on to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingSoundType = -1;
    }

    /**
     * On OK it opens the system screen that grants this app permission to modify system settings.
     * Returning from that screen lands in onActivityResult with code 50, where the storage
     * permission step continues.
     */
    private void requestWriteSettings(int requestCode, int soundType) {
        pendingRequestCode = requestCode;
        pendingSoundType = soundType;
        DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The data URI names this app's package so the settings screen opens for
                        // this app.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingSoundType = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, dialogClick, dialogCancel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen. The permission is checked again rather than
        // trusting resultCode, and only with a full pending pair does the chain go on to the
        // storage permission.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingSoundType != -1) {
                        requestStoragePermissionThenSet(pendingRequestCode, pendingSoundType);
                    }
                }
                else {
                    pendingRequestCode = -1;
                    pendingSoundType = -1;
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the PlaylistManager to load the saved JSON playlist, with a maximum age in
     * milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxCacheMillisecs) {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202503_feb05cf3b0_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheMillisecs);
        startService(playlistIntent);
    }

    /**
     * Both buttons share one listener, which tells them apart by the `which` argument. Dismissing
     * with back or by touching outside goes to onCancel instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    /**
     * Final step of a stream info fetch. It clears the task and the pending item at once, then
     * posts the dialog work to the handler so a callback from any thread ends up on the main
     * thread.
     */
    private void fetchTrackInfo(final AudioItem track, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog (id 3) is removed before the info dialog (id 2) is
                    // shown.
                    removeDialog(3);
                    String separator = System.getProperty("line.separator");
                    // StreamInfo.empty() is compared by reference and means no stream data. The
                    // title then stays the track title and the stats section is empty, which
                    // onPrepareDialog hides.
                    if (info != null && info != StreamInfo.empty()) {
                        // With a song title the dialog title becomes the track title, a blank line
                        // and the song title. Otherwise it is the track title alone.
                        trackInfoTitle = info.getSongTitle().length() > 0 ? track.title + separator + separator + info.getSongTitle() : track.title;
                        // The status line shows online when status is non-zero, followed by
                        // listener counts, peak, maximum and bitrate, one per line.
                        trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                             separator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
                                             separator + getString(R.string.metadata_peak_listeners, info.peakListeners) +
                                             separator + getString(R.string.metadata_max_listeners, info.maxListeners) +
                                             separator + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    else {
                        trackInfoTitle = track.title;
                        trackInfoShoutcast = "";
                    }
                    // Stream items fill no artist, album or year, so those sections are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    // The scroll resets so each new dialog starts at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * The shared slot must be set before the service starts, because the manager reads the list to
     * save from there.
     */
    private void savePlaylistToFile() {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202503_feb05cf3b0_playlist.json");
        Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.setSharedPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Applies the mode to both the activity's and the service's lists, which can be separate
     * objects, and stores its name under PLAYLIST_MODE, the key getShuffleMode reads first. commit
     * writes synchronously. The menu passes null, so no toast appears.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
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
     * Goes through the service's setRepeatMode rather than only its list, and stores the mode name
     * under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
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

    /**
     * Playing counts only when the service is on this playlist, so another list's playback still
     * shows the play button here. Play and pause are always shown one at a time.
     */
    private void updateControls(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null gives false. Any other URI differing from lastBadHtml gives true, and onPrepareDialog
     * then starts a live stream info request.
     */
    private boolean isNewHtml(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty messages are dropped. The first call creates the Toast and later calls only
     * change its text.
     */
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
     * -1 means take the toolbar theme's text colour. If that theme attribute does not resolve,
     * primaryColor keeps its previous value. The icons and text of the control bar are then tinted
     * with primaryColor.
     */
    private void applyToolbarColors(int swatchColor) {
        if (swatchColor == -1) {
            int attr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (attr != 0) {
                swatchColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, attr));
                primaryColor = swatchColor;
            }
        }
        else {
            primaryColor = swatchColor;
        }
        // The accent starts as the primary colour and is replaced only when the toolbar theme
        // resolves.
        secondaryColor = primaryColor;
        int attr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (attr != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, attr), primaryColor);
        }
        ImageView view = (ImageView)findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView)findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        view = (ImageView)findViewById(R.id.stop);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks each precondition in turn (mounted external storage, a playlist, a valid index, a
     * non-stream item, and a phone for ringtones) and toasts the first one that fails. Only then
     * does it start SetRingtoneService with the item, the audio folder and the sound type.
     */
    private void setAsSound(int index, int ringtoneType) {
        boolean canSet = isExternalStorageMounted();
        if (canSet) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.trackType.isStream()) {
                        String error = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // On a device without telephony, ringtones are refused, while notification
                        // and alarm sounds still proceed.
                        if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String error = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up lazily, and quietly does nothing when the layout has no time label.
     */
    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * The index is set on the list before the service is told to play, so the list and the service
     * agree. Nothing is sent without a service or without a track at that adapter position.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = adapter != null ? adapter.getItem(trackIndex) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);
            // Nulling the cached title view makes updatePlaybackUi fetch the new now-playing text.
            trackTitleView = null;
            // When not yet bound, this binds with the same intent, and the connection callback
            // refreshes the UI. When bound, the refresh happens here.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the text survives into instance
     * state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    resId = R.string.ringtone;
                } else {
                    throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
                }
            break;
        }
        return getString(resId);
    }

    /**
     * Playlists are compared with isSameAs rather than by identity, so a reloaded copy of the same
     * list still counts as playing.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // The write-settings permission exists only from API 23, so earlier versions always report
        // true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE counts as no phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expanding the refresh item's action view shows the progress. Before the menu exists the
     * request is only recorded, and onCreateOptionsMenu replays it.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else {
            // The menu is not created yet; start once it is.
            pending = true;
        }
        progressStartPending = pending;
    }

    /**
     * Safe to call without a menu. It also cancels a start that was still waiting for the menu.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Acts only when the service is playing this playlist. While the service is active it sets the
     * title (only when no title view is cached) and the time, and it restarts the progress loop if
     * playing. Otherwise the time shows "0:00". The buttons follow isPlaying in both cases.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing the callback before posting keeps a single one-second loop, even
                    // when this runs several times.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updateControls(audioService.isPlaying());
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same container that onCreate loaded it into.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

    private static String getAnalyticsEvent()
    {
        // Yields "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615202503_feb05cf3b0_activity_title);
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
        // "material" is passed unchanged to the shared checker.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A toolbar colour of -1 leaves the controls bar background as it is. The icon colour goes to
     * applyToolbarColors, where -1 means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int iconColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controlsBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsBar != null) {
                controlsBar.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColors(iconColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Rebuilds the playlist from the resource arrays through the PlaylistManager. An empty shell
     * with the name and modes goes into the shared slot first, since the manager reads it there.
     * The manager saves after expanding, and the refresh progress runs until EXPANDED or ERROR
     * arrives.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.name = "Shoutcastradio_1615202503_feb05cf3b0/radio_playlist_37";
        builder.type = Playlist.Type.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        // The class name is stored in the playlist, along with the fixed name also used in
        // onCreate.
        builder.className = getClass().getName();
        Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.setSharedPlaylist(builder.build());
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202503_feb05cf3b0_track_files);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202503_feb05cf3b0_track_titles);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202503_feb05cf3b0_track_descriptions);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202503_feb05cf3b0_track_types);
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202503_feb05cf3b0_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter the first time and afterwards swaps in the current list, then restores
     * the saved scroll. If the service is already bound, it applies the same once-only auto-play
     * rule as the service connection.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter.ItemClickListener clickListener = this;
            PlaylistAdapter.ContextMenuListener contextMenuListener = this;
            PlaylistAdapter adapter = new PlaylistAdapter(this, clickListener, contextMenuListener, playlist, R.layout.audio_list_row_shoutcastradio_1615202503_feb05cf3b0);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Starts playback only if the service is stopped, or paused on a different list. A
                // paused session on this list is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (shouldAutoPlay) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            }
            else {
                // With nothing pending, it returns early. The shared reset below runs after either
                // auto-play branch, so both flags end cleared.
                return;
            }
            shouldAutoPlay = false;
        }
    }

    /**
     * A fixed preferences file in private mode. The shuffle and repeat keys live here, while the
     * scroll data uses the activity's own getPreferences file.
     */
    private SharedPreferences getAudioPreferences() {
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
        return preferences;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The saved mode is used first; without one the fallback branch below is taken.
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getAudioPreferences();
        // The stored string must be a ShuffleMode constant name, since valueOf throws on anything
        // else. With nothing stored, the mode comes from this list, then from the service, and
        // then defaults to SEQUENTIAL.
        String savedMode = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) {
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the row index saved by saveScrollPosition, 0 when none is stored, from the activity's
     * own preferences file.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Uses the first fully visible row, or 0 when no row is fully visible. It also stores the
     * list's state name and current index alongside.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public void onTrackSelected(int position) {
        // A negative position, for example from a row no longer bound, is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Play hands the list over and asks to play its current index. Prev and next go to the service
     * when it plays this list, and otherwise only move the local index and redraw. Shuffle
     * toggles, and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current index comes from the list, or 0 when there is no list.
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When another list is playing, prev and next change this list's current index
                // without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Any saved mode other than SEQUENTIAL counts as on, so the toggle turns it off.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // The button cycles from the playlist's current repeat mode, OFF when unknown.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // The cycle is OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step showing its
                // toast.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202503_feb05cf3b0_activity_title);
        // The stub swaps in the radio controls layout. NO_ID as the inflated id keeps whatever id
        // that layout's root has.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }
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
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // The layout must contain the recycler, because it is used without a null check here and
        // in the receivers.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppInfo.getTitleResId(this);
        }

        boolean trackInfoRequested = false;
        if (savedInstanceState != null) {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A saved pending item means info was being fetched. Marking it requested makes the
            // load below use a zero maximum age.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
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
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no track was chosen.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play only on a first creation that did not come from a notification. A rotation or
        // a return from the notification therefore never starts playback.
        shouldAutoPlay = savedInstanceState == null && !fromNotification;

        // While the manager is already working on this list, its broadcast will deliver the
        // result, so nothing is built here.
        boolean hasLocalPlaylist = Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.isLoading(this);
        if (!hasLocalPlaylist) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_types, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // 86400000 ms is 24 hours (24 × 60 × 60 × 1000). The maximum age drops to 0 when
                // the info dialog is showing or being fetched.
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            }
            else {
                // A non-expandable list is built straight from the four resource arrays and shown
                // without the manager, with shuffle from the preferences and repeat OFF.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.name = "Shoutcastradio_1615202503_feb05cf3b0/radio_playlist_37";
                builder = builder.withResources(this, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_files, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_titles, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_descriptions, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_types);
                builder.type = Playlist.Type.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.className = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        }
        else {
            if (savedInstanceState == null) {
                // The flags are recomputed only on a fresh start. After recreation they come from
                // the saved state read above.
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_types, R.array.Shoutcastradio_1615202503_feb05cf3b0_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            // Shows the refresh progress again if an expand is still running, since its EXPANDED
            // broadcast will stop it.
            if (Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 asks applyToolbarColors for the theme's toolbar colour until onToolbarSwatchReady
        // supplies a swatch.
        applyToolbarColors(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read live from the dialog's scroll view only while the dialog is showing.
        // Otherwise the scroll key is not written, and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is underway, and onPause clears the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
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
    public void onPause() {
        super.onPause();
        // The scroll is saved on every pause, so refreshPlaylistView can return to the same row.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The START action carries player type 3, the same value set on the service elsewhere
            // in this activity.
            Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            // The DEFAULT category is added to each filter here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202503_feb05cf3b0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // If the service is not connected yet, this does nothing, and the connection callback
        // repeats it.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            // Both bind flags are reset so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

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

        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        super.onDestroy();
        if (hideLabelTimer != null) hideLabelTimer.stop();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int id = item.getItemId();
		boolean isHandled = false;
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                isHandled = true;
                break;
            case R.id.refresh:
                // The scroll is saved before expanding because refreshPlaylistView restores it
                // once the new list arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                isHandled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                isHandled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.share:
                isHandled = true;
                String listeningTo = "";
                // While the service is active, the share text is its now-playing text, unless that
                // is the no_track text, followed by the URI of a remote current item. Otherwise it
                // comes from this list's current item. An empty result falls back to the station
                // name.
                if (audioService != null && audioService.isActive()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, trackName);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = buildListeningText(playlist.getCurrentItem());
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to, AppInfo.getStationName(this, themeColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(shareIntent);
                break;
            default:
                break;
        }
        return isHandled || super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The superclass overload receives the inflater and false for its own menu handling.
        return super.onCreateOptionsMenu(inflater, menu, false);
	}

    @Override
    public void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on a phone, matching the refusal in setAsSound.
            if (ringtoneMenuEnabled && isPhoneDevice()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        // Write-settings permission is checked first. Only once it is granted does
                        // the chain go on to the storage permission and then to setAsSound.
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(1, trackIndex);
                        }
                        else {
                            requestWriteSettings(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(2, trackIndex);
                        }
                        else {
                            requestWriteSettings(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionThenSet(3, trackIndex);
                        }
                        else {
                            requestWriteSettings(3, trackIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String listeningTo = buildListeningText(audioItem);
                                // buildListeningText formats even an empty name, and this check
                                // falls back to the station name when the result is empty.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, AppInfo.getStationName(this, themeColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // download, then play
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (trackItem.isDownloadable() && !trackItem.trackType.isStream()) {
                                // Two RequestCodes.next() values keep the play and reload
                                // PendingIntents distinct, so one does not replace the other. The
                                // play intent carries the track index, player type 3, the list id,
                                // the manager prefix and the title if there is one.
                                int requestCode = RequestCodes.next();
                                Playlist servicePlaylist = playlist;
                                String name = trackItem.title;
                                Intent resultIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                                resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                                resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                                if (servicePlaylist != null) {
                                    resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", servicePlaylist.id);
                                }
                                resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.getActionPrefix());
                                if (name != null && !name.isEmpty()) {
                                    resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", name);
                                }
                                // The reload intent is nested as a PendingIntent so the list can
                                // be loaded before playing, even without this activity.
                                Intent loadPlaylistIntent = Shoutcastradio_1615202503_feb05cf3b0_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1615202503_feb05cf3b0_playlist.json");
                                resultIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                                PendingIntent resultPendingIntent = PendingIntent.getService(this, requestCode, resultIntent, 0);
                                if (resultPendingIntent != null) {
                                    // A bound cache service is called directly. Otherwise a
                                    // DOWNLOAD intent with autoplay and the same PendingIntent
                                    // starts the cache service.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(trackItem.uri, false, true, resultPendingIntent);
                                    }
                                    else {
                                        Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                        cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", resultPendingIntent);
                                        startService(cacheIntent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    // download
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        // Streams and non-downloadable items are skipped. A bound service
                        // downloads only when the file is missing, while the intent fallback sends
                        // a plain DOWNLOAD request.
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.trackType.isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadIfMissing(trackItem.uri);
                            }
                            else {
                                Intent cancelIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(cancelIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling requires the bound cache service. No intent fallback exists for
                    // it.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // play
                    playTrack(trackIndex);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when this list is playing and the row is its
                        // current track.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(audioIntent);
                        }
                    }
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(audioIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Resets the row's downloaded size to 0, first stopping playback when it
                        // is the current track. Rows are redrawn only when something changed.
                        boolean changed = false;
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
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
                case 19:
                    // delete the downloaded file
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            // A bound cache service deletes directly, and otherwise a DELETE
                            // intent carries the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(trackItem.uri);
                            }
                            else {
                                Intent cancelIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cancelIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                startService(cancelIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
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
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the progress dialog stops the fetch and removes the
                            // dialog only when a task is running.
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                removeDialog(3);
                            }
                        }
                    });
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        // A missing or empty title shows the track_has_no_title string instead.
                        view.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it happens after the newly set text is
                                // laid out, restoring the saved scroll position.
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
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
               break;
            case 3:
                {
                    // Streams use StreamInfoTask when isNewHtml allows it and otherwise go
                    // straight to fetchTrackInfo with empty info. Assets are read through an asset
                    // file descriptor, and other items through AudioUrlInfoTask. Each path stores
                    // its task in trackInfoTask so cancelling can stop it.
                    final AudioItem item = pendingTrackItem;
                    if (item != null) {
                        if (item.trackType.isStream()) {
                            if (isNewHtml(item.uri)) {
                                pendingTrackItem = item;
                                StreamInfoTask.StreamInfoTaskCallback streamCallback = new StreamInfoTask.StreamInfoTaskCallback() {
                                    @Override
                                    public void onStreamInfo(StreamInfo info) {
                                        // fetchTrackInfo posts its dialog work to the handler, so
                                        // the callback's thread does not matter.
                                        fetchTrackInfo(item, info);
                                    }
                                };
                                StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
                                trackInfoTask = streamInfoTask;
                                streamInfoTask.execute(new String[]{item.uri});
                                return;
                            }
                            fetchTrackInfo(item, StreamInfo.empty());
                            return;
                        }
                        pendingTrackItem = item;
                        AudioFileInfoTask.AudioFileInfoTaskCallback callback = new AudioFileInfoTask.AudioFileInfoTaskCallback() {
                            @Override
                            public void onFileInfo(AudioItem info) {
                                // A null result falls back to the playlist item itself. An empty
                                // title falls back to the URI, and the description always comes
                                // from the playlist item.
                                removeDialog(3);
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                AudioItem source = info != null ? info : item;
                                trackInfoTitle = source.title != null && source.title.length() > 0 ? source.title : item.uri;
                                trackInfoAlbum = source.album;
                                trackInfoArtist = source.artist;
                                trackInfoYear = source.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        };
                        if (item.isAsset()) {
                            AudioFileInfoTask fileInfoTask = new AudioFileInfoTask(callback);
                            trackInfoTask = fileInfoTask;
                            try {
                                String uri = item.uri;
                                String folder = playlist.audioFolder;
                                // For example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
                                // A null or empty folder uses the uri alone.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                fileInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                                return;
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the fetch state is cleared and
                                // a posted runnable removes the progress dialog and shows an error
                                // toast.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(Shoutcastradio_1615202503_feb05cf3b0.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                return;
                            }
                        }
                        AudioUrlInfoTask urlInfoTask = new AudioUrlInfoTask(callback);
                        trackInfoTask = urlInfoTask;
                        urlInfoTask.execute(new String[]{item.uri});
                        return;
                    }
                    // With no pending item, the progress dialog is removed by a posted runnable,
                    // which runs after this preparation has returned.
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
            default:
                break;
        }
    }

    /** The accessors the pieces call: StreamInfoResultListener's result goes to fetchTrackInfo. */
    static void showStreamInfo(Shoutcastradio_1615202503_feb05cf3b0 page, AudioItem item, StreamInfo info) {
        // fetchTrackInfo clears the task and the pending item and posts its dialog work to the
        // handler, so callers on any thread reach the dialog on the main thread.
        page.fetchTrackInfo(item, info);
    }

    /** The info callbacks' steps (as in fetchTrackInfo): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615202503_feb05cf3b0 page) {
        // Only the reference is cleared. Nothing is cancelled here.
        page.trackInfoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615202503_feb05cf3b0 page) {
        // onPrepareDialog then scrolls a new info dialog to 0.
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615202503_feb05cf3b0 page) {
        // Afterwards onSaveInstanceState no longer stores the item, so a recreated activity does
        // not refetch.
        page.pendingTrackItem = null;
    }
}
