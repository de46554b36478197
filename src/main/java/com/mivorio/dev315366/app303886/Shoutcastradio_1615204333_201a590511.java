/*
 * Runs a radio playlist screen. It builds the station list from resource arrays, or has a separate
 * PlaylistManager service load or expand it, shows it in a RecyclerView, and plays tracks by
 * handing the list to a bound AudioService and sending that service action intents. State comes
 * back through local broadcasts: AudioServiceReceiver updates the title, time and play/pause
 * buttons, and PlaylistManagerReceiver swaps in each loaded or expanded list, merging it with what
 * the service is playing. The playlist, the service reference and the auto-play flags are shared
 * by these paths, and the first of refreshAdapter and onServiceConnected to see both a list and a
 * bound service consumes the auto-play flags. Services are bound and receivers registered in
 * onStart and released in onStop, while a row context menu drives track info dialogs and a
 * permission chain for using a track as ringtone, notification or alarm sound.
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
import android.content.res.AssetManager;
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
 * The activity is its own listener in three roles. It takes View clicks for the play, pause and
 * stop buttons wired in onCreate and for the other control ids onClick checks. It also takes row
 * clicks and row context menus from the PlaylistAdapter that refreshAdapter creates with this
 * activity as its arguments.
 */
public class Shoutcastradio_1615204333_201a590511 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so every instance of the screen shares it; only isParentReachable uses it.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    private static boolean enabled = true;
    /**
     * Created on first use in showToast and then reused, so every shuffle or repeat announcement
     * goes through the same Toast object.
     */
    private Toast toast = null;
    /**
     * Tint for the play, pause and stop icons and colour of the title and time text;
     * applyThemeColors replaces this starting value with the toolbar theme's text colour or the
     * swatch text colour.
     */
    private int accentColor = -536870913;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; onStop only
     * calls unbindService while it is true.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever a bind is issued and cleared only in onStop, so onStart does not call
     * bindService a second time while the first connection is still on its way.
     */
    private boolean bindRequested = false;
    /**
     * Null until the audio binder connects and again after onDestroy; nearly every playback path
     * tests it first, and while it is null the play, pause and stop buttons do nothing.
     */
    private AudioService audioService;
    /**
     * Binding callbacks for AudioService. On connect it refreshes the playback controls,
     * reconciles this activity's list with the service's and consumes any pending auto-play; on
     * disconnect it only clears serviceBound and leaves audioService pointing at the old object.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service object is reached through the binder's serviceRef; the code below still
            // tests it for null before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the lists are reconciled, so the controls reflect the service's state at
            // once; updatePlaybackUi itself does nothing unless the service already plays a list
            // equal to this one.
            updatePlaybackUi();
            if (audioService != null && isPlayingPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) pauseBlink();
            }
            // Three outcomes. The service holds a non-empty list equal to this one, so the
            // activity adopts the service's object and both share one current index and state. The
            // service holds none or an empty one, so this list is handed over. Or it holds a
            // different non-empty list, which is left playing untouched.
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    // isSameAs decides equality of lists rather than identity; replacing the field
                    // means later index changes made by either side are seen by both.
                    if (playlist.isSameAs(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    // The value 3 written to playerType here is written the same way on every path
                    // in this class that gives the service a list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // Auto-play runs only after binding, because playTrackAt needs audioService. An
                // explicit track from the intent wins over the default of track 0. Both flags are
                // cleared so a rebind does not replay.
                // As in refreshAdapter, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Worked case: launched with AutoPlayTrack 2 while the service is stopped, so
                // track 2 plays and both flags clear. Had the service been paused on this same
                // list, nothing would play, but the flags would still clear so a later rebind does
                // not try again.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };
    /**
     * These three start false, so a row's context menu offers only track info and share; each flag
     * is checked again when the menu choice arrives in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * The activity's own list. onCreate builds it from resources when it is not expandable;
     * otherwise it arrives later through PlaylistManagerReceiver, and onServiceConnected may
     * replace it with the service's equal list.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set when the cache binder connects and cleared on disconnect or unbind; several cache
     * actions fall back to sending an intent to AudioCacheService while the service field is null.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // As with the audio binder, the cache service object is fetched through serviceRef on
            // the binder.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // Both names are set right after connecting, before any download, lookup or reset call
            // can reach the service.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615204333_201a590511_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheHolder = null;
        }
    };
    /**
     * Visibility the next blink tick applies to the time text; the tick flips it after each use.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Blinks the elapsed time while playback is paused. pauseBlink starts the timer and
     * restartBlink stops it and forces the text visible. A tick that runs before the time view is
     * found changes nothing, not even the flag.
     */
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                int newVisibility;
                if (progressBlinkVisible) newVisibility = View.VISIBLE;
                else newVisibility = View.INVISIBLE;
                currentTimeView.setVisibility(newVisibility);
                // Starting from false, the first tick hides the time, the second shows it, the
                // third hides it, and so on.
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });
    /**
     * Each receiver is created and registered with the LocalBroadcastManager in onStart only when
     * its field is null, and unregistered and set back to null in onStop, so a null field means
     * the receiver is not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and read in onPrepareDialog and onSaveInstanceState;
     * it stays null until that dialog has been created once.
     */
    private View trackInfoView;
    /**
     * Track info text and scroll offset. fillTrackInfo fills the strings, onSaveInstanceState
     * writes them all and onCreate reads them back, so dialog 2 can be filled again after the
     * activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind progress dialog 3. The context menu sets it before
     * showDialog(3); showTrackInfo, a failed asset open and cancelling the dialog clear it; it
     * survives recreation under the key GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * The running info task, kept so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Last stream address that gave no usable status page; isNewHtml returns false for it so
     * reopening that stream skips a new fetch. Declared volatile, so a write made on one thread is
     * visible to reads on another.
     */
    volatile String lastBadHtml;
    /**
     * Whether the list must come from PlaylistManager expanding the resource arrays rather than
     * being built directly; it steers onCreate, onRestart and onStop and is kept in the saved
     * state.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come with fromNotification; cleared once
     * refreshAdapter or onServiceConnected has tried to play track 0.
     */
    private boolean autoPlayPending;
    /**
     * Set while the non-configuration instance is retained and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Kind of sound awaiting permission (1 ringtone, 2 notification, 3 alarm) and the row it was
     * asked for, each -1 when nothing is pending. They carry the request across the system
     * settings screen and the runtime permission prompt, and the type doubles as the permission
     * request code.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    private CacheSession cacheHolder;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private int themeAccent = -536870913;
    /**
     * Created on the thread that builds the activity; used to post dialog removal and display so
     * they run after the current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at creation, or -1 when no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Polls the service position once a second while playing. It reposts itself only while
     * isPlaying is true, so a pause or stop ends the chain on its next run; a position of -1 shows
     * as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                // With a seek bar, the bar moves as well as the text; without one only the time
                // text is updated.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // The next poll is queued 1000 ms out on the seek bar; once playback is no
                    // longer reported, nothing is queued and the loop ends.
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    /**
     * Station index looked up once from StationNames; the share paths pass it to
     * StationNames.getStationName when no track text is available.
     */
    int accentColorIndex = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when absent or already
     * consumed; it takes priority over autoPlayPending.
     */
    private int autoPlayTrack = -1;
    private int toolbarSwatchColor;
    /**
     * Kept only while the refresh action is in the menu; null otherwise, which makes
     * showRefreshProgress defer the progress instead of showing it.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when refresh progress was asked for before the menu item existed; onCreateOptionsMenu
     * then starts it. Saved as StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * Whether the refresh action stays in the options menu; onCreate sets it whenever the list is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is up; its OK and cancel handlers clear it, and a true value in the
     * saved state counts as a pending dialog in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * These views are found lazily by id; onStop nulls the seek bar and title view so the next use
     * looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private String statusText;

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
        return getString(R.string.Shoutcastradio_1615204333_201a590511_activity_title);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared ParentChecker with the tag material.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Puts the current list into the adapter, creating the adapter on the first call, then
     * restores the saved scroll row. When both a list and the service exist it consumes the
     * auto-play flags; without the service they stay set for onServiceConnected.
     */
    private void refreshAdapter() {
        // Null only before onCreate has found the list view.
        if (recyclerView == null) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615204333_201a590511);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Runs after the adapter holds the list, so scrollToPosition has rows to reach.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean matching = playlist.isSameAs(audioService.getPlaylist());
                // Plays only if the service is stopped, or paused on a different list; a service
                // paused on this list keeps its place. Example: service paused on another list and
                // autoPlayTrack 1, so track 1 starts here.
                if (audioService.isStopped() || (audioService.isPaused() && !matching)) playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean matching = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matching)) playTrackAt(0);
            } else return;
            // Both the track and the pending branches reach this line, so a launch auto-play is
            // cleared whether or not it played; only the early return leaves it set.
            autoPlayPending = false;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON list, passing the oldest age in
     * milliseconds it may accept. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver, and NOT_LOADED leads on to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615204333_201a590511_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204333_201a590511_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Empty and without a call to super, so nothing runs here when the user leaves the screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Inflates the radio controls, wires the buttons and the list, restores dialog and menu state,
     * decides on auto-play, then either builds the list directly or starts or waits for the
     * playlist manager. Binding the audio service is left to onStart, so any auto-play decided
     * here is carried out in refreshAdapter or onServiceConnected.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        long cacheAge;
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615204333_201a590511_activity_title);
        // The controls sit in a stub; once it is inflated with the radio layout the buttons below
        // can be found, and a failed inflate hides the stub.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) musicControls.setVisibility(View.GONE);
        }
        // Each button field is looked up only when still null, and each button found gets this
        // activity as its click listener.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentColorIndex == -1) accentColorIndex = StationNames.getTitleResId(this);
        // True when the info dialog was showing or an info fetch was under way; it makes the load
        // below ask for age 0.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Goes through setTrackTitle so the restored text reaches the title view as well as
            // the field.
            if (statusText != null) setTrackTitle(statusText);
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Examples: first launch from the home screen gives true; recreation after rotation, with
        // saved state present, gives false; an intent with fromNotification true gives false, so
        // an existing session is not restarted.
        autoPlayPending = savedInstanceState == null && !fromNotification;
        // When the manager is idle, the list is checked for expansion now; when it is busy loading
        // or expanding, its broadcast will deliver the list instead.
        if (Shoutcastradio_1615204333_201a590511_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204333_201a590511_track_types, R.array.Shoutcastradio_1615204333_201a590511_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000*60*60*24 = 86,400,000 ms, one day, the same limit onRestart passes; a
                // pending info dialog asks for age 0 instead.
                if (!showingTrackInfo && !trackInfoPending) cacheAge = 1000 * 60 * 60 * 24;
                else cacheAge = 0;
                loadPlaylist(cacheAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same id expandPlaylist gives its list.
                builder.id = "Shoutcastradio_1615204333_201a590511/radio_playlist_62";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615204333_201a590511_track_files, R.array.Shoutcastradio_1615204333_201a590511_track_titles, R.array.Shoutcastradio_1615204333_201a590511_track_descriptions, R.array.Shoutcastradio_1615204333_201a590511_track_types);
                resourceBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                resourceBuilder.mode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.className = getClass().getName();
                // Built synchronously, so refreshAdapter can show it straight away.
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // Only a fresh start recomputes the flags; after recreation the values read from the
            // saved state stand.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204333_201a590511_track_types, R.array.Shoutcastradio_1615204333_201a590511_track_files);
            }
            // Progress is shown only while the manager is expanding, not while it is merely
            // loading.
            if (Shoutcastradio_1615204333_201a590511_PlaylistManager.isExpanding(this)) showRefreshProgress();
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
        // Passing -1 makes applyThemeColors take the text colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Finds the time view on first use; with no such view the text is dropped.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is about to show; dialog 3 starts
     * the task that fetches info for pendingItem and later calls showTrackInfo. The superclass is
     * called first.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // A null or empty title shows the no-title string instead.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) title.setText(R.string.track_has_no_title);
                    else title.setText(trackInfoTitle);
                }
                // Each section (artist, album, year, stream status, description) has a heading, a
                // divider line and a text view, and all three are hidden when the value is null or
                // empty. fillTrackInfo always empties artist, album and year, so after a fetch
                // those three stay hidden.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                } else {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has laid out its text;
                        // it restores the offset kept in onSaveInstanceState, or 0 after a new
                        // fetch.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) scroll.post(new Runnable() {
                            @Override
                            public final void run() {
                                scroll.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 path; without a pending item the progress dialog is simply removed.
            final AudioItem item = pendingItem;
            if (item != null) {
                // Stream items fetch the stream's status unless the address is the last one that
                // gave nothing, in which case the dialog opens at once with empty status. Example:
                // address A failed, lastBadHtml became A, so reopening A skips the fetch.
                if (item.type.isStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        TrackInfoCallback cb = new TrackInfoCallback() {
                            @Override
                            public final void onResult(String html, ShoutcastInfo info) {
                                ShoutcastInfo finalInfo = info;
                                // Empty info is recognised by identity with the object
                                // ShoutcastInfo.empty() returns, or by null; either way the
                                // address is remembered and empty info is shown.
                                if (finalInfo == null || finalInfo == ShoutcastInfo.empty()) {
                                    // Remember the address that gave no usable status page.
                                    if (isNewHtml(html)) lastBadHtml = html;
                                    finalInfo = ShoutcastInfo.empty();
                                }
                                showTrackInfo(item, finalInfo);
                            }
                        };
                        StreamInfoTask2 task = new StreamInfoTask2(cb);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else showTrackInfo(item, ShoutcastInfo.empty());
                } else {
                    pendingItem = item;
                    TrackInfoCallback cb = new TrackInfoCallback() {
                        @Override
                        public final void onResult(String html, ShoutcastInfo info) {
                            showTrackInfo(item, info);
                        }
                    };
                    // Local items are read through an asset file descriptor; other non-stream
                    // items are read from their URI by UriInfoTask.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(cb);
                        infoTask = task;
                        try {
                            String fromUri = item.uri;
                            String assetFolder = playlist != null ? playlist.assetFolder : null;
                            // Asset paths are relative to the playlist's asset folder when one is
                            // set.
                            if (assetFolder != null && !"".equals(assetFolder))
                                fromUri = assetFolder + "/" + fromUri;
                            AssetManager am = getAssets();
                            AssetFileDescriptor afd = am.openFd(fromUri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                        }
                    } else {
                        UriInfoTask task = new UriInfoTask(cb);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Same posted removal as on the asset error path, for a progress dialog shown with
                // no item to fetch.
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Creates dialog 2, the info sheet built on a freshly inflated trackInfoView, and dialog 3, an
     * indeterminate progress dialog; other ids go to the superclass. Both ways of closing dialog 2
     * clear showingTrackInfo so it is not shown again on recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog,
                        // so the next showDialog(3) builds it again; with no task running, the
                        // cancel only closes it.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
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

    /**
     * A primaryColor of -1 leaves the controls' background as it is; the text colour is applied
     * either way.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int textColor) {
        if (primaryColor != -1) {
            toolbarSwatchColor = primaryColor;
            LinearLayout musicLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicLayout != null) musicLayout.setBackgroundColor(toolbarSwatchColor);
        }
        applyThemeColors(textColor);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsAndSetRingtone.
     * If access is now granted and a request is pending, the flow resumes at the storage check
     * with the saved type and row; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                    checkStoragePermissionAndSetRingtone(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1, 2 and 3 are the pending types used as codes in
     * checkStoragePermissionAndSetRingtone, mapping to ringtone, notification and alarm; the sound
     * is set only when the first result is granted. The pending values are cleared for every code
     * afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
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
     * Items that set handled stop here; the shuffle items and anything unmatched also reach the
     * superclass. The repeat items count as handled only when a list exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // Saves the scroll row before the expansion replaces the list, so refreshAdapter
                // can restore it afterwards.
                saveListPosition();
                expandPlaylist();
                handled = true;
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            }
            // Share text by priority: what the active service reports, plus the current item's URI
            // when remote; else the selected track of this list; else the station name. Example:
            // service active with text T and a remote current item at U gives listening_to(T), a
            // space, then U.
            case R.id.share: {
                String trackText = "";
                if (audioService != null && audioService.isActive()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        trackText = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackText.length() > 0) trackText += " ";
                        trackText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    trackText = buildNowPlayingText(currentItem);
                }
                if (trackText.length() == 0)
                    trackText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.Mode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.Mode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            default:
                break;
        }
        if (handled == false) handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Share is always shown as an action with its icon. Refresh stays only when needRefreshAction
     * is set; its item is then remembered, and progress requested before the menu existed starts
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else menu.removeItem(R.id.share);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For expandable lists, coming back to the screen asks the manager for its status: EXPANDED
     * starts a new expansion, SAVED loads the file accepting a copy up to 86,400,000 ms (one day)
     * old. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615204333_201a590511_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the first fully visible row and the list's player state and index each time the screen
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * pendingItem is written only when set. The scroll offset is read from the live dialog only
     * while it is showing; otherwise the key is absent and onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with the START action once per start, binds the cache service,
     * registers whichever of the three receivers are not yet registered and refreshes the
     * controls. updatePlaybackUi does nothing until the service connects, and onServiceConnected
     * runs it again.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (serviceBound == false && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the same player type 3 the rest of the class uses.
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding it, cancels cache
     * sync, unbinds both services, unregisters the receivers and drops view references.
     * bindRequested is reset together with serviceBound so the next onStart binds again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1615204333_201a590511_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * Cancels any info fetch and drops the service reference before the superclass teardown; the
     * blink timer is stopped last.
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
        if (progressBlinker != null) progressBlinker.stop();
    }

    /**
     * Play hands this list to the service and starts it at the selected index, or 0 without a
     * list. Prev and next go to the service only while it plays this list; otherwise they move the
     * selection within the list and redraw the rows. Shuffle toggles and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                break;
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                break;
            case R.id.prev:
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            case R.id.next:
                if (isPlayingPlaylist())
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            case R.id.indicator_shuffle: {
                Playlist.Mode mode = getPlaylistMode();
                if (mode == Playlist.Mode.SEQUENTIAL)
                    setPlaylistMode(Playlist.Mode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(Playlist.Mode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                break;
            }
            case R.id.indicator_repeat: {
                // A missing list or repeat mode counts as OFF, so the cycle runs OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, each step announced by toast.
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
                break;
            }
            default:
                break;
        }
    }

    /**
     * Negative positions are ignored; any other position goes to playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected reads back. An invalid position gets no entries at all, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isTelephonyAvailable()) {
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
     * Reads the row from the item id and the action from the group id. Groups 1 to 3 start the
     * sound permission chain, 4 shares, 6 opens track info, and 11 to 19 download, play, pause,
     * stop, reset or delete through the audio and cache services.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Without write-settings access the user is first sent to the system
                        // screen, and onActivityResult resumes the chain from there.
                        if (canWriteSettings()) checkStoragePermissionAndSetRingtone(1, position);
                        else requestWriteSettingsAndSetRingtone(1, position);
                    }
                    return true;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) checkStoragePermissionAndSetRingtone(2, position);
                        else requestWriteSettingsAndSetRingtone(2, position);
                    }
                    return true;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) checkStoragePermissionAndSetRingtone(3, position);
                        else requestWriteSettingsAndSetRingtone(3, position);
                    }
                    return true;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        String shareText = "";
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(position);
                            if (selected != null) {
                                shareText = buildNowPlayingText(selected);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null) startActivity(intent);
                    }
                    return true;
                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            pendingItem = selected;
                            // onPrepareDialog for dialog 3 reads pendingItem, so it must be set
                            // before showDialog.
                            showDialog(3);
                        }
                    }
                    return true;
                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        // Only downloadable items that are not live streams can be downloaded.
                        if (selected != null && selected.isDownloadable() && !selected.type.isStream()) {
                            // Each PendingIntent below gets its own code from RequestCodes.next,
                            // since extras alone do not make PendingIntents distinct.
                            int requestCode = RequestCodes.next();
                            Playlist current = playlist;
                            String title = selected.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (current != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", current.id);
                            }
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615204333_201a590511_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            // The play intent also carries a pending intent asking the manager to
                            // load this list's JSON file.
                            Intent loadIntent = Shoutcastradio_1615204333_201a590511_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615204333_201a590511_playlist.json");
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                            // With a bound cache service the download is requested directly;
                            // otherwise a DOWNLOAD intent starts the service with the same URI,
                            // auto-play on and the pending play intent.
                            if (service != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selected.uri, false, true, service);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", service);
                                    startService(downloadIntent);
                                }
                                analyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    return true;
                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null && selected.isDownloadable() && !selected.type.isStream()) {
                            // Unbound, a DOWNLOAD intent with auto-play off is sent; bound,
                            // downloadIfMissing is called.
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                audioCacheService.downloadIfMissing(selected.uri);
                            }
                        }
                    }
                    return true;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.uri);
                        }
                    }
                    return true;
                case 14:
                case 15:
                    playTrackAt(position);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    return true;
                case 16:
                    // Pause and stop act only when the row is the current track of the list the
                    // service is playing.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    return true;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    return true;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // Resetting the row the service is on stops playback first; any other row
                        // only has its cache entry reset, and only while the cache service is
                        // bound. Rows are redrawn only when something was done.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.resetEntry(playlist.getItem(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.resetEntry(playlist.getItem(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    return true;
                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            // Deletes the cached file through the bound service, or through a
                            // DELETE intent when unbound.
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                                startService(deleteIntent);
                            } else {
                                audioCacheService.deleteDownload(selected.uri);
                            }
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds share text wrapped in the listening_to string. With a title it adds any artist, album
     * and year in parentheses, then the URI for remote items. Example: title S, artist A, year Y,
     * remote at U gives S (A, Y) U. Without a title it uses the bare URI, and a null item gives an
     * empty title.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title == null || title.length() <= 0) {
                title = "";
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    title = item.uri;
            } else {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isRemote()) {
                    if (title.length() > 0) title += " ";
                    title += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.Mode getPlaylistMode() {
        String savedMode = getPreferences().getString("PLAYLIST_MODE", null);
        Playlist.Mode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) mode = playlist.mode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.Mode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * True only when the service exists and plays a list equal to this one; broadcasts and
     * play/pause button states follow the service only in that case.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so the check passes
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stops blinking and forces the time visible, since the last tick may have hidden it; does
     * nothing before the time view is found.
     */
    private void restartBlink() {
        if (progressBlinker != null && currentTimeView != null) {
            progressBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void pauseBlink() {
        if (progressBlinker != null) progressBlinker.start();
    }

    private void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Shows the service's state only when it plays this list. The title is pulled only when the
     * title view is unknown, as after onStop or playTrackAt cleared it. The poller is removed from
     * the time view before being posted, so repeated calls do not start a second chain there.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) setCurrentTimeText(TimeFormatter.format(position));
                    else setCurrentTimeText("0:00");
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.removeCallbacks(progressUpdater);
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                // Play and pause follow isPlaying even when the service is idle.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int ringtoneNameId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneNameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneNameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneNameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(ringtoneNameId);
    }

    /**
     * Records the request, then sets the sound at once if writing to storage is allowed. Otherwise
     * it asks for WRITE_EXTERNAL_STORAGE with the type as request code, first explaining why when
     * the system says to, and onRequestPermissionsResult finishes with the saved row. Declining
     * the explanation clears the request.
     */
    private void checkStoragePermissionAndSetRingtone(int permissionType, int position) {
        pendingPermissionType = permissionType;
        pendingPermissionRequest = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Shoutcastradio_1615204333_201a590511.this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionType);
                        } else {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionType);
            return;
        }
        switch (permissionType) {
            case 1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Remembers the request and offers to open the system write-settings screen for this app with
     * request code 50; declining or cancelling clears the request.
     */
    private void requestWriteSettingsAndSetRingtone(int permissionType, int position) {
        pendingPermissionType = permissionType;
        pendingPermissionRequest = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    startActivityForResult(intent, 50);
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface di) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        });
    }

    /**
     * The same listener serves OK and Cancel, and callers tell them apart by which being
     * BUTTON_POSITIVE.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Refuses with a toast when external storage is not mounted, there is no list, the row is
     * invalid, the item is a live stream, or a ringtone is asked for without telephony. Otherwise
     * SetRingtoneService receives the item, the asset folder and the type, and reports back by
     * broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) item = playlist.getItem(position);
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Always returns radio_event: the lower-cased Radio followed by _event.
     */
    private static String analyticsEventName() {
        String e = "Radio";
        return e.toLowerCase() + "_event";
    }

    /**
     * Puts a list with this screen's id, mode, repeat OFF and class name in the manager's shared
     * slot, then starts EXPAND with the resource array ids and file name and asks for a save
     * afterwards. The result arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and
     * refresh progress shows until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615204333_201a590511_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615204333_201a590511/radio_playlist_62";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        builder.mode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = getClass().getName();
        Shoutcastradio_1615204333_201a590511_PlaylistManager.setSharedPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615204333_201a590511_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615204333_201a590511_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615204333_201a590511_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615204333_201a590511_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204333_201a590511_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * The list travels through the manager's static shared slot, since the intent carries only the
     * file name, so the slot is filled before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615204333_201a590511_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204333_201a590511_playlist.json");
        Shoutcastradio_1615204333_201a590511_PlaylistManager.setSharedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Hands a freshly loaded list to the service while keeping the selection on the playing track.
     * If the service holds a different list, it returns without handing anything over; if the
     * service holds none, the list is given as it is.
     */
    private void mergePlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureInitialized();
                if (current != loaded) {
                    if (!current.isSameAs(loaded)) {
                        return;
                    }
                    // Keep the track the service is playing selected in the new playlist.
                    int index = current.getCurrentIndex();
                    // The old index is kept only if it still points at the item the service
                    // reports playing; otherwise that item is searched by identity, then by URI.
                    // Example: index 4 but the playing item X sits at 7 in the new list, so 7 is
                    // selected; X missing gives -1 and the selection is left alone.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playing = audioService.getCurrentItem();
                        if (playing != null) {
                            index = loaded.indexOf(playing);
                            if (index == -1) {
                                index = loaded.indexOfUri(playing.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the loaded list is the service's own
                // object.
                loaded.playerState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.playerType = 3;
        }
    }

    /**
     * Selects the row, then, if the adapter has an item there and the service exists, hands over
     * this list and sends PLAY with the index. Clearing trackTitleView makes the next
     * updatePlaybackUi fetch the new title; if not yet bound it binds with the same intent,
     * otherwise the controls refresh now.
     */
    private void playTrackAt(int position) {
        boolean shouldBind = false;
        if (playlist != null) playlist.setCurrentIndex(position);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) item = adapter.getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            shouldBind = !serviceBound;
            if (shouldBind) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else updatePlaybackUi();
        }
    }

    /**
     * May be called from an info task callback. The task fields are cleared at once; the dialog
     * work is posted: remove the progress dialog, fill the fields, reset the scroll and show
     * dialog 2. onPrepareDialog reads those fields, so filling must come before showDialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    // For the pieces: showTrackInfo, and the steps of it that they take one at a time.
    static void showStreamInfo(final Shoutcastradio_1615204333_201a590511 page, final AudioItem item, final StreamInfo info) {
        page.showTrackInfo(item, ShoutcastInfo.of(info));
    }

    /**
     * Performs the same field reset showTrackInfo does, reachable without an instance method.
     */
    static void clearInfoTask(final Shoutcastradio_1615204333_201a590511 page) {
        page.infoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615204333_201a590511 page) {
        page.pendingItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615204333_201a590511 page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * Without status info the title is the item's title and the status text is empty. With info
     * the song title follows after a blank line, and the status lists online or offline (status 0
     * is offline), current and unique listeners, peak, maximum and bitrate on separate lines.
     * Artist, album and year are always emptied; the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        String shoutcast = "";
        if (info == null || info == ShoutcastInfo.empty()) {
            trackInfoTitle = item.title;
            shoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
                trackInfoTitle = item.title + eol + eol + info.getSongTitle();
            else trackInfoTitle = item.title;
            shoutcast = getString(info.status == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online) + eol + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol + getString(R.string.metadata_peak_listeners, info.peakListeners) + eol + getString(R.string.metadata_max_listeners, info.maxListeners) + eol + getString(R.string.metadata_bitrate, info.bitrate);
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False for null and for the last address that gave no status; true for anything else.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * True only with a bound cache service, a non-empty path and an existing file at the path the
     * service maps it to.
     */
    private boolean isCachedFile(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getCacheFilePath(path)).exists();
    }

    /**
     * Exactly one of play and pause is visible; playback of some other list counts as not playing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE reports no telephony.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as progress when the item exists; otherwise
     * progressActive becomes true so onCreateOptionsMenu starts it later.
     */
    private void showRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // The menu is not built yet; start the progress once it is.
            pending = true;
        }
        progressActive = pending;
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * A named preferences file, separate from the activity's own preferences that
     * restoreListPosition and saveListPosition reach through getPreferences(MODE_PRIVATE).
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Scrolls to the saved row, or row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first fully visible row, 0 when no row is fully visible, and with a list also its
     * player state name and current index; commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
    }

    /**
     * Applies the mode to this list and to the service's list, which may be the same object, and
     * saves it under PLAYLIST_MODE, which getPlaylistMode reads first, so lists loaded later get
     * it too. The toast shows only for non-empty text.
     */
    private void setPlaylistMode(Playlist.Mode mode, String announceText) {
        if (playlist != null) {
            playlist.mode = mode;
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.mode = mode;
        }
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (announceText != null && announceText.length() > 0) showToast(announceText);
    }

    /**
     * Sets the repeat mode on the service and this list and saves it under REPEAT_MODE; the menu
     * items pass no text, so only the repeat indicator announces the change.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String announceText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (announceText != null && announceText.length() > 0) showToast(announceText);
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A value of -1 means the text colour comes from the toolbar theme, and if that attribute is
     * missing the previous colour stays. The accent falls back to the text colour. Play, pause and
     * stop are tinted with SRC_IN, and the title and time take the text colour.
     */
    private void applyThemeColors(int themeTextColor) {
        if (themeTextColor == -1) {
            int resId = R.attr.toolbar_theme;
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, resId);
            if (toolbarTheme != 0) {
                Context themeContext = ThemeUtils.createThemedContext(this, toolbarTheme);
                accentColor = ThemeUtils.getTextColor(themeContext);
            }
        } else accentColor = themeTextColor;
        themeAccent = accentColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setTextColor(accentColor);
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setTextColor(accentColor);
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither result needs a change on this screen.
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies PlaylistManager results: a loaded or expanded list replaces this one, NOT_LOADED
     * starts an expansion, and an expansion error ends the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the field is replaced: the service follows the new list only if
                // it had none or was playing a list equal to the old one.
                boolean playerActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.Mode playlistMode = getPlaylistMode();
                Playlist updated = Shoutcastradio_1615204333_201a590511_PlaylistManager.getSharedPlaylist();
                if (updated != null) {
                    playlist = updated;
                    // Each incoming list gets repeat OFF and the current shuffle mode before it is
                    // merged.
                    playlist.repeatMode = repeatMode;
                    playlist.mode = playlistMode;
                    mergePlaylist(playlist);
                    // Once the list is merged, refreshAdapter may start a pending auto-play.
                    refreshAdapter();
                    // Only loads are saved back here; expansions were requested with
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (playerActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) pauseBlink();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playerActive = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.Mode playlistMode = getPlaylistMode();
                Playlist updated = Shoutcastradio_1615204333_201a590511_PlaylistManager.getSharedPlaylist();
                if (updated != null) {
                    playlist = updated;
                    playlist.repeatMode = repeatMode;
                    playlist.mode = playlistMode;
                    mergePlaylist(playlist);
                    refreshAdapter();
                    if (playerActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204333_201a590511.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The STATUS extra must name a PlaylistStatus; only ERROR_EXPANDING changes
                    // the screen.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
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

    /**
     * Mirrors the service's broadcasts onto the controls, and only while the service plays this
     * list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // STATE must carry a PlaybackState name; Enum.valueOf throws for a null or unknown
                // name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A stop resets time and buttons and blanks the title unless it already reads
                    // no_track.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        restartBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        restartBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        restartBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        pauseBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION reads as 0.
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; when the service is stopped while a real title is
                // showing, the title is blanked instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Service error messages are shown in the title line.
                String msg = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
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
     * Reconciles the cache service's records with files on disk and with what the service is
     * playing, off the main thread, and returns whether anything changed; onPostExecute then
     * redraws the rows. It reads the activity's fields through activity.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615204333_201a590511 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // With caching off, every cached record is treated as missing its file.
                boolean storageReady = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playingThis = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, the rows are compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem current = playingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.sameAs(current);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked cached whose file is gone, or with caching off,
                                // is marked not downloaded. One in DOWNLOADED state but not marked
                                // cached becomes cached if its file exists, else goes back to
                                // NONE.
                                if (cacheItem.cached) {
                                    if (!(storageReady && activity.isCachedFile(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageReady && activity.isCachedFile(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items download when auto-download is on; a PLAYING or
                                // STREAMING mark on a row the service is not playing becomes
                                // STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThis || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current row is marked STREAMING or PLAYING while
                            // playing and PAUSED while paused.
                            if (playingThis && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run; continue skips records that
                    // need no change, so changed is set only after an update.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (storageReady && activity.isCachedFile(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageReady && activity.isCachedFile(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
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

        /**
         * Redraws the rows only when the task was not cancelled and something changed, and skips
         * it when the list view is gone.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled()) {
                if (changed.booleanValue()) {
                    if (activity.recyclerView == null) {
                        return;
                    }
                    android.support.v7.widget.RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
                    if (localAdapter != null) {
                        localAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
