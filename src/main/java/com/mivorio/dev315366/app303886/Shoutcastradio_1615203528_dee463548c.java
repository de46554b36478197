/*
 * Shows one radio station's playlist as a list and controls playback through a bound AudioService,
 * with AudioCacheService handling downloads and a PlaylistManager service that loads, builds and
 * saves the playlist in the background. onStart binds both services and registers three local
 * broadcast receivers, and onStop undoes all of that. Between those calls, buttons, menus and row
 * taps send intents to the services, and the services' broadcasts come back to update the title,
 * time text, play/pause buttons and list. The playlist field, the audioService reference and the
 * pending permission type and row are shared by most methods, and the track info fields survive
 * recreation through the saved-instance Bundle. Track info works as a chain: a context menu choice
 * sets pendingItem and opens a progress dialog, onPrepareDialog starts a background task, and that
 * task's callback shows the info dialog through showTrackInfo.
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
 * The class is its own click listener for the control buttons and its own row-click and
 * row-context-menu listener for PlaylistAdapter. That is why refreshList passes this three times
 * when it builds the adapter.
 */
public class Shoutcastradio_1615203528_dee463548c extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * The layout used by setContentView(). onCreate expects it to hold a music_controls ViewStub,
     * the recycler list and a contentAdLayout, and looks each of them up by id.
     */
    private static final int LayoutResId = R.layout.audio_main;
    private static boolean enabled = true;
    /**
     * One resolver shared by all instances. isParentReachable() asks it with the "material" key.
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

    /**
     * These three codes are both the requestCode of the storage permission request and the type
     * carried through setRingtoneOrSound. Values 1 and 2 equal RingtoneManager.TYPE_RINGTONE and
     * TYPE_NOTIFICATION, while 3 must be mapped to TYPE_ALARM (4) explicitly.
     */
    private static final int PermissionRequestSetRingtone = 1;
    private static final int PermissionRequestSetNotificationSound = 2;
    private static final int PermissionRequestSetAlarmSound = 3;


    /**
     * Menu group ids for the row context menu. Each entry's item id carries the row position, so
     * onContextItemSelected reads the action from the group and the track from the item id.
     */
    private final int ContextGroupSetRingtone = 1;
    private final int ContextGroupSetNotificationSound = 2;
    private final int ContextGroupSetAlarmSound = 3;
    
    private final int ContextGroupShare = 4;
    
    private final int ContextGroupTrackInfo = 6;
    private final int ContextGroupPlay = 11;
    private final int ContextGroupDownload = 12;
    private final int ContextGroupCancel = 13;
    private final int ContextGroupPlayFromList = 14;
    private final int ContextGroupPlaySelected = 15;
    private final int ContextGroupPause = 16;
    private final int ContextGroupStop = 17;
    private final int ContextGroupReset = 18;
    private final int ContextGroupDeleteCache = 19;

    /**
     * Ids of the managed dialogs built by onCreateDialog. Id 2 shows the collected track info and
     * id 3 (ProgressDialogId) shows the wait while that info is fetched.
     */
    private static final int InfoDialogId = 2;
    /**
     * Set just before the info dialog is shown and cleared by its OK and cancel handlers. It is
     * saved across recreation so onPrepareDialog can refill a restored dialog, and so onCreate
     * asks for a fresh playlist instead of a cached one.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll position of the info dialog's description. It is captured in
     * onSaveInstanceState, reapplied in onPrepareDialog, and reset to 0 for each newly fetched
     * track.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the info dialog, filled by fillTrackInfo and saved and restored as strings. A
     * null or empty value hides the matching section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    private static final int ProgressDialogId = 3;
    /**
     * Track whose info is being fetched. The context menu sets it, onPrepareDialog consumes it,
     * and it is saved as a Parcelable so that a fetch cut off by recreation starts again.
     */
    AudioItem pendingItem;
    /**
     * Stream address whose last metadata fetch returned nothing. It is volatile because a task
     * callback may write it from another thread. isNewBadHtml compares against it so the same
     * failing address is not queried twice in a row.
     */
    volatile String lastBadHtml;
    /**
     * The running metadata task. It is kept so the progress dialog's cancel handler and onDestroy
     * can cancel it.
     */
    TrackInfoTask infoTask;

    /**
     * Stays -1 until onCreate fills it from StationNames.getTitleResId. It is later passed to
     * StationNames.getStationName to name the station in share texts.
     */
    int accentColorIndex = -1;
    private int toolbarColor;
    /**
     * Whether the playlist is built by the PlaylistManager service rather than directly from
     * resource arrays. It selects the load path in onCreate and decides whether onStop saves and
     * onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * The pair recorded while a storage or write-settings permission is awaited: the request type
     * (1 to 3) and the row position. A value of -1 in both means nothing is pending.
     * onActivityResult and onRequestPermissionsResult read the pair to resume the action.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    private boolean BlinkController;
    /**
     * True only for a fresh launch not opened from a notification. Whichever of refreshList or the
     * audio service connection first finds both playlist and service present may start a track,
     * and then clears this flag.
     */
    private boolean autoPlayPending;
    /**
     * A single Toast reused by showToast, so each new message replaces the one on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;
    /**
     * The accent used before applyAccentColor runs. It is also kept when no toolbar theme can be
     * resolved.
     */
    private int accentColor = 0xDFFFFFFF;
    private int themeAccent = 0xDFFFFFFF;
    /**
     * The last text put into the title view. It is saved so onCreate can show it again after
     * recreation.
     */
    private String statusText;
    /**
     * Handle to the refresh menu entry while the options menu is inflated and needRefreshAction
     * holds; null otherwise.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh animation was asked for before the menu existed. onCreateOptionsMenu
     * starts the animation once the item is available.
     */
    private boolean progressActive;
    private boolean needRefreshAction;
    private AudioService audioService;
    /**
     * serviceBound becomes true in onServiceConnected. bindRequested stops onStart from binding a
     * second time while a connection is still on its way. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Nothing in this class sets these three flags to true, so the ringtone, notification and
     * alarm entries are not added to the row menu. Both share flags start true.
     */
    private boolean alarmAllowed = false;
    private boolean notificationAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuAllowed = true;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Row to play on start, taken from the "AutoPlayTrack" intent extra. A value of -1 means no
     * row was requested, and the field returns to -1 after the first attempt.
     */
    private int autoPlayTrack = -1;
    /**
     * The visibility that the next blink step will apply to the time text. It flips on each tick.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created on the thread that builds the activity. Posting to it moves task results and dialog
     * changes onto that thread.
     */
    private final Handler handler = new Handler();
    private CacheSession cacheHolder;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheSyncTask;
    private Playlist playlist;
    /**
     * While playback is paused, each tick hides or shows the current-time text, which makes it
     * blink. stopBlinking stops the timer and leaves the text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Display rotation read in onCreate; -1 until then or when no display is returned.
     */
    private int displayRotation = -1;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203528_dee463548c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    private static String getAnalyticsEvent() {
        // Returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected void onToolbarSwatchReady(int titleTextColor, int buttonColor) {
        // A titleTextColor of -1 means no toolbar text color was found, so the controls bar keeps
        // its current background. The button color still goes through applyAccentColor, where -1
        // again means "derive from the theme".
        if (titleTextColor != -1)
        {
            toolbarColor = titleTextColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }
        applyAccentColor(buttonColor);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the request code requestWriteSettings uses when it opens the system
        // write-settings screen.
        switch (requestCode) {
            case 50: {
                // The result code is ignored and the permission is checked again directly. If it
                // is granted and a request is recorded, the pending sound action resumes;
                // otherwise the pending pair is cleared so nothing resumes later.
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
                        setRingtoneOrSound(pendingPermissionType, pendingPermissionRequest);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(LayoutResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203528_dee463548c_activity_title);

        // The controls bar is a ViewStub filled with radio_controls. setInflatedId(NO_ID) lets the
        // inflated root keep the id given in that layout. If inflation yields no view, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls); // Layout to inflate
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null)
                stub.setVisibility(View.GONE);
        }

        // Button lookups are lazy: each field is searched only while it is still null, and every
        // button found reports its clicks to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size, so it can skip a full relayout when they change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean orientationChanged = false;
        boolean fromNotification = false;

        // Filled only once per instance.
        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        // Restores what onSaveInstanceState stored, so the keys must stay in step with that
        // method. A restored pendingItem marks a track-info fetch that was cut off; it forces a
        // fresh playlist load below, and onPrepareDialog later restarts the fetch.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            orientationChanged = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // Shows the saved title immediately, before the audio service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            // The refresh animation can only start once the menu has been inflated
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // "AutoPlayTrack" names a row to start. "fromNotification" marks a return from the
            // playback notification, which must not restart playback.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (savedInstanceState == null && !fromNotification);
        
        // If the PlaylistManager service is already loading, no second request is sent here; its
        // result arrives later as a broadcast to PlaylistManagerReceiver.
        boolean isLoading = Shoutcastradio_1615203528_dee463548c_PlaylistManager.isLoading(this);
        if (!isLoading) {
            // isExpandable inspects the track types and files arrays. Its answer chooses between a
            // playlist built by the manager service and one built here from resources.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615203528_dee463548c_track_types,
                    R.array.Shoutcastradio_1615203528_dee463548c_track_files);
            if (playlistExpandable) {

                // Load the playlist in the background and show the refresh action
                Boolean setIsExpanding = true;
                needRefreshAction = setIsExpanding;
                
                // A maximum age of 0 makes the manager ignore any saved copy when the activity is
                // rebuilt with track info open or pending. Otherwise a saved playlist up to 24 ×
                // 60 × 60 × 1000 = 86,400,000 ms old is accepted.
                long maxAgeMillisecs = (showingTrackInfo || orientationChanged)
                     ? 0L
                     : 24L * 60L * 60L * 1000L; // 1 day
                 
                requestPlaylistLoad(maxAgeMillisecs);
            }
            else {
                // For a non-expandable playlist, the list is built synchronously from the four
                // resource arrays, with the stored shuffle mode and repeat off, and the list view
                // is filled at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

                builder.path = "Shoutcastradio_1615203528_dee463548c/radio_playlist_49";

                Playlist.PlaylistExpander tracksBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_files,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_titles,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_descriptions,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.className = getClass().getName();

                playlist = tracksBuilder.build();
                refreshList();
            }
        }
        else {
            // The expandable and refresh flags are recomputed only on a fresh start; after
            // recreation the restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_types,
                        R.array.Shoutcastradio_1615203528_dee463548c_track_files);
            
                Boolean setIsExpanding = playlistExpandable;
                needRefreshAction = setIsExpanding;
            }
            
            // Shows the refresh animation if an expansion started earlier is still running.
            // startRefreshProgress defers it until the menu exists.
            boolean isExpanding = Shoutcastradio_1615203528_dee463548c_PlaylistManager.isExpanding(this);
            if (isExpanding) {
                startRefreshProgress();
            }
        }

        // While this screen is in front, the hardware volume keys adjust music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Determine current display rotation
        WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display currentDisplay = windowMgr.getDefaultDisplay();
        // getDefaultDisplay may return null, which leaves displayRotation at -1.
        if (currentDisplay != null) {
            displayRotation = currentDisplay.getRotation();
        }

        // Sets the initial tint from the theme; onToolbarSwatchReady can replace it later.
        applyAccentColor(-1);
    }

    /**
     * Sets accentColor from the argument, or, when the argument is -1, derives it as a contrast
     * color for the toolbar background. It then tints the play, pause and stop icons and the title
     * and time texts. themeAccent receives a blend of the toolbar background and the accent.
     */
    private void applyAccentColor(int color) {
        // Without an explicit color, derive one from the toolbar theme
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                int currentColor = ThemeUtils.getThemeBackgroundColor(this, toolbarTheme);
                color = ThemeUtils.getContrastColor(currentColor);
                accentColor = color;
            }
        }
        else
            accentColor = color;
        
        themeAccent = accentColor;
        // themeAccent starts equal to the accent and is blended only when the toolbar theme
        // attribute resolves to a non-zero resource.
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            int toolbarColor = ThemeUtils.getThemeBackgroundColor(this, toolbarTheme);
            themeAccent = ThemeUtils.blendColors(toolbarColor, accentColor);
        }

        ImageView ib;

        // SRC_IN replaces the icon's colors with the accent but keeps the icon's alpha, so its
        // shape stays intact.
        ib = (ImageView) findViewById(R.id.play);
        if (ib != null) {
            ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ib = (ImageView) findViewById(R.id.pause);
        if (ib != null) {
            ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        
        TextView tv;
        tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
        
        ib = (ImageView) findViewById(R.id.stop);
        if (ib != null) {
            ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Entries from radio_list_options_menu are kept, promoted or removed by the flags below
        // before the base class adds its own entries.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem item;
        // When sharing is allowed, the share entry is set to show as a toolbar action with the
        // share icon; otherwise it is removed from the menu.
        if (shareMenuAllowed) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }
        else {
            menu.removeItem(R.id.share);
        }
        
        // The refresh entry exists only when the playlist can be re-expanded. Its handle is kept
        // so startRefreshProgress and stopRefreshProgress can expand or collapse its action view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                startRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        // The base class overload receives the inflater and false, so the optional item is not
        // promoted to an action.
        return super.onCreateOptionsMenu(inflater, menu, false /* Don't set Optional item as action */);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // No current track is tracked here, so this entry only shows a toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is stored first, so refreshList can scroll back to it once the
                // rebuilt playlist arrives.
                saveListIndex();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                if (playlist != null) {
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                if (playlist != null) {
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                if (playlist != null) {
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            // The share text is built from the service's now-playing text when the service is
            // active, with the stream address added for a remote item. Otherwise it uses the
            // playlist's current track, and as a last resort the station name. Example: now
            // playing "Song" with a remote item gives the listening_to text for "Song", a space,
            // then the item's address.
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.isActive()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The no_track placeholder is not worth sharing, so it is skipped.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (message.length() > 0)
                            message += " ";
                        message += currentItem.uri;
                    }
                } else if (playlist != null) {
                    // getCurrentIndex returns -1 when no track is selected, and then the station
                    // name is used instead.
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        AudioItem track = playlist.getCurrentItem();
                        message = getListeningText(track);
                    }
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                }

                // Sends plain text through ACTION_SEND to whichever app the user picks.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(i);

                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    // Stop is sent as an intent to the service's own stop action through
                    // startService, not as a direct method call.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default:
                handled = false;
                break;
        }

        // Entries not handled here fall through to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty, adds the address
     * for remote tracks, and wraps the result in the listening_to string. Example: title "Night",
     * empty album, artist "Trio" and year "1999" give "Night (Trio, 1999)". Without a title only
     * the address is used, and a null track gives an empty description.
     */
    private String getListeningText(AudioItem track) {
        String desc = "";
        if (track != null && track.title != null && track.title.length() > 0) {
            String album = track.album;
            String artist = track.artist;
            String year = track.year;
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);

            desc = track.title;
            // The parentheses appear only when at least one of album, artist or year is non-empty.
            // Each part after the first is prefixed with ", ".
            if (hasAlbum || hasArtist || hasYear) {
                desc += " (";
                if (hasAlbum) {
                    desc += album;
                    if (hasArtist)
                        desc += ", " + artist;
                    if (hasYear)
                        desc += ", " + year;
                } else if (hasArtist) {
                    desc += artist;
                    if (hasYear)
                        desc += ", " + year;
                } else if (hasYear)
                    desc += year;
                desc += ")";
            }
            // Remote tracks get their address appended after a space, so a shared message leads
            // back to the stream.
            if (track.isRemote()) {
                if (desc.length() > 0)
                    desc += " ";
                desc += track.uri;
            }
        } else {
            // A track without a title is described by its address alone, if it has one.
            if (track != null
                    && track.uri != null
                    && track.uri.length() > 0)
                desc = track.uri;
        }

        return getString(R.string.listening_to, desc);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        // The menu is built only for a valid row. Every entry uses the row position as its item id
        // and its action as its group, which onContextItemSelected relies on. A null item keeps
        // the generic header and gets no track info entry.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(ContextGroupTrackInfo, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, which canSetRingtone checks.
            if (ringtoneAllowed && canSetRingtone()) {
                menu.add(ContextGroupSetRingtone, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(ContextGroupSetNotificationSound, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ContextGroupSetAlarmSound, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(ContextGroupShare, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 cannot be a row position, so the base class handles it.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Track info is checked before the switch. The track becomes pendingItem, and showing the
        // progress dialog triggers onPrepareDialog, which starts the fetch.
        if (groupId == ContextGroupTrackInfo) {
            if (playlist != null) {
                AudioItem track = playlist.getItem(itemId);
                if (track != null) {
                    pendingItem = track;
                    showDialog(ProgressDialogId);
                }
            }
            return true;
        }

        switch (groupId) {
            // Each sound type first needs the system write-settings permission. If it is missing,
            // requestWriteSettings records the action and onActivityResult resumes it after the
            // user returns.
            case ContextGroupSetRingtone: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneOrSound(PermissionRequestSetRingtone, itemId);
                    } else {
                        requestWriteSettings(PermissionRequestSetRingtone, itemId);
                    }
                }
                break;
            }
            case ContextGroupSetNotificationSound: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneOrSound(PermissionRequestSetNotificationSound, itemId);
                    } else {
                        requestWriteSettings(PermissionRequestSetNotificationSound, itemId);
                    }
                }
                break;
            }
            case ContextGroupSetAlarmSound: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneOrSound(PermissionRequestSetAlarmSound, itemId);
                    } else {
                        requestWriteSettings(PermissionRequestSetAlarmSound, itemId);
                    }
                }
                break;
            }
            // With a track, the share intent is sent. A missing track or playlist only shows a
            // toast.
            case ContextGroupShare: {
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null) {
                            String message = getListeningText(track);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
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
            // Applies only to downloadable, non-stream tracks. A PendingIntent that plays this row
            // is handed to the cache service, which fires it when the download completes. It
            // carries player type 3, the playlist id, the manager prefix, the title, and a nested
            // PendingIntent that reloads the saved playlist. Each PendingIntent takes its own code
            // from RequestCodes.next() so they do not replace each other.
            case ContextGroupPlay: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = track.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615203528_dee463548c_PlaylistManager.getActionPrefix());
                        // The title extra is added only when the title is non-empty.
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615203528_dee463548c_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1615203528_dee463548c_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // When the cache service is bound it is called directly. Otherwise the
                        // same request goes out as a DOWNLOAD intent that carries the play
                        // PendingIntent as AUTOPLAY_INTENT.
                        if (service != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, service);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", service);
                                startService(downloadIntent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // A plain download with autoplay off. When the cache service is bound, it downloads
            // only if the file is missing.
            case ContextGroupDownload: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadIfMissing(track.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it this entry does nothing.
            case ContextGroupCancel: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }
            case ContextGroupPlayFromList:
            case ContextGroupPlaySelected: {
                playTrackAt(itemId);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when this playlist is the one the service plays and the row
            // is its current track. Auto-play is turned off first so the service does not move on
            // by itself.
            case ContextGroupPause: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case ContextGroupStop: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // Reset stops the service if the row is the playing track, and sets the cached size to
            // 0 when the cache service is bound. The list is redrawn only if one of those changes
            // happened.
            case ContextGroupReset: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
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
            // Deletes the cached file, either directly or through a DELETE intent when the cache
            // service is not bound.
            case ContextGroupDeleteCache: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteDownload(track.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group consumes the event.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ProgressDialogId: {
                ProgressDialog progressDialog;
                dialog = progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait cancels the running fetch and removes the dialog, so the
                // next request builds a fresh one. With no task running, cancelling only closes
                // the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(ProgressDialogId);
                        }
                    }
                });
                break;
            }

            case InfoDialogId: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            android.content.DialogInterface dialogInterface, int which) {
                                        // Both closing paths clear showingTrackInfo, so the dialog
                                        // is not refilled or reopened after recreation.
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    android.content.DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        });


                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == InfoDialogId) {
            // Each section of the info dialog (artist, album, year, station statistics,
            // description) shows its heading, divider line and text only when its value is
            // non-empty, and hides all three otherwise. Nothing is filled when the dialog is not
            // meant to be showing.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String trackInfoTitleToUse;
                    // An empty or missing title falls back to the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        trackInfoTitleToUse = trackInfoTitle;
                    else
                        trackInfoTitleToUse = getString(R.string.track_has_no_title);
                    tv.setText(trackInfoTitleToUse);
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Restore the previous scroll position once laid out
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        } else if (id == ProgressDialogId) {
            // For the progress dialog, the kind of pending item picks the fetch: stream metadata,
            // tags from a bundled asset, or a remote file. With no pending item, the dialog is
            // removed on the next loop pass, as happens when it is restored without a fetch.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isStream()) {
                    // A stream is queried only if its address differs from the last one that
                    // returned nothing.
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;

                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfo(StreamInfo info) {
                                // A null result or the shared empty instance marks this address as
                                // bad, so reopening its info shows what is known without another
                                // request.
                                if (info == null || info == StreamInfo.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, info);
                            }
                        };

                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        infoTask = task;
                        task.execute(item.uri);
                        return;
                    }
                    // Recently failed for this address: show what is known without asking again
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }

                pendingItem = item;

                TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                    @Override
                    public void onTrackInfo(StreamInfo info) {
                        showTrackInfo(item, info);
                    }
                };

                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    infoTask = task;
                    try {
                        // Assets are opened relative to the playlist folder when one is set.
                        // Example: folder "radio" and uri "a.mp3" open "radio/a.mp3"; with no
                        // folder, "a.mp3" is opened as is.
                        String assetSubPath = item.uri;
                        String playlistFolder = playlist != null ? playlist.folder : null;
                        String assetMainPath = (playlistFolder != null && !"".equals(playlistFolder))
                                ? playlistFolder + "/" + assetSubPath
                                : assetSubPath;
                        AssetFileDescriptor fd = getAssets().openFd(assetMainPath);

                        task.execute(fd);
                        return;
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        infoTask = null;
                        pendingItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, StreamInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }

                // Any other item is read by StreamInfoTask from its address.
                StreamInfoTask task = new StreamInfoTask(callback);
                infoTask = task;
                task.execute(item.uri);
                return;
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(ProgressDialogId);
                    }
                });
            }
        }
    }

    /**
     * Copies fetched data into the trackInfo fields. With real info, the song title follows the
     * item title after a blank line; for example, "Station" and "Tune" give "Station", an empty
     * line, then "Tune". The statistics text has five lines: online or offline (a non-zero status
     * means online), current and unique listeners, peak, maximum and bitrate. Album, artist and
     * year are set to "", so those sections stay hidden.
     */
    private void fillTrackInfo(final AudioItem item, final StreamInfo info) {
        String shoutcastInfo;

        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + newline + newline + info.getSongTitle()
                    : item.title;

            shoutcastInfo =
                    getString((info.status != 0)
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline) + newline +
                            getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline +
                            getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
                            getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
                            getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast = shoutcastInfo;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Finishes a fetch from any thread. It clears the task and pending item at once, then, on the
     * handler's thread, removes the progress dialog, fills the fields, resets the scroll and shows
     * the info dialog. showStreamInfo also reaches it.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(ProgressDialogId);

                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(InfoDialogId);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a running fetch and drops the pending item and service reference before the base
        // class tears the activity down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    /**
     * Returns true when url is non-null and differs from lastBadHtml; a null url is never queried.
     */
    private boolean isNewBadHtml(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is the type recorded by setRingtoneOrSound. The ringtone and
        // notification codes are passed on as sound types, because they equal TYPE_RINGTONE (1)
        // and TYPE_NOTIFICATION (2); the alarm code 3 is mapped to TYPE_ALARM. Each grant acts on
        // the row held in pendingPermissionRequest.
        switch (requestCode) {
            case PermissionRequestSetRingtone: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, PermissionRequestSetRingtone);
                }
                break;
            }
            case PermissionRequestSetNotificationSound: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, PermissionRequestSetNotificationSound);
                }
                break;
            }
            case PermissionRequestSetAlarmSound: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The pending pair is cleared on denial too, so a later result cannot act on a stale row.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        BlinkController = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is stored only while a fetch is running. onCreate treats its presence as an
        // interrupted fetch.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read from the live view, because trackInfoScrollY is updated only
        // here and in the dialog reset.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        // Saves whether a refresh animation still has to start once the menu exists.
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position, player state and current index are written each time the screen goes
        // to the background.
        saveListIndex();

        BlinkController = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on every start, in case it changed while the screen was
        // hidden.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Both services are bound together under one guard. The audio bind intent carries the
        // START action and player type 3, and BIND_AUTO_CREATE creates each service if it is not
        // running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                    3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered on the app-local broadcast bus once per start. onStop
        // unregisters it and sets it back to null, so the next onStart registers it again. Every
        // filter lists its actions plus CATEGORY_DEFAULT.
        if (audioReceiver == null) {
            String[] broadcasts = new String[]{
                    "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED",
                    "com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED",
                    "com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED",
                    "com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED",
                    "com.mivorio.dev315366.app303886.broadcast.ERROR"
            };
            IntentFilter filter = new IntentFilter(broadcasts[0]);
            for (int i = 1; i < broadcasts.length; i++) {
                filter.addAction(broadcasts[i]);
            }

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            String[] broadcasts = new String[]{
                    "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET",
                    "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR"
            };
            IntentFilter filter = new IntentFilter(broadcasts[0]);
            for (int i = 1; i < broadcasts.length; i++) {
                filter.addAction(broadcasts[i]);
            }

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);

        }

        if (playlistReceiver == null) {
            String[] broadcasts = new String[] {
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_LOADED",
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_SAVED",
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.ERROR"
            };

            IntentFilter filter = new IntentFilter(broadcasts[0]);
            for (int i = 1; i < broadcasts.length; i++) {
                filter.addAction(broadcasts[i]);
            }

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Brings the title, time and buttons in line with the service, whose state may have
        // changed while the screen was hidden. Before the service connects, this does nothing.
        updateTrackDisplay();
    }

    /**
     * Expands the refresh item's action view now, or sets progressActive so onCreateOptionsMenu
     * starts the animation later.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        }
        else progressActive = true;
    }
    
    /**
     * Clears the flag in every case, so a deferred start is dropped as well.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }
    
    private void setTrackTitle(String title) {
        // Kept so the text can be restored when the activity is recreated
        statusText = title;
        
        // The view is looked up lazily. Setting trackTitleView to null elsewhere forces a fresh
        // lookup on the next call.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * Applies the mode to this playlist, to the service's playlist when there is one, and to the
     * audio preferences, then shows the message if it is not empty. The stored enum name is read
     * back by getShuffleMode.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit() writes synchronously, so the mode is on disk before the method returns.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service first, then on this playlist, and stores it under
     * "REPEAT_MODE" as the enum name.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences prefs = getAudioPreferences();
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

    private SharedPreferences getAudioPreferences() {
        // The preferences file name does not depend on this class, so any code opening the same
        // name shares these stored modes.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        // valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode name.
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void restoreListIndex() {
        // getPreferences uses a file tied to this activity class. Position 0 is used when nothing
        // has been saved yet.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(firstVisibleItem);
        }
    }

    private void saveListIndex() {
        if (layoutManager != null) {
            // NO_POSITION (-1) is returned when no row is fully visible, for example with an empty
            // list, and is stored as 0. When a playlist exists, its state name and current index
            // are saved alongside the position.
            int state = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (state == RecyclerView.NO_POSITION)
            {
                state = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", state);

                    if (playlist != null) {
                        String playerState = playlist.state.name();
                        editor.putString("playerState", playerState);
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Shows the current playlist. It creates the adapter on first use, or swaps the playlist into
     * the existing one, then restores the saved scroll position. Only when both playlist and
     * service are present can it start auto-play.
     */
    private void refreshList()
    {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203528_dee463548c
                )
            );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();
        
        if (playlist == null || audioService == null)
            return;

        // An explicit AutoPlayTrack takes priority. It plays only if the service is stopped, or
        // paused on a different playlist, so a paused session of this playlist is left alone.
        // Example: autoPlayTrack 3 with a stopped service plays row 3; either way the field
        // returns to -1.
        if (autoPlayTrack >= 0) 
        {
            boolean reuseServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !reuseServicePlaylist))
            {
                playTrackAt(autoPlayTrack);
            }

            autoPlayTrack = -1;
        }
        else {
            // With no requested row, row 0 starts under the same condition, but only on a fresh
            // launch.
            if (!autoPlayPending)
                return;

            boolean reuseServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !reuseServicePlaylist))
            {
                playTrackAt(0);
            }
        }

        // This line is reached only when both playlist and service exist, so an earlier call made
        // without the service leaves auto-play to the service connection.
        autoPlayPending = false;

    }

    /**
     * Starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     * The checks run in order: external storage mounted, playlist present, row valid, track not a
     * live stream, and for ringtones a phone radio. Each failed check shows a toast and stops.
     */
    private void setAsSound(final int index, int type) {
        boolean isExternalStorageMounted = isExternalStorageMounted();
        if (isExternalStorageMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Type 1 here is RingtoneManager.TYPE_RINGTONE, which has the same value as
                    // PermissionRequestSetRingtone.
                    if (!canSetRingtone() && type == PermissionRequestSetRingtone) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label string. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }


    /**
     * Records the type and row, then requires WRITE_EXTERNAL_STORAGE. If it is missing, the
     * permission is requested with the type as the request code, after an explanation dialog when
     * the system advises one, and the work resumes in onRequestPermissionsResult. If it is
     * present, the type is mapped and setAsSound runs at once.
     */
    private void setRingtoneOrSound(final int type, final int index) {
        pendingPermissionType = type;
        pendingPermissionRequest = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                showChoiceDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The recorded type serves as the request code, so
                                // onRequestPermissionsResult can tell which sound was wanted.
                                android.support.v4.app.ActivityCompat.requestPermissions(Shoutcastradio_1615203528_dee463548c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining clears the pending pair so nothing resumes later.
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;

                                return;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });

                return;
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);

                return;
            }
        }

        // Maps the request type to RingtoneManager's constant: 1 to TYPE_RINGTONE, 2 to
        // TYPE_NOTIFICATION, 3 to TYPE_ALARM. Any other type does nothing.
        int soundType;
        switch (type) {
            case PermissionRequestSetRingtone: {
                soundType = RingtoneManager.TYPE_RINGTONE;
                setAsSound(index, soundType);
                break;
            }
            case PermissionRequestSetNotificationSound: {
                soundType = RingtoneManager.TYPE_NOTIFICATION;
                setAsSound(index, soundType);
                break;
            }
            case PermissionRequestSetAlarmSound: {
                soundType = RingtoneManager.TYPE_ALARM;
                setAsSound(index, soundType);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Records the action, then offers to open the system screen that grants write-settings to this
     * package. That screen returns with request code 50 to onActivityResult, which checks the
     * permission and resumes. Declining or cancelling clears the pending pair.
     */
    private void requestWriteSettings(final int type, final int index) {
        pendingPermissionType = type;
        pendingPermissionRequest = index;

        String message = getString(R.string.write_settings_permission_request);
        showChoiceDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        return;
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
    public void onResume() {
        super.onResume();
    }

    /**
     * When returning to an expandable playlist, ads are reset and the manager's last status
     * decides what happens: EXPANDED rebuilds the list, and SAVED reloads it with a one-day age
     * limit. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Shoutcastradio_1615203528_dee463548c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24L * 60L * 60L * 1000L /* 24 hours in milliseconds */);
            }
        }
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless a save is already running, cancels
     * the cache sync, unbinds both services, unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1615203528_dee463548c_PlaylistManager.isSaving(this)) {
                savePlaylistState();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested is cleared together with serviceBound, so onStart binds again.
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

        // Cleared so later calls look the views up afresh. A null trackTitleView also makes
        // updateTrackDisplay re-read the now-playing title.
        trackTitleView = null;
        seekBar = null;
        
        stopRefreshProgress();
    }

    /**
     * The playlist is handed over through the manager's static setCurrentPlaylist before the SAVE
     * intent is sent. The file name matches the one requestPlaylistLoad reads.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615203528_dee463548c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203528_dee463548c_playlist.json");
        Shoutcastradio_1615203528_dee463548c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The pause button shows only while this screen's playlist is playing; in every other case the
     * play button shows.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean forPlaylist = (isPlaying && isPlaylistActive());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(forPlaylist ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(forPlaylist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the time text visible again, because the blink may have stopped while it was hidden.
     * Nothing happens until the time view has been found.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing.
        if (text == null || text.length() == 0)
            return;

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    private boolean isPlaylistActive() {
        // True only when the service holds a playlist that isSameAs this screen's. Display updates
        // and service broadcasts are skipped otherwise.
        boolean isPlaylistActive = (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
        return isPlaylistActive;
    }

    /**
     * Both buttons share one listener, which tells them apart through the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Back or a touch outside the dialog goes to the cancel
     * listener.
     */
    private void showChoiceDialog(String message,
                                  DialogInterface.OnClickListener clickListener,
                                  DialogInterface.OnCancelListener cancelListener ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AlertDialog dialog = builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create();

        dialog.show();
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        // Before API 23 (M) write-settings is granted at install time, so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return canWriteSettings;
    }

    /**
     * Sets the seek bar to 0, finding it lazily, and the time text to "0:00".
     */
    private void resetProgress() {
        if (seekBar == null) {
             seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }


    /**
     * Asks the PlaylistManager service to build the playlist from the four resource arrays and to
     * save the result. A template playlist (path, automatic source, stored shuffle mode, repeat
     * off, class name) is passed through the manager's static holder. The refresh animation runs
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615203528_dee463548c_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        builder.path = "Shoutcastradio_1615203528_dee463548c/radio_playlist_49";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.className = this.getClass().getName();

        Shoutcastradio_1615203528_dee463548c_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615203528_dee463548c_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615203528_dee463548c_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615203528_dee463548c_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615203528_dee463548c_track_types);

        String MainPlaylistFilename = "Shoutcastradio_1615203528_dee463548c" + "_playlist.json";
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", MainPlaylistFilename);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * A device reporting PHONE_TYPE_NONE has no phone radio and cannot take a ringtone. If no
     * TelephonyManager is returned, the answer stays true.
     */
    private boolean canSetRingtone() {
        boolean canSetRingtone = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                canSetRingtone = false;
            }
        }
        return canSetRingtone;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; storage mounted read-only is not accepted.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * True when the cache service is bound, the file name is non-empty, and the file exists at the
     * path the cache service gives.
     */
    private boolean isCacheFileReady(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getCacheFilePath(filename)).exists();
    }

    private static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /**
     * A background pass that reconciles the cache service's record for each row with the files on
     * disk and with what the service is playing. It returns a Boolean telling onPostExecute
     * whether to redraw. The activity field must be set before execute, and the loops stop early
     * once the task is cancelled, as onStop does.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203528_dee463548c activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            // Without a playlist and a bound cache service, nothing is checked and the result is
            // false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean keepCached = CachePrefs.isCacheEnabled();
                boolean cacheAutomatically = CachePrefs.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in when another playlist is playing, so no row of
                    // this playlist matches as current.
                    AudioItem currentItem = isActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked available stays that way only if caching is kept
                                // and its file exists; otherwise it is marked as not downloaded.
                                if (cacheItem.available) {
                                    if (!(keepCached && activity.isCacheFileReady(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepCached && activity.isCacheFileReady(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState itemState = cacheItem.state;
                                // With automatic caching on, a queued, downloadable, non-stream
                                // track is requested if missing. A row still marked PLAYING or
                                // STREAMING that is not the service's current track is set to
                                // STOPPED.
                                if (cacheAutomatically && itemState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING
                                        || itemState == CacheItem.CacheState.STREAMING)
                                        && (!isActive || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current row of the active playlist gets STREAMING or PLAYING
                            // while the service plays and PAUSED while it is paused, so the list
                            // shows the live state.
                            if (isActive && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    CacheItem.CacheState playingState = activity.audioService.isStreaming()
                                            ? CacheItem.CacheState.STREAMING
                                            : CacheItem.CacheState.PLAYING;
                                    activity.audioCacheService.setState(uri, playingState);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the file reconciliation runs. Rows with no
                    // cache record, and rows neither available nor DOWNLOADED, are skipped and
                    // leave changed untouched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (keepCached && activity.isCacheFileReady(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepCached && activity.isCacheFileReady(cacheItem.fileName)) {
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
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // A cancelled pass or an unchanged cache leaves the list as it is.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Connection to AudioService. On connect it takes the service from the binder's reference,
     * refreshes the display, blinks the time if this playlist is paused, shares the playlist with
     * the service, and may start auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName unused, final IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.reference.get();
            serviceBound = true;

            updateTrackDisplay();
            if (audioService != null && isPlaylistActive()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist holdingPlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, gets this screen's playlist. If the
                // service already holds an equal playlist, this screen adopts the service's
                // instance so both see the same current index and state. A different playlist in
                // the service is left alone.
                if (holdingPlaylist == null || holdingPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(holdingPlaylist)) {
                        playlist = holdingPlaylist;

                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(holdingPlaylist);
                        }
                    }
                }

                // Auto-play runs only if the service is stopped, or paused on another playlist.
                // Example: a fresh launch with no AutoPlayTrack and a stopped service plays row 0.
                // Both auto-play markers are cleared either way, so it happens at most once.
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay)
                        playTrackAt(autoPlayTrack);

                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        if (canAutoPlay)
                            playTrackAt(0);

                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName unused) {
            // Only the flag is reset; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache service first selects the common cache file, then merges this station's
            // own cache file into it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).reference.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203528_dee463548c_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The cache flag and holder are reset when the cache service goes away.
            cacheHolder = null;
        }
    };

    private void updateTrackDisplay() {
        // Runs only when this screen's playlist is the service's. The title is fetched only when
        // trackTitleView is null, which happens after playTrackAt or onStop cleared it. The time
        // shows the position, or "0:00" when the position is -1 or the service is inactive.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.isActive()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing the callback before posting keeps a single progress tick pending on
                    // the view, so repeated calls do not make the ticker run faster.
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * While the service plays, updates the seek bar and time text from the position once a second.
     * It reschedules itself on the seek bar when present, or on the time view otherwise, and stops
     * when the service is no longer playing. A position of -1 shows "0:00".
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(formatTime(position));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service and starts its play action at the
                // playlist's current index, or at 0 with no playlist, as player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getAnalyticsEvent();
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
                // Previous and next go to the service when it plays this playlist. Otherwise only
                // the local current index moves, and the list is redrawn to show it.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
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
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, and
                // confirms the change with a toast.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    String message = getString(R.string.audio_shuffle_is_on);
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
                } else {
                    String message = getString(R.string.audio_shuffle_is_off);
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
                // the playlist or its mode is missing. Each step shows a toast.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Selects the row, then plays it only if the adapter has an item at that position and the
     * service is known. In that case the service takes this playlist with auto-play off, and the
     * PLAY action goes out with the row index. trackTitleView is cleared so the next display
     * update fetches the new title. If the service is not bound, the same intent is used to bind
     * it.
     */
    private void playTrackAt(int position) {
        if (playlist != null)
                playlist.setCurrentIndex(position);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = (adapter != null) ? adapter.getItem(position) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;

                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateTrackDisplay();
            }
        }
    }

    /**
     * Handles the PlaylistManager service's results: a load, a missing load, an expansion, a save,
     * and errors.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the field is replaced: the service takes the new playlist only if
                // it holds none or holds one equal to the current one. That way a different
                // playlist playing elsewhere is not disturbed.
                boolean shouldPlay =
                        (audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist)));

                // A loaded playlist starts with repeat OFF and the stored shuffle mode. It is then
                // synced with the service, shown in the list, and saved back through the manager.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist managerPlaylist = Shoutcastradio_1615203528_dee463548c_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyLoadedPlaylist(playlist);
                    refreshList();
                    savePlaylistState();

                    if (shouldPlay)
                    {
                        audioService.setPlaylist(playlist);

                        audioService.playerType = 3;
                    }
                    updateTrackDisplay();

                    if (audioService != null && isPlaylistActive()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            startBlinking();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no usable saved playlist was loaded, it is built again from resources.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Works like PLAYLIST_LOADED but does not save, because the EXPAND request already
                // asked for SAVE_AFTER_EXPANDING. The refresh animation stops here whether or not
                // a playlist arrived.
                boolean shouldPlay =
                        (audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist managerPlaylist = Shoutcastradio_1615203528_dee463548c_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    applyLoadedPlaylist(playlist);
                    refreshList();

                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist has been saved
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds a PlaylistStatus name, and valueOf throws for any other
                // text. Only ERROR_EXPANDING has an effect: it stops the refresh animation.
                final String message = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (message != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Updates the controls from AudioService broadcasts. Every broadcast is ignored unless the
     * service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlaylistActive())
                return;

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra holds a PlaybackState name; a missing or unknown value makes
                // valueOf throw. After every state change the list is redrawn so the rows reflect
                // it.
                final String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // Preparing shows the new title and the pause button, stops the blink, and
                    // shows 0:00.
                    case Preparing:
                    {
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");

                        break;
                    }

                    // Stopped zeroes the progress, shows the play button, stops the blink, and
                    // blanks the title unless it already shows no_track.
                    case Stopped:
                    {
                        resetProgress();
                        updatePlayPauseButtons(false);

                        stopBlinking();

                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    }

                    // Playing refreshes the title and time and restarts the ticker, shows the
                    // pause button and stops the blink.
                    case Playing:
                    {
                        updateTrackDisplay();
                        updatePlayPauseButtons(true);

                        stopBlinking();
                        break;
                    }

                    // Paused shows the play button and makes the time text blink.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);

                        startBlinking();
                        break;
                    }

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra (0 when missing) updates the seek bar, if it has been
                // found, and the time text.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(formatTime(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(formatTime(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text is replaced by no_track. While the service is stopped, a real title
                // becomes blank unless the current title is no_track. Example: after a stop with
                // statusText "Song", an incoming "Song" is shown as "".
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title text.
                final String message = intent.getStringExtra(
                        "com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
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

    /**
     * Asks the manager to load the saved playlist file if it is no older than the given age. The
     * answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203528_dee463548c.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615203528_dee463548c_PlaylistManager.class);

        String MainPlaylistFilename = "Shoutcastradio_1615203528_dee463548c" + "_playlist.json";
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", MainPlaylistFilename);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Syncs a newly arrived playlist with the service. The parameter shadows the field, and both
     * callers pass the field itself, so this.playlist and playlist are the same object here.
     */
    private void applyLoadedPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist audioHoldingPlaylist = audioService.getPlaylist();
            if (audioHoldingPlaylist != null) {
                Playlist.ensureInitialized();
                // If the service already holds this exact instance, nothing is carried over. If it
                // holds a different one, the method goes on only when that one isSameAs the new
                // playlist; otherwise it returns and the service keeps its own playlist.
                if (!audioHoldingPlaylist.isSameInstance(this.playlist)) {
                    boolean refreshed = audioHoldingPlaylist.isSameAs(playlist);
                    if (!refreshed)
                        return;

                    // Keep the service's current track selected in the new playlist
                    int trackIndex = audioHoldingPlaylist.getCurrentIndex();
                    // The service's index is trusted when it still points at the service's current
                    // item. Otherwise the item is searched in the new playlist, first as an item
                    // and then by address. Example: an index of -1 with a current item whose
                    // address sits at row 2 gives 2. An index still invalid after the search
                    // leaves the selection unchanged.
                    if (trackIndex == -1 || !AudioItem.areSame(audioHoldingPlaylist.getItem(trackIndex),
                        audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = playlist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(item.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied so the list can show it.
                playlist.state = audioService.getState();
            }

            // The service takes the new playlist even when it held none before.
            audioService.setPlaylist(playlist);

            audioService.playerType = 3;
        }
    }

    /** The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo. */
    static void showStreamInfo(Shoutcastradio_1615203528_dee463548c page, AudioItem item, StreamInfo info) {
        // Goes through showTrackInfo, so a background thread may call it; the dialog work is
        // posted to the handler.
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as in showTrackInfo): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615203528_dee463548c page) {
        // Only drops the reference; the task itself is not cancelled.
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615203528_dee463548c page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615203528_dee463548c page) {
        page.pendingItem = null;
    }
}
