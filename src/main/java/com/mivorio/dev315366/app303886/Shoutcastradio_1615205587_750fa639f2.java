/*
 * Runs the radio playlist screen. It lists tracks and streams in a RecyclerView, drives playback
 * by sending action intents to AudioService, and reflects the service's state in the play, pause
 * and stop controls, the title line and the elapsed time. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop unbinds whichever
 * services have connected and unregisters the receivers, so those fields are only usable in
 * between. The playlist is either built at once from resource arrays or, when those arrays are
 * expandable, loaded, expanded and saved by the playlist manager service, whose broadcasts swap in
 * a new Playlist and pass it to the audio service. A managed progress dialog fetches track details
 * on background tasks and then opens the details dialog, and the context menu sends ringtone,
 * notification and alarm requests through the write-settings screen and the storage permission
 * before starting SetRingtoneService.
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
import android.support.annotation.Nullable;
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
 * The activity is its own view click listener, its own list row click listener and its own row
 * context-menu listener; refreshPlaylistView passes this same instance three times when it creates
 * the PlaylistAdapter.
 */
public class Shoutcastradio_1615205587_750fa639f2 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * with the "material" key.
     */
    private static @Nullable MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Key in this activity's own preferences (getPreferences) for the first fully visible list
     * row. saveListScroll writes it on pause and on refresh, and restoreListScroll reads it back
     * after each playlist refresh.
     */
    private static final String REGISTRY_VALUE_LIST_INDEX = "listIndex";

    /**
     * Set as the builder key both for the playlist built from resources in onCreate and for the
     * empty playlist handed to the manager in expandPlaylist, so both paths produce playlists
     * under the same key.
     */
    private static final String PLAYLIST_ID = "Shoutcastradio_1615205587_750fa639f2/radio_playlist_66";
    /**
     * File name the playlist manager uses for LOAD, SAVE and EXPAND, and that createLoadIntent
     * receives when building the reload intent for cache-and-play.
     */
    private static final String PLAYLIST_FILE = "Shoutcastradio_1615205587_750fa639f2_playlist.json";
    /**
     * Passed to AudioCacheService.setCacheFile on every cache-service connection.
     */
    private static final String CACHE_FILE = "audio_cache.dat";
    /**
     * Merged into the cache service with mergeCache right after the cache file is set, on every
     * connection.
     */
    private static final String CACHE_STATS_FILE = "Shoutcastradio_1615205587_750fa639f2_cache.dat";

    /**
     * Bundle key under which pendingTrackItem is saved; onCreate treats a restored item as an info
     * fetch still in progress.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

    // Context menu groups
    private static final int RINGTONE_CATEGORY = 1;
    /**
     * The group id identifies the action and the item id carries the playlist position;
     * onContextItemSelected splits a chosen MenuItem back into these two values.
     */
    private static final int NOTIFICATION_CATEGORY = 2;
    private static final int ALARM_CATEGORY = 3;
    private static final int SHARE_CATEGORY = 4;
    private static final int TRACKINFO_CATEGORY = 6;
    private static final int CACHE_AND_PLAY_CATEGORY = 11;
    private static final int QUEUE_CACHE_CATEGORY = 12;
    private static final int CANCEL_CACHE_CATEGORY = 13;
    private static final int PLAY_CATEGORY = 14;
    private static final int PLAY_ALT_CATEGORY = 15;
    private static final int PAUSE_CATEGORY = 16;
    private static final int STOP_CATEGORY = 17;
    private static final int CLEAR_TIMES_PLAYED_CATEGORY = 18;
    private static final int DECACHE_CATEGORY = 19;

    // Storage permission request codes
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    /**
     * These codes are stored in pendingPermissionRequest, passed to requestPermissions, and mapped
     * back to a RingtoneManager type in onRequestPermissionsResult and in handleStoragePermission.
     */
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult resumes the pending
     * ringtone request when it sees this code.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private static boolean isFirstRun = true;
    /**
     * -1 means not yet resolved; onCreate replaces it with StationNames.getTitleResId, and the
     * share paths pass it to StationNames.getStationName for the fallback text.
     */
    int defaultColor = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerSource = PlayerType.STREAM;
    /**
     * Keeps this initial value until applyThemeColor receives a colour other than -1 or finds a
     * toolbar theme; it tints play, pause and stop and colours the title and time texts.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;
    /**
     * Both pending values use -1 for "nothing pending" and are always set together and cleared
     * together; they carry a ringtone request across the write-settings screen and the permission
     * dialog.
     */
    private int pendingPermissionRequest = -1;
    private int pendingRingtoneTrack = -1;
    /**
     * With these three false, onCreateContextMenu adds no ringtone, notification or alarm entries,
     * and onContextItemSelected also checks them before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * shareMenuEnabled governs the context-menu share entry; shareActionEnabled governs whether
     * the action-bar share item is kept or removed.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    private static final String RADIO_EVENT = "Radio";

    protected @Nullable RecyclerView recyclerView;
    protected @Nullable LinearLayoutManager layoutManager;

    private Toast toast = null;

    /**
     * Display rotation captured once in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists and survives rotation through the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is built, or when refresh was removed; startRefreshAnimation
     * falls back to setting refreshAnimating while it is null.
     */
    private @Nullable MenuItem refreshMenuItem;

    /**
     * Inflated once by onCreateDialog for the details dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Only cleared here, when the cache service disconnects.
     */
    private @Nullable CacheSession pendingLoad;
    private @Nullable Playlist playlist;

    private @Nullable AudioServiceReceiver audioServiceReceiver;
    private @Nullable AudioService audioService;
    /**
     * serviceBound becomes true only in onServiceConnected. bindingInProgress is set as soon as a
     * bind is requested, so onStart does not bind a second time while a connection is pending.
     * onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;

    private @Nullable SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text given to setTrackTitle, even when the title view was missing. It is saved and
     * restored, and compared with the no_track string to decide whether a stop should blank the
     * title.
     */
    private String statusText;

    private @Nullable AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    private @Nullable CacheSyncTask cacheSyncTask;

    private @Nullable PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True only on a fresh launch that did not come from the notification; refreshPlaylistView or
     * the player connection consumes it once and then clears it.
     */
    private boolean autoPlayOnStart;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when absent; it takes
     * precedence over autoPlayOnStart and is reset to -1 after one use.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Set when the instance is retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * Whether the resource arrays describe an expandable playlist; it selects the manager-service
     * path in onCreate, onRestart and onStop, and it is saved in the instance state.
     */
    private boolean playlistExpandable;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * True means a refresh animation was requested while no refresh menu item existed;
     * onCreateOptionsMenu starts it once the item is found. It is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshAnimating;
    private @Nullable SeekBar seekBar;

    private @Nullable ImageButton playButton;
    private @Nullable ImageButton pauseButton;
    private @Nullable ImageButton stopButton;

    private @Nullable TextView trackTitleView;
    private @Nullable TextView currentTimeView;

    /**
     * Visibility phase of the blinking time text; it starts false, so the first tick hides the
     * text.
     */
    private boolean timerToggleState = false;

    /**
     * Each timer tick toggles the elapsed-time view: with the flag starting false, tick one hides
     * the view, tick two shows it, and so on. The audio receiver starts the timer when playback
     * pauses. Preparing, Playing and Stopped stop it and force the view visible, so a stop never
     * leaves the time hidden.
     */
    private @Nullable BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            // The view is looked up lazily by setElapsedTime, so a tick before the first time
            // update does nothing.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timerToggleState ? View.VISIBLE : View.INVISIBLE);
                timerToggleState = !timerToggleState;
            }
        }
    });

    /**
     * Managed dialog ids passed to showDialog and removeDialog and handled in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Contents of the details dialog, written by the track-info listener or by applyTrackInfo just
     * before showDialog, and saved and restored so the dialog can be rebuilt after rotation.
     */
    @Nullable String trackInfoTitle;
    @Nullable String trackInfoAlbum;
    @Nullable String trackInfoArtist;
    @Nullable String trackInfoYear;
    @Nullable String trackInfoShoutcast;
    @Nullable String trackInfoDescription;
    /**
     * Vertical scroll of the details dialog; captured on save only while the dialog is showing,
     * and reset to 0 whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown
     * and cleared when a task reports or is cancelled, so a non-null value after restore means the
     * fetch must start again.
     */
    @Nullable AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    @Nullable TrackInfoTask trackInfoTask;
    /**
     * Compared by isDifferentBadHtml with a stream URL to decide whether to start a
     * StreamInfoTask; it is volatile because task callbacks can run off the main thread.
     */
    volatile String lastBadHtml;

    /**
     * Created while the activity is constructed on the main thread; task callbacks post to it so
     * that dialog and field updates run on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615205587_750fa639f2_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return RADIO_EVENT;
    }

    /**
     * Lower-cases "Radio" in the default locale and appends "_event", which gives "radio_event".
     */
    private static String getRadioEventName()
    {
        return RADIO_EVENT.toLowerCase() + "_event";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved only when non-null, so on restore a null item and a missing key mean the same
        // thing.
        if (pendingTrackItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken only while the details dialog is up; otherwise no
        // "TrackInfoScrollY" key is written and onCreate falls back to 0.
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

        // A pending, not yet started refresh animation is stored here so the recreated menu can
        // start it.
        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615205587_750fa639f2_activity_title);

        // The stub is given the radio controls layout before it is inflated. An inflated id of
        // NO_ID keeps the ids inside that layout, so the button lookups below still find them.
        final ViewStub toolbarStub = (ViewStub) findViewById(R.id.music_controls);
        if (toolbarStub != null) {
            toolbarStub.setLayoutResource(R.layout.radio_controls);
            toolbarStub.setInflatedId(View.NO_ID);
            View inflated = toolbarStub.inflate();
            // If the stub produced no view, it is hidden so the empty slot takes no space.
            if (inflated == null) {
                toolbarStub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up once and the lookups are null-guarded, because
        // updatePlayPauseButtons repeats them lazily for layouts without these ids.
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

        // The recycler is the one view this method does not null-check; the fixed-size hint lets
        // RecyclerView skip relayout when only row contents change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once, while still at its -1 default.
        if (defaultColor == -1) {
            defaultColor = StationNames.getTitleResId(this);
        }

        // True when the details dialog was open or a details fetch was pending before recreation;
        // either case makes the playlist load ask for a fresh copy (maxAge 0).
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restores the last status line at once, before the service reconnects and sends new
            // text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // -1 when the launching intent has no "AutoPlayTrack" extra, which leaves the
            // autoPlayOnStart path in charge.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a cold launch gives null state and no notification flag, so this is true; a
        // rotation (state present) or a launch from the notification gives false, so playback is
        // never restarted by those.
        autoPlayOnStart = savedInstanceState == null && !fromNotification;

        // If the manager is not already loading, either a load is requested (expandable arrays) or
        // a playlist is built here from the four resource arrays. If it is loading, its
        // PLAYLIST_LOADED broadcast will supply the list, so only the flags are set up.
        if (!Shoutcastradio_1615205587_750fa639f2_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205587_750fa639f2_track_types,
                R.array.Shoutcastradio_1615205587_750fa639f2_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload immediately while track info is being shown, otherwise accept a cached playlist up to a day old
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // The key is set on the plain builder before withResources; the builder it returns
                // is the one whose source, modes and id are set and which is built.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.key = PLAYLIST_ID;
                Playlist.Builder resourceBuilder = builder.withResources(this,
                    R.array.Shoutcastradio_1615205587_750fa639f2_track_files, R.array.Shoutcastradio_1615205587_750fa639f2_track_titles,
                    R.array.Shoutcastradio_1615205587_750fa639f2_track_descriptions, R.array.Shoutcastradio_1615205587_750fa639f2_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // After a rotation the restored playlistExpandable and needRefreshAction are kept;
            // they are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205587_750fa639f2_track_types,
                    R.array.Shoutcastradio_1615205587_750fa639f2_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The menu may not exist yet, so this usually just records refreshAnimating for
            // onCreateOptionsMenu to act on.
            if (Shoutcastradio_1615205587_750fa639f2_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // maps the volume buttons to music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        // getDefaultDisplay may return null, in which case lastRotation stays -1.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyThemeColor to take the text colour from the toolbar theme attribute rather
        // than from a swatch.
        applyThemeColor(-1);
    }

    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action falls back to the station name when nothing is playing, so it is shown
        // regardless of playback.
        if (shareActionEnabled) {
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

        // Capturing refreshMenuItem here is what lets startRefreshAnimation and
        // stopRefreshAnimation act; without it they only update the flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            // Always answers with a toast; no scroll to the current track takes place here.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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

            // Prefers the service: its now-playing text formatted into listening_to, followed by a
            // space and the current item's URI when that item is remote. Without an active service
            // it uses the local playlist's current item. When both give an empty text, the station
            // name is used.
            case R.id.share:
                String now_playing = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        now_playing = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (now_playing.length() > 0) {
                            now_playing += " ";
                        }
                        now_playing += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    now_playing = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (now_playing.length() == 0) {
                    now_playing = getString(R.string.listening_to, StationNames.getStationName(this, defaultColor));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, now_playing);
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is stored first so that restoreListScroll, run when
                // PLAYLIST_EXPANDED arrives, returns to the same row.
                saveListScroll();
                expandPlaylist();
                getRadioEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // The player type is set both on the bound service and in the intent; the track
                // index falls back to 0 when no playlist has loaded.
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                getRadioEventName();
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
            // isPlaylistPlaying checks that the service holds this playlist, which also guarantees
            // audioService is non-null for the intent below.
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes and names the new one in a toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the current mode counts
            // as OFF, so the first tap selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    /**
     * Applies the mode to the service and to the local playlist, then persists its enum name under
     * "REPEAT_MODE" with a synchronous commit. The options menu passes null text, so only the
     * indicator button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist (often the same object)
     * and stores the name under "PLAYLIST_MODE", which getShuffleMode reads back as its first
     * choice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        // The service's playlist is updated separately because it may be a different Playlist
        // instance from the one this activity shows.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; a back press
     * or outside tap goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            // The inflated view is kept in trackInfoView because onPrepareDialog fills it on every
            // showing.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate, because no task reports progress.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Only acts while a task exists; a task that has already reported has
                        // cleared trackInfoTask, so a late cancel has no effect.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // After recreation the dialog can be shown before showingTrackInfo is true or
                // before the view exists; both cases leave it as it is.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title is replaced with the track_has_no_title text
                    // instead of being hidden; the other four sections are hidden whole when
                    // empty.
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section has a heading, a divider line and a text view that are
                // shown or hidden together; for example, an empty artist hides all three artist
                // views.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Only the description section restores the scroll offset, since it is the
                        // section that makes the content long.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out the new
                            // texts.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Picks a fetcher by item type: streams use StreamInfoTask unless
                // isDifferentBadHtml rejects the URL, bundled assets use AssetInfoTask on an
                // opened descriptor, and other URIs use UrlInfoTask. Each path ends by removing
                // this dialog and usually showing the details dialog.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // The stream listener is an anonymous inner class holding item, so
                    // applyTrackInfo receives the item that started the request.
                    if (item.type.isStream()) {
                        // When the URL equals lastBadHtml, no fetch is made and applyTrackInfo
                        // gets StreamInfo.empty(), which shows only the item's title and
                        // description.
                        if (isDifferentBadHtml(item.uri)) {
                            pendingTrackItem = item;
                            StreamInfoListener streamInfoListener = new StreamInfoListener()
                            {
                                @Override
                                public void onTaskResult(StreamInfo streamInfo)
                                {
                                    applyTrackInfo(item, streamInfo);
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoListener);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            applyTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        // The listener clears the task and pending item at once, then posts the UI
                        // work to the handler's thread.
                        pendingTrackItem = item;
                        TrackInfoTaskListener trackInfoListener = new TrackInfoTaskListener()
                        {
                            @Override
                            public void onTaskResult(final StrategoTrack track)
                            {
                                // Both fields are cleared before posting, so a rotation between
                                // the callback and the posted runnable does not restart the fetch.
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = track != null ? track.title : item.title;
                                            trackInfoAlbum = track != null ? track.album : "";
                                            trackInfoArtist = track != null ? track.artist : "";
                                            trackInfoYear = track != null ? track.year : "";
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
                        // Asset paths are relative to the playlist folder when it has one; for
                        // example, folder "tracks" with uri "a.mp3" opens "tracks/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoListener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String path = item.uri;
                                String folderName = playlist != null ? playlist.folder : null;
                                // Both null and empty folder names leave the path as the plain
                                // URI.
                                if (folderName != null && !"".equals(folderName)) {
                                    path = folderName + "/" + path;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            showingTrackInfo = false;
                                        }
                                    });
                                }
                            }
                        } else {
                            UrlInfoTask urlInfoTask = new UrlInfoTask(trackInfoListener);
                            trackInfoTask = urlInfoTask;
                            urlInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item to fetch, the progress dialog is removed through the handler
                    // instead of inline, because this code runs while that dialog is being
                    // prepared.
                    if (handler != null) {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                showingTrackInfo = false;
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Turns a stream result into details-dialog fields. The title gains the stream name below a
     * blank line, and the shoutcast section lists online status, current and unique listeners,
     * peak, maximum and bitrate. Artist, album and year are cleared, because streams carry none
     * here.
     */
    void applyTrackInfo(final AudioItem item, final StreamInfo info)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // StreamInfo.empty() is compared by identity; both it and null produce a plain
                    // title and an empty shoutcast section.
                    if (info != null && info != StreamInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        // Example: item title "Station" and stream name "Jazz" give "Station", two
                        // line separators, then "Jazz"; an empty stream name leaves "Station".
                        trackInfoTitle = info.getName().length() > 0 ? item.title + newline + newline + info.getName() : item.title;
                        trackInfoShoutcast = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + newline + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                            + newline + getString(R.string.metadata_peak_listeners, info.peakListeners)
                            + newline + getString(R.string.metadata_max_listeners, info.maxListeners)
                            + newline + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * A fixed preferences file name rather than this class's own preferences, so repeat and
     * shuffle settings live in the file named here, apart from the per-activity scroll
     * preferences.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved preference wins. Otherwise the mode comes from the local playlist, then from the
     * service, and finally SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        String savedMode = getPlayerPreferences().getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored text is not one of the enum's
        // names.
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
     * Scrolls to the saved row, or to row 0 when nothing was saved.
     */
    private void restoreListScroll()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(REGISTRY_VALUE_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row plus, when a playlist exists, its playback state name and
     * current index, all in one synchronous commit.
     */
    private void saveListScroll()
    {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (for example an empty list, or no row fully visible) is stored as 0 so
            // restoreListScroll always gets a valid row.
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(REGISTRY_VALUE_LIST_INDEX, listIndex);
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
     * Called when a toolbar swatch is ready. An rgb of -1 keeps the controls' background as it is,
     * and the title colour always goes through applyThemeColor.
     */
    @Override
    protected void onToolbarSwatchReady(int rgb, int titleColor)
    {
        if (rgb != -1) {
            toolbarColor = rgb;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(titleColor);
    }

    /**
     * Chooses the primary colour, then derives the secondary colour from the theme's accent, then
     * tints the play, pause and stop images and colours the title and time texts.
     */
    private void applyThemeColor(int themeColor)
    {
        // With -1 and no toolbar theme attribute, primaryColor keeps whatever value it already
        // had.
        if (themeColor == -1) {
            int android_themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (android_themeId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, android_themeId));
                primaryColor = themeColor;
            }
        } else {
            primaryColor = themeColor;
        }
        // The secondary colour stays equal to the primary one unless the toolbar theme supplies an
        // accent.
        secondaryColor = primaryColor;
        int android_themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (android_themeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, android_themeId), primaryColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }

        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(primaryColor);
        }

        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        if (position < 0) {
            return;
        }
        // Start playing the selected item
        playTrackAt(position);
        getRadioEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Track info is offered only when the row has an item; otherwise the header uses the
            // generic menu title.
            menu.add(TRACKINFO_CATEGORY, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony; hasTelephony counts a missing TelephonyManager
        // as having it.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(RINGTONE_CATEGORY, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(NOTIFICATION_CATEGORY, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(ALARM_CATEGORY, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(SHARE_CATEGORY, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int category = item.getGroupId();
        switch (category) {
            // Setting pendingTrackItem before showDialog is required: onPrepareDialog reads it to
            // start the fetch.
            case TRACKINFO_CATEGORY:
                if (playlist != null) {
                    AudioItem itemAt = playlist.getItem(position);
                    if (itemAt != null) {
                        pendingTrackItem = itemAt;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case RINGTONE_CATEGORY:
                if (ringtoneMenuEnabled) {
                    // Ringtone, notification and alarm share one order: first the write-settings
                    // permission (needed from Android M), then the storage permission, and only
                    // then setAsRingtone.
                    if (canWriteSettings()) {
                        handleStoragePermission(PERMISSION_REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsFor(PERMISSION_REQUEST_RINGTONE, position);
                    }
                }
                break;

            case NOTIFICATION_CATEGORY:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsFor(PERMISSION_REQUEST_NOTIFICATION, position);
                    }
                }
                break;

            case ALARM_CATEGORY:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(PERMISSION_REQUEST_ALARM, position);
                    } else {
                        requestWriteSettingsFor(PERMISSION_REQUEST_ALARM, position);
                    }
                }
                break;

            case SHARE_CATEGORY:
                // Builds the same text as the options-menu share but for the chosen row, and
                // starts no chooser when the row or playlist is missing.
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem itemAt = playlist.getItem(position);
                        if (itemAt != null) {
                            String now_playing = buildNowPlayingText(itemAt);
                            // buildNowPlayingText always formats listening_to, so in practice the
                            // station-name fallback is only reached when that format yields
                            // nothing.
                            if (now_playing.length() == 0) {
                                now_playing = getString(R.string.listening_to, StationNames.getStationName(this, defaultColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, now_playing);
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

            case PLAY_CATEGORY:
            case PLAY_ALT_CATEGORY:
                playTrackAt(position);
                getRadioEventName();
                getActivityTitleForAnalytics();
                break;

            // Cancelling needs the bound cache service; without it this entry does nothing.
            case CANCEL_CACHE_CATEGORY:
                if (playlist != null && audioCacheService != null) {
                    AudioItem itemAt = playlist.getItem(position);
                    if (itemAt != null) {
                        audioCacheService.cancelDownload(itemAt.uri);
                    }
                }
                break;

            // Queues a download only for downloadable, non-stream items. When unbound, the cache
            // service is started with a DOWNLOAD intent and AUTOPLAY false, and when bound
            // downloadIfMissing is called directly.
            case QUEUE_CACHE_CATEGORY:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (trackItem.isDownloadable() && !trackItem.type.isStream()) {
                            // The application context keeps the started service independent of
                            // this activity's lifetime.
                            if (audioCacheService == null) {
                                Intent i = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                                i.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                i.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(i);
                            } else {
                                audioCacheService.downloadIfMissing(trackItem.uri);
                            }
                        }
                    }
                }
                break;

            // Deletes the cached copy through the bound service, or starts the service with a
            // DELETE intent when not bound.
            case DECACHE_CATEGORY:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(),
                                AudioCacheService.class);
                            i.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                            startService(i);
                        } else {
                            audioCacheService.deleteDownload(trackItem.uri);
                        }
                    }
                }
                break;

            // Downloads the item and, on completion, has the cache service fire a PendingIntent
            // that plays it on AudioService. That intent carries the track index, playlist id,
            // manager action prefix, optional title and a nested PendingIntent that reloads the
            // playlist file.
            case CACHE_AND_PLAY_CATEGORY:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (trackItem.isDownloadable() && !trackItem.type.isStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(), so the play intent and the nested load intent
                            // are kept as separate PendingIntents.
                            int nextRequestCode = RequestCodes.next();
                            Playlist cachePlaylist = playlist;
                            String title = trackItem.title;
                            // The play intent goes directly to AudioService, so it works even if
                            // this activity is gone when the download finishes.
                            Intent autoPlayIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                            autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (cachePlaylist != null) {
                                autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", cachePlaylist.id);
                            }
                            autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615205587_750fa639f2_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }

                            // The manager builds the load intent for PLAYLIST_FILE, so the
                            // playlist can be reloaded from disk before the track plays.
                            Intent loadIntent = Shoutcastradio_1615205587_750fa639f2_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
                            autoPlayIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, nextRequestCode, autoPlayIntent, 0);
                            // A null PendingIntent means neither download nor playback is started,
                            // and the user gets an error toast.
                            if (autoPlayPendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(trackItem.uri, false, true, autoPlayPendingIntent);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
                                    i.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    i.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
                                    startService(i);
                                }
                                getRadioEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            // Pause and stop act only when the service holds this playlist and the chosen row is
            // its current track; any other row does nothing.
            case PAUSE_CATEGORY:
                if (audioService != null && playlist != null) {
                    boolean changePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // Auto-play is switched off first so the pause or stop is not followed by an
                    // automatic restart.
                    if (changePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case STOP_CATEGORY:
                if (audioService != null && playlist != null) {
                    boolean changePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (changePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // Resets the item's downloaded size to 0. If the row is the service's current track,
            // playback is stopped first; either way the rows are redrawn only when the cache
            // service was available or playback was stopped.
            case CLEAR_TIMES_PLAYED_CATEGORY:
                if (audioService != null && playlist != null) {
                    boolean changePlaylist = playlist.isSameAs(audioService.getPlaylist());
                    boolean changed = false;
                    // Stopping comes before the reset so the player is not still using the entry
                    // when its size is set to 0.
                    if (changePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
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

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            // The status is read from the manager, so a load or expansion started before the stop
            // is not repeated.
            PlaylistStatus status = Shoutcastradio_1615205587_750fa639f2_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Only reload if the saved playlist is more than a day old
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        playerSource = PodcastPreferences.getPlayerType(this);
        // The START action and the player type extra go into the bind intent; bindingInProgress
        // blocks a second bind until onStop resets it.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;

            Intent i = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the player binding, this bind has no guard; onStop unbinds it only after it has
        // connected.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, which keeps register and unregister paired.
        if (audioServiceReceiver == null) {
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

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // If the service is already connected from an earlier bind this brings the display up to
        // date; otherwise the connection callback does it.
        updateNowPlaying();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        saveListScroll();
        retainingInstance = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The isSaving check keeps a second SAVE from being queued while one is in progress.
        if (playlistExpandable && !Shoutcastradio_1615205587_750fa639f2_PlaylistManager.isSaving(this)) {
            savePlaylistState();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Only connected services are unbound; a bind still pending is not unbound here.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing trackTitleView makes the next updateNowPlaying rewrite the title from the
        // service, since it only sets the title while this view is null.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    private boolean isDifferentBadHtml(String url)
    {
        return (url != null && !url.equals(lastBadHtml));
    }

    private boolean cacheFileExists(String filePath)
    {
        return audioCacheService != null && filePath != null && filePath.length() > 0
            && new File(audioCacheService.getCacheFilePath(filePath)).exists();
    }

    /**
     * Background pass that reconciles the cache service's records with the files on disk and with
     * the player's state for every playlist item. It returns whether any record changed, so
     * onPostExecute redraws the list only then. It reads the activity's fields from a worker
     * thread.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        Shoutcastradio_1615205587_750fa639f2 activity;

        CacheSyncTask(Shoutcastradio_1615205587_750fa639f2 activity)
        {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean needUpdate = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean expireOnDelete = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // When the service plays another list, every item is compared against
                    // AudioItem.empty(), so no row counts as the current track.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isSameTrack = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // An offline-kept item loses its downloaded mark when caching is
                                // off or its file is gone; a DOWNLOADED item is re-marked if its
                                // file exists and reset to NONE otherwise.
                                if (cacheItem.keepOffline) {
                                    if (!(expireOnDelete && activity.cacheFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (expireOnDelete && activity.cacheFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    needUpdate = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED items are downloaded only when auto-download is on, and
                                // only if downloadable and not a stream. PLAYING or STREAMING on
                                // any row other than the current track becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isSameTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                            // Only the service's current track in this playlist gets its state
                            // from the player below.
                            if (!isCurrentPlaylist || !isSameTrack) {
                                continue;
                            }
                            // The current track becomes STREAMING or PLAYING while playing and
                            // PAUSED while paused; a stopped player leaves its state as it is.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                needUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without the player, an offline item whose file is present is skipped, and
                    // non-DOWNLOADED items are skipped, so only the file checks can set
                    // needUpdate.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.keepOffline) {
                                    if (expireOnDelete && activity.cacheFileExists(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (expireOnDelete && activity.cacheFileExists(cacheItem.filePath)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                needUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return Boolean.valueOf(needUpdate);
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Boolean needUpdate)
        {
            if (!isCancelled() && needUpdate && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A maxAge of 0 is what onCreate passes while track info is shown, so the manager does not
     * reuse a saved copy; the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge)
    {
        // Kick off refresh service to get the playlist -- will receive a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED local broadcast
        Intent playlistLoadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1615205587_750fa639f2_PlaylistManager.class);
        playlistLoadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        playlistLoadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistLoadIntent);
    }

    /**
     * Hands the manager an empty playlist carrying this activity's key, id and modes, together
     * with the four resource array ids. The manager expands it, saves it to PLAYLIST_FILE, and
     * broadcasts PLAYLIST_EXPANDED, whose handler stops the animation started here.
     */
    private void expandPlaylist()
    {
        Intent playlistExpandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1615205587_750fa639f2_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.key = PLAYLIST_ID;
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        // The playlist travels through a static setter on the manager, not through the intent, so
        // it must be set before startService.
        Shoutcastradio_1615205587_750fa639f2_PlaylistManager.setCurrentPlaylist(builder.build());
        int filesResourceId = R.array.Shoutcastradio_1615205587_750fa639f2_track_files;
        int titlesResourceId = R.array.Shoutcastradio_1615205587_750fa639f2_track_titles;
        int descriptionsResourceId = R.array.Shoutcastradio_1615205587_750fa639f2_track_descriptions;
        int typesResourceId = R.array.Shoutcastradio_1615205587_750fa639f2_track_types;
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", filesResourceId);
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", titlesResourceId);
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResourceId);
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResourceId);
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // With saving requested here, the EXPANDED handler does not call savePlaylistState itself.
        playlistExpandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistExpandIntent);

        startRefreshAnimation();
    }

    /**
     * Shows the refresh item's action view as the busy indicator; with no item yet,
     * refreshAnimating stays true so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation()
    {
        boolean started;
        if (refreshMenuItem != null) {
            // expandActionView replaces the refresh icon with its action view until
            // collapseActionView is called.
            MenuItemCompat.expandActionView(refreshMenuItem);
            started = true;
        } else {
            started = false;
        }
        // Remember to start it once the menu item exists
        refreshAnimating = !started;
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * One Toast is reused, so rapid mode changes replace the visible text instead of queuing
     * several toasts.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0) {
            // The toast is created with an empty text and filled below; empty or null requests
            // never reach it.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Despite the name, true whenever the bound service holds the same playlist as this activity,
     * whether or not audio is playing.
     */
    private boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Exactly one of play and pause is visible: pause only while playing this activity's playlist,
     * play in every other case.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // A service playing another list still shows play here, so pressing it switches the
        // service to this playlist.
        boolean showPause = isPlaying && isPlaylistPlaying();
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
     * statusText is recorded before the view lookup, so the text is saved in the instance state
     * even when no title view exists.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setElapsedTime(String title)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(title);
        }
    }

    /**
     * Only updates when the service holds this playlist. It sets the title when the title view was
     * reset, shows the position or "0:00", starts the one-second progress updater while playing,
     * and syncs the play and pause buttons.
     */
    private void updateNowPlaying()
    {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means the service has none, so "0:00" is shown.
                setElapsedTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing the pending updater first keeps repeated calls from stacking
                    // several once-a-second updaters.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void playTrackAt(int position)
    {
        if (playlist != null) {
            // The local index is set first so the list can highlight the row even when no service
            // is bound.
            playlist.setCurrentIndex(position);
        }

        // The item is looked up through the adapter; with no adapter or no item, nothing is sent
        // to the service.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);

            // Forces the next updateNowPlaying to reload the title for the new track.
            trackTitleView = null;
            // If the service is not bound yet, the play intent also binds it and
            // onServiceConnected refreshes the display; otherwise the display updates now.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings for error toasts.
     */
    private String getRingtoneTypeLabel(int ringtoneType)
    {
        String resourceString;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceString = getString(R.string.alarm_sound);
                break;
            default:
                // Callers only pass the three handled types; anything else is a programming error
                // and throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return resourceString;
    }

    /**
     * Sends SAVE for PLAYLIST_FILE after handing the current playlist to the manager's static
     * setter, which the manager reads.
     */
    private void savePlaylistState()
    {
        // Save playlist state
        Intent playlistSaveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1615205587_750fa639f2_PlaylistManager.class);
        playlistSaveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // A null playlist is passed through as it is.
        Shoutcastradio_1615205587_750fa639f2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistSaveIntent);
    }

    /**
     * Stores the request so it survives the permission round trip. Without the storage permission
     * it shows the rationale dialog or asks directly; with the permission it sets the sound at
     * once and clears the pending values.
     */
    private void handleStoragePermission(int permissionRequest, int position)
    {
        // onRequestPermissionsResult reads pendingRingtoneTrack, so it must be set before any
        // request is made.
        pendingPermissionRequest = permissionRequest;
        pendingRingtoneTrack = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale's OK button asks for the permission using the stored code; Cancel,
                // other buttons and a dismissal all clear the pending request.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205587_750fa639f2.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingRingtoneTrack = -1;
                                break;
                        }
                    }
                },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingPermissionRequest = -1;
                            pendingRingtoneTrack = -1;
                        }
                    });
            } else {
                // No rationale is due, so the system dialog is requested directly and its answer
                // comes to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Shoutcastradio_1615205587_750fa639f2.this,
                                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  permissionRequest);
            }
        } else {
            // Each request code maps to its RingtoneManager type; an unknown code does nothing but
            // still clears the pending values.
            switch (permissionRequest) {
                // If we already have permission, just save the file.
                case PERMISSION_REQUEST_RINGTONE:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingRingtoneTrack = -1;
        }
    }

    /**
     * Updates the controls from the audio service's local broadcasts; all of them are ignored
     * unless the service holds this activity's playlist, so another list's playback never changes
     * this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The check comes before any extra is read, so broadcasts that arrive before the
            // service connects are dropped.
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A pause starts the blinking time; the three other handled states stop it and
                    // force the time visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Preparing resets the seek bar and time to zero and shows pause, so the
                    // controls react before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedTime("0:00");
                        break;

                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // On stop the seek bar is looked up if needed and reset, the time shows "0:00"
                    // and the play button returns.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedTime("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Any title other than the no_track text is cleared, so a stopped player
                        // shows an empty title line.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Every state change redraws the rows, since row appearance can depend on the
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the reported position even when no seek bar has been
                // found.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setElapsedTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setElapsedTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Non-empty text that arrives
                // while the service is stopped becomes "" unless the title still shows no_track,
                // which keeps a stopped screen blank.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title line; a missing message leaves the
                // title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The connection links this activity and the audio service. On connect it stores the service,
     * refreshes the display, restarts the blink for a paused list and agrees on one playlist. On
     * disconnect it only clears serviceBound.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // The service object comes from the binder, which is cast on the assumption that
            // AudioService returns a ServiceBinder.
            audioService = (AudioService) ((ServiceBinder) binder).service.get();
            serviceBound = true;
            updateNowPlaying();
            if (audioService != null && isPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                // If the service already has a non-empty playlist that matches this one, the
                // activity adopts the service's instance so both share one current index;
                // otherwise the service is given this activity's playlist.
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    // A non-matching, non-empty service playlist is left alone, so another
                    // source's playback is not interrupted.
                    if (playlist.isSameAs(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    // Reached when the service has no playlist or an empty one; the service then
                    // takes this activity's list without starting playback.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A pending autoplay runs once, here or in refreshPlaylistView, whichever first
                // has both the playlist and the service.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Stores the cache service, then sets its cache file and merges the stats file; these two
     * calls run in this order on every connection. A disconnect clears the bound flag and
     * pendingLoad.
     */
    private
    @Nullable
    ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            cacheServiceBound = true;
            // This dereference assumes the binder yielded a live service.
            audioCacheService.setCacheFile(CACHE_FILE);
            audioCacheService.mergeCache(CACHE_STATS_FILE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBound = false;
            pendingLoad = null;
        }
    };

    /**
     * Gives the service a freshly loaded playlist without losing its place. If the service is
     * playing a different list it is left alone; if it plays an earlier copy of this list, its
     * current track index is carried over into the new list before handing it over.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null) {
                Playlist.ensureInitialized();
                // When the service already holds this very instance, index matching is skipped and
                // only the state is copied.
                if (!playerPlaylist.isSameInstance(playlist)) {
                    // Don't stomp on the service's playlist if it is playing one from another source
                    if (!playerPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Apparently reloaded playlist
                    int playerTrackIndex = playerPlaylist.getCurrentIndex();
                    // Example: the service index 3 points at item X, but in the new list X sits at
                    // 5; indexOf finds 5, or, failing that, indexOfUri finds a row with the same
                    // URI.
                    if (playerTrackIndex == -1 || !AudioItem.areSame(playerPlaylist.getItem(playerTrackIndex),
                        audioService.getCurrentItem())) {
                        // Current index is invalid or it doesn't point to the current track.  Search the playlist for a match.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // No current item means no index can be carried over, so -1 is used.
                            playerTrackIndex = newPlaylist.indexOf(currentItem);
                            if (playerTrackIndex == -1) {
                                // If the title matched but the URI does not, still match it if it appears in the list
                                playerTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            playerTrackIndex = -1;
                        }
                    }
                    // Restore the previous track index if it is within the bounds of the new playlist
                    if (newPlaylist.isValidIndex(playerTrackIndex)) {
                        newPlaylist.setCurrentIndex(playerTrackIndex);
                    }
                }
                // The new list inherits the service's playback state so rows draw as playing or
                // paused correctly.
                newPlaylist.playbackState = audioService.getState();
            }
            // A new list is handed to the service even when the service held no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED install the manager's playlist
     * with repeat OFF and the saved shuffle mode, sync it to the service and redraw. NOT_LOADED
     * falls back to expanding, and ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced: true only with a bound service whose
                // playlist is null or matches the old list, meaning the service should follow the
                // new one.
                boolean changePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    changePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The new list comes from the manager's static holder, not from the broadcast; a
                // null there leaves the current list untouched.
                Playlist cachePlaylist = Shoutcastradio_1615205587_750fa639f2_PlaylistManager.getCurrentPlaylist();
                if (cachePlaylist != null) {
                    playlist = cachePlaylist;
                    // Repeat is reset to OFF on every reload, while shuffle keeps the saved
                    // preference.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    // Only call savePlaylist() after setting the repeat and shuffle modes, since we want to preserve those settings
                    // across playlist reloads.
                    refreshPlaylistView();
                    savePlaylistState();

                    if (changePlaylist) {
                        // Move the service back to our updated playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if (audioService != null && isPlaylistPlaying()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
                // No saved copy was usable, so the arrays are expanded; that also starts the
                // refresh animation.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
                boolean changePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    changePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist cachePlaylist = Shoutcastradio_1615205587_750fa639f2_PlaylistManager.getCurrentPlaylist();
                if (cachePlaylist != null) {
                    playlist = cachePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (changePlaylist) {
                        // Move the service back to our updated playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The animation stops whether or not a playlist was available.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205587_750fa639f2.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws if the status extra is not a PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Checks in order: external storage mounted, a valid item, not a live stream, and telephony
     * for ringtones. Each failure shows a toast naming the sound type. Then SetRingtoneService
     * gets the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        // The failing check runs before the playlist lookup, so a missing storage volume is
        // reported even without a playlist.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                .show();
            return;
        }
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.type.isStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                        .show();
                    return;
                }
                // hasTelephony counts a missing TelephonyManager as telephony, so the wifi-only
                // toast appears only for a reported PHONE_TYPE_NONE.
                if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                // The folder is passed with the item so the service can build the asset path the
                // same way the track-info fetch does.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below Android M no runtime check exists, so writing settings always counts as allowed.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : Settings.System.canWrite(this);
    }

    /**
     * True when the device reports a phone type or no TelephonyManager is returned.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Records the pending request, then asks the user to open the system write-settings screen for
     * this package; the answer comes to onActivityResult under REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettingsFor(final int permissionRequest, final int position)
    {
        pendingPermissionRequest = permissionRequest;
        pendingRingtoneTrack = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The package URI opens the settings page for this app rather than a
                        // general list.
                        Intent requestIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        requestIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(requestIntent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingRingtoneTrack = -1;
                        break;
                }
            }
        },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingPermissionRequest = -1;
                    pendingRingtoneTrack = -1;
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                // Both stored values must still be set, since a dialog cancel in between clears
                // them.
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingRingtoneTrack != -1) {
                        handleStoragePermission(pendingPermissionRequest, pendingRingtoneTrack);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingRingtoneTrack = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Clearing here also covers the default branch, so a permission answer for an unrelated
        // code drops any ringtone request that was pending.
        pendingPermissionRequest = -1;
        pendingRingtoneTrack = -1;
    }

    /**
     * Updates the seek bar and time from the service position and posts itself again one second
     * later while the service is playing, so it stops by itself once playback stops.
     */
    private @Nullable Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // A position of -1 shows "0:00"; a known position is shown as formatted time.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setElapsedTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setElapsedTime("0:00");
                    }
                    // The self-repost goes through the seek bar when one exists and through the
                    // time view otherwise; updateNowPlaying removes earlier posts only from the
                    // time view.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setElapsedTime(TimeFormatter.format(seekPosition));
                    } else {
                        setElapsedTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Creates the adapter on first use and later only swaps its playlist, restores the saved
     * scroll, then runs a pending auto-play once when both a playlist and a service exist.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) {
            // Can't refresh a view that doesn't exist
            return;
        }
        // The activity is passed as all three adapter listeners, for item clicks, context menus
        // and the first argument.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205587_750fa639f2));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restoring after the adapter update keeps the user's row when a reload replaces the list.
        restoreListScroll();
        boolean playlistMatchesService;
        // Auto-play starts only when the service is stopped, or paused on another list; either way
        // the pending request is consumed, so it never runs twice.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                playlistMatchesService = playlist.isSameAs(audioService.getPlaylist());
                boolean start = audioService.isStopped() || audioService.isPaused() && !playlistMatchesService;
                if (start) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayOnStart = false;
            } else if (autoPlayOnStart) {
                playlistMatchesService = playlist.isSameAs(audioService.getPlaylist());
                boolean start = audioService.isStopped() || audioService.isPaused() && !playlistMatchesService;
                if (start) {
                    playTrackAt(0);
                }
                autoPlayOnStart = false;
            }
        }
    }

    /**
     * Builds the share text for one item. Example: title "Song", album "A", no artist, year "1999"
     * gives "Song (A, 1999)", followed by a space and the URI for a remote item. With no title
     * only the URI is used, and the result is always wrapped in the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Format the current track
        String sharetext = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one of album, artist or year is
                // non-empty; with none, the bare title is used.
                if (haveAlbum || haveArtist || haveYear) {
                    sharetext += title + " (";
                    if (haveAlbum) {
                        sharetext += album;
                        if (haveArtist) {
                            sharetext += ", " + artist;
                        }
                        if (haveYear) {
                            sharetext += ", " + year;
                        }
                    } else if (haveArtist) {
                        sharetext += artist;
                        if (haveYear) {
                            sharetext += ", " + year;
                        }
                    } else if (haveYear) {
                        sharetext += year;
                    }
                    sharetext += ")";
                } else {
                    sharetext += title;
                }
                // Only remote items add their URI, so local assets share just the title text.
                if (item.isRemote()) {
                    if (sharetext.length() > 0) {
                        sharetext += " ";
                    }
                    sharetext += item.uri;
                }
            } else {
                // With no title, a non-empty URI is the entire text; a null item leaves the text
                // empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    sharetext += item.uri;
                }
            }
        }
        // Even an empty text is formatted into listening_to, so callers always receive that
        // string's surrounding words.
        return getString(R.string.listening_to, sharetext);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask()
    {
        trackInfoTask = null;
    }

    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    void clearPendingItem()
    {
        pendingTrackItem = null;
    }
}
