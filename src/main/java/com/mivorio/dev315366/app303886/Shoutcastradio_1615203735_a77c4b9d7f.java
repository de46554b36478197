/*
 * Activity that lists a radio playlist in a RecyclerView and drives playback through a bound
 * AudioService. Its play, pause and stop buttons, track title and blinking elapsed-time label
 * follow the service's state. The playlist is built directly from resource arrays in onCreate, or,
 * when Playlist.isExpandable says so, the PlaylistManager service loads, expands and saves it and
 * reports back through local broadcasts that PlaylistManagerReceiver handles. onStart binds
 * AudioService and AudioCacheService and registers three local receivers, and onStop saves the
 * playlist and undoes all of it. Track info is fetched by an AsyncTask while managed dialog 3
 * shows progress, then shown in dialog 2. Using a track as a ringtone, notification or alarm sound
 * passes a write-settings check and then a storage check, with the request carried in
 * pendingPermissionType and pendingPermissionRequest.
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

public class Shoutcastradio_1615203735_a77c4b9d7f extends MivorioActivity implements View.OnClickListener,
        AudioItemAdapter.OnItemClickListener, AudioItemAdapter.OnItemContextMenuListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, one per saved field.
     * IS_GETTING_TRACK_INFO holds the AudioItem whose info lookup was still running, and its
     * presence on restore makes onCreate force a fresh playlist load.
     */
    private static final String IS_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_VIEW_Y = "TrackInfoScrollY";
    private static final String IS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String START_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String CURRENT_STATUS_TEXT = "StatusText";
    /**
     * Request codes passed to ActivityCompat.requestPermissions that double as
     * pendingPermissionType values. onRequestPermissionsResult and checkStoragePermission map each
     * one straight to a RingtoneManager type: 1 to ringtone, 2 to notification, 3 to alarm. They
     * equal the context-menu group ids 1 to 3 added in onCreateItemContextMenu, which is why
     * onContextItemSelected passes the group number through unchanged.
     */
    private static final int STORAGE_PERMISSION_FOR_RINGTONE = 1;
    private static final int STORAGE_PERMISSION_FOR_NOTIFICATION = 2;
    private static final int STORAGE_PERMISSION_FOR_ALARM = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
     * onActivityResult looks for it to resume the storage-permission step.
     */
    private static final int WRITE_SETTINGS_PERMISSION = 50;
    /**
     * Colour used by applyAccentColor to tint the play, pause and stop buttons and the title and
     * time texts. It is replaced by the toolbar swatch accent, or by the toolbar theme's text
     * colour when no swatch accent is given.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Filled once in onCreate from AppLabels.getTitleResId and later passed to
     * AppLabels.getStationName to build the fallback share text.
     */
    int accentColorIndex = -1;
    private int themeAccent = 0xDFFFFFFF;
    private int toolbarColor;
    private static boolean enabled = true;
    /**
     * Static checker shared by every instance of this activity; isParentReachable asks it whether
     * the parent activity can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Main-thread handler used to push work to a later turn of the UI loop, so managed dialogs are
     * shown or removed after the current callback or dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Rotation of the default display, read in onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    private Playlist playlist;
    private AudioService audioService;
    /**
     * Becomes true in onServiceConnected and false on disconnect or unbind. It decides whether
     * onStop must call unbindService and whether playTrack binds again.
     */
    private boolean serviceBound = false;
    /**
     * Set just before bindService so that onStart does not issue a second bind while the first is
     * still connecting; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Pending permission flow: the STORAGE_PERMISSION_* type and the playlist position waiting on
     * a grant, with -1 meaning nothing pending. Both are set before any dialog or request and
     * reset after every grant, refusal or cancel.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    /**
     * Gates for the context-menu entries. The ringtone, notification and alarm entries start
     * switched off and sharing starts switched on; onContextItemSelected checks the same flags
     * again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuAllowed = true;
    /**
     * Player type read from PodcastPreferences in every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Index from the launching intent's AutoPlayTrack extra, or -1 for none. refreshPlaylistView
     * or onServiceConnected, whichever first has both a playlist and the service, consumes it
     * once.
     */
    private int autoPlayTrack = -1;
    /**
     * Asks for track 0 to start on a fresh launch that did not come from a notification. It is
     * cleared as soon as a playlist and the service are both available, whether or not playback
     * started.
     */
    private boolean autoPlayPending;
    /**
     * Texts and scroll offset for the track info dialog. setTrackInfo fills them and
     * onSaveInstanceState saves them; onPrepareDialog hides the heading, divider and text of any
     * that are null or empty.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. It is non-null only while a lookup is pending and is
     * saved in the bundle so a recreated activity knows one was running.
     */
    AudioItem pendingItem;
    /**
     * Running lookup task, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last stream whose lookup returned no info. differsFromLastBad compares against
     * it, so that stream is not queried again until another one fails.
     */
    volatile String lastBadHtml;
    /**
     * True when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu then starts it. It is saved across recreation.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps its refresh item; it becomes true when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * True while dialog 2 should show track info. Its OK button and cancel clear it, and it gates
     * both filling the dialog in onPrepareDialog and saving its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * Root of the inflated audio_track_info layout, recreated each time dialog 2 is created;
     * onPrepareDialog and onSaveInstanceState look up its children.
     */
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Visibility the next blink tick will apply to the time label; it flips on every tick.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Single Toast reused by showToast.
     */
    private Toast toast = null;
    /**
     * Last text given to setTrackTitle. It is saved and restored so the title survives recreation,
     * and the Stopped handling compares it with no_track.
     */
    private String statusText;
    private CacheSession cacheHolder;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Background reconciliation of cache records, cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Each tick shows or hides the elapsed-time label according to progressBlinkVisible and then
     * flips it, so the label alternates on every run. Ticks do nothing until setCurrentTime has
     * looked up currentTimeView.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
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
     * Fixed feature switches for this activity: the audio cache does not drive autoplay, elapsed
     * time is shown, there is no seek bar, now-playing text is shown, and repeat starts off.
     */
    private static boolean usesAudioCache() {
        return false;
    }

    private static boolean showsPlaybackTime() {
        return true;
    }

    private static boolean showsSeekBar() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return true;
    }

    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Evaluates to "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager must exist before onStart registers receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203735_a77c4b9d7f_activity_title);

        // Swaps the music_controls stub for the radio_controls layout. Because the inflated id is
        // View.NO_ID, the inflated root keeps whatever id radio_controls declares instead of
        // having it overwritten. If inflation returns nothing, the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each control is looked up only if not already set, and all three send their clicks to
        // onClick in this activity.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Shoutcastradio_1615203735_a77c4b9d7f.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Shoutcastradio_1615203735_a77c4b9d7f.this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(Shoutcastradio_1615203735_a77c4b9d7f.this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that adapter changes do not alter the view's own
        // dimensions, so it can skip a full relayout on notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Looked up only once per instance, while the field still holds its -1 default.
        if (accentColorIndex == -1) {
            accentColorIndex = AppLabels.getTitleResId(this);
        }

        // Set when the restored bundle shows a lookup was still running; below it forces the
        // playlist load to accept no cached copy.
        boolean needRefreshTrackInfo = false;

        // Restores everything onSaveInstanceState wrote. A fresh launch skips this block and keeps
        // the field defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(IS_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // If we're getting track info, show progress dialog
            pendingItem = (AudioItem) savedInstanceState.getParcelable(IS_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                needRefreshTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_VIEW_Y, 0);
            statusText = savedInstanceState.getString(CURRENT_STATUS_TEXT);
            // Pushes the restored title into the view straight away, before the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Find out what track to autoplay, if any
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play happens only on a first launch that did not come from a notification. A
        // recreated activity, or one opened from a notification, leaves playback as it is.
        autoPlayPending = ((savedInstanceState == null) && !fromNotification);

        // If the PlaylistManager is not already loading, this activity decides how to get its list
        // here. Otherwise a load started earlier will report back through PlaylistManagerReceiver,
        // and only the flags and progress are set.
        if (!Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.isLoading(this)) {
            // If list is expandable, load it through the playlist manager, otherwise build it directly
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_types, R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_files);
            if (playlistExpandable) {
                long maxAge;

                // A lookup in flight or an open info dialog forces a max age of 0 so no saved copy
                // is reused. Otherwise a saved copy up to 24 × 60 × 60 × 1000 = 86,400,000 ms (one
                // day) old is accepted.
                if (needRefreshTrackInfo || showingTrackInfo) {
                    maxAge = 0L;
                } else {
                    maxAge = 24 * 60 * 60 * 1000L;
                }
                // Shows the refresh action, because an expandable list can be re-expanded on
                // demand.
                needRefreshAction = true;
                loadPlaylist(maxAge);
            }
            else {
                // Non-expandable list: it is built directly from the four resource arrays, with
                // the same id, source, shuffle, repeat and activity settings that expandPlaylist
                // uses, and shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Shoutcastradio_1615203735_a77c4b9d7f/radio_playlist_56";
                Playlist.PlaylistBuilder xmlBuilder = builder.withResources(
                        this, R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_files,
                        R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_titles,
                        R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_descriptions,
                        R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_types);
                xmlBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                xmlBuilder.shuffleMode = getShuffleMode();
                xmlBuilder.repeatMode = Playlist.RepeatMode.OFF;
                xmlBuilder.activityId = this.getClass().getName();
                playlist = xmlBuilder.build();
                refreshPlaylistView();
            }
        }
        else {
            // A load is already running. A fresh start recomputes expandability and the refresh
            // flag, while a restored start keeps the bundle values. If the manager is expanding,
            // refresh progress is shown, or deferred through progressActive when the menu does not
            // exist yet.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_types, R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // This activity shows playback status
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Records the current rotation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes applyAccentColor fall back to the toolbar theme's text colour until
        // onToolbarSwatchReady supplies a real accent.
        applyAccentColor(-1);
    }

    @Override
    protected void setContentView() {
        // audio_main supplies the stub, recycler and ad container that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Shoutcastradio_1615203735_a77c4b9d7f_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * A toolbarColor of -1 means none is available, so the controls background is tinted only with
     * a real colour. The accent always goes to applyAccentColor, where -1 again means use the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout background = (LinearLayout)findViewById(R.id.music_controls);
            if (background != null) {
                background.setBackgroundColor(this.toolbarColor);
            }
        }
        applyAccentColor(accentColor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names read from the activity_000_classes resource array.
        String[] parentClassNamesArray = getResources().getStringArray(R.array.activity_000_classes);
        return parentClassNamesArray;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Stores the scroll position and current track on every pause, so refreshPlaylistView can
        // restore the scroll position after a reload or restart.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pending item is written only while a lookup runs, and its presence on restore is
        // what makes onCreate request a fresh load.
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(IS_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML, lastBadHtml);

        outState.putBoolean(IS_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read only while the info dialog is up. Otherwise no offset is
        // written, and getInt's default of 0 applies on restore.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_VIEW_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS, progressActive);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(CURRENT_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When sharing is allowed, the share item is pinned to the toolbar with the share icon;
        // otherwise it is removed from the inflated menu.
        if (shareMenuAllowed) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Add refresh if we have an expandable playlist
        if (needRefreshAction) {
            // The refresh item is kept only for an expandable list, so startProgress and
            // stopProgress can expand and collapse it. A progress request made before the menu
            // existed is honoured here.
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
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share :
                // Share text is chosen in this order: the service's now-playing text (unless it is
                // just no_track) plus the stream URI for remote items, when the service is active;
                // otherwise the playlist's current item through buildNowPlayingText; otherwise, if
                // still empty, a listening_to line naming the station. The result goes to a
                // plain-text ACTION_SEND chooser.
                String share = "";
                if ((audioService != null) && audioService.isActive()) {
                    // Currently playing a track, include title if it's not just the default
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) &&
                            !title.equals(getString(R.string.no_track))) {
                        share = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.isRemote()) {
                        // A space separates the title from the URI only when there is a title.
                        if (share.length() > 0) {
                            share += " ";
                        }
                        share += audioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Include name of current track in playlist
                    share = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (share.length() == 0) {
                    share = getString(R.string.listening_to, AppLabels.getStationName(this, accentColorIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(sendIntent);
                handled = true;
                break;
            case R.id.refresh:
                // Save current list position so we can restore it after refresh
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.goto_current_track:
                // The current-track item only reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle cases leave handled false, so the superclass's onOptionsItemSelected
            // also sees these items.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes count as handled only when a playlist exists; without one they
                // fall through to the superclass.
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
            case R.id.stop:
                // Stop goes through an intent to the service rather than a direct call, and needs
                // the service to be bound.
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and asks it to play from the playlist's
            // current index, or 0 without a playlist. Before the service is bound, the click does
            // nothing.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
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
                if (isPlayingCurrentPlaylist()) {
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
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceType.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between sequential and shuffle and confirms the new mode in a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, starting from the playlist's mode or,
                // when there is none, from getRepeatMode's OFF.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getRepeatMode()) {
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
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION from a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry's item id carries the playlist position and its group id the action, which
        // onContextItemSelected decodes: 6 is track info, 1 to 3 the sound types, 4 share. The
        // ringtone entry also needs a device with telephony; an item that can't be fetched gets a
        // generic header and no info entry.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position set in onCreateItemContextMenu; -1 goes straight to
        // the superclass.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Sound types need write-settings permission first and storage permission second.
                // Each path records the group id and position, so the flow can resume from
                // onActivityResult or onRequestPermissionsResult.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            checkStoragePermission(1, position);
                        }
                        else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            checkStoragePermission(2, position);
                        }
                        else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            checkStoragePermission(3, position);
                        }
                        else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                case 4:
                    // Shares the item's formatted text, or a station line if that is empty. Toasts
                    // explain a missing item or playlist, and the chooser starts only when an
                    // intent was built.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareName = buildNowPlayingText(audioItem);
                                if (shareName.length() == 0) {
                                    shareName = getString(R.string.listening_to,
                                            AppLabels.getStationName(this, accentColorIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareName);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Track info context menu item selected
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Stores the item and opens progress dialog 3; onPrepareDialog starts
                            // the lookup from pendingItem, so the order of these two lines
                            // matters.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only downloadable, non-stream items can be cached. A PendingIntent
                            // for AudioService's PLAY action goes to the cache download as its
                            // autoplay intent.
                            if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                // Play the file as it gets cached
                                int requestCode = RequestCodes.next();
                                Playlist currentPlaylist = playlist;
                                String title = audioItem.title;

                                Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                        null, Shoutcastradio_1615203735_a77c4b9d7f.this, AudioService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                                if (currentPlaylist != null) {
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.getActionPrefix());

                                if ((title != null) && !title.isEmpty()) {
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                                }

                                // Lets the service reload the playlist if it gets restarted
                                Intent loadIntent = Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.createLoadIntent(
                                        this, "Shoutcastradio_1615203735_a77c4b9d7f_playlist.json");
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playIntent = PendingIntent.getService(this, requestCode, intent, 0);
                                if (playIntent != null) {
                                    // Uses the bound cache service directly; otherwise it starts
                                    // the service with a DOWNLOAD intent carrying the URI, the
                                    // autoplay flag and the same play intent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, playIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Download without playback. When bound, downloadIfMissing is called;
                            // otherwise a DOWNLOAD intent with AUTOPLAY false is sent.
                            if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                Intent intent;

                                if (audioCacheService == null) {
                                    intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                    startService(intent);
                                } else {
                                    audioCacheService.downloadIfMissing(audioItem.uri);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing but still counts as handled.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Both groups simply play the selected row.
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Only when this playlist is the one loaded in the service
                    if ((audioService != null) && (playlist != null)) {
                        boolean okToPlay = playlist.isSameAs(audioService.getPlaylist());
                        if (okToPlay) {
                            okToPlay = playlist.isCurrentIndex(position);
                        }
                        if (okToPlay) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Only when this playlist is the one loaded in the service
                    if ((audioService != null) && (playlist != null)) {
                        boolean okToPlay = playlist.isSameAs(audioService.getPlaylist());
                        if (okToPlay) {
                            okToPlay = playlist.isCurrentIndex(position);
                        }
                        if (okToPlay) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(
                                    audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Only when this playlist is the one loaded in the service
                    if ((audioService != null) && (playlist != null)) {
                        boolean okToPlay = playlist.isSameAs(audioService.getPlaylist());
                        if (okToPlay) {
                            okToPlay = playlist.isCurrentIndex(position);
                        }
                        boolean changed = false;
                        if (okToPlay) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else {
                            // This track is not active, still need to call cache service
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            RecyclerView.Adapter mr
                                    = recyclerView.getAdapter();
                            if (mr != null) {
                                mr.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached copy, through the bound service when there is one and
                    // otherwise through a DELETE intent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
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
            // Every group listed above returns true even when its guards skipped the action; only
            // unknown groups reach the superclass.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 2 : {
                // Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        // Both OK and cancel clear the flag, so the dialog is no
                                        // longer filled in onPrepareDialog or counted as shown in
                                        // the saved state.
                                        showingTrackInfo = false;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlg) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case 3 : {
                // Get track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the lookup, clears the pending item and removes dialog 3 so the
                // next showDialog(3) builds it fresh. With no task running, nothing is cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default : {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 2 : {
                // Runs on every showing of dialog 2. The title falls back to track_has_no_title.
                // Artist, album, year, stream status and description each show their heading,
                // divider and text only when non-empty, and are GONE otherwise.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String titleToUse = "";
                        if ((trackInfoTitle != null) &&
                                (trackInfoTitle.length() > 0)) {
                            titleToUse = trackInfoTitle;
                        } else {
                            titleToUse = getString(R.string.track_has_no_title);
                        }
                        titleText.setText(titleToUse);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView field = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) &&
                            (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoArtist);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    field = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) &&
                            (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoAlbum);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    field = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) &&
                            (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoYear);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    field = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) &&
                            (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoShoutcast);
                            field.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    field = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) &&
                            (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (field != null) {
                            field.setText(trackInfoDescription);
                            field.setVisibility(View.VISIBLE);
                            // The scroll is restored through post so it runs after the dialog has
                            // been laid out; trackInfoScrollY is 0 for a new lookup or the saved
                            // offset after recreation.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (field != null) {
                            field.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case 3 : {
                // Get info from assets or Web
                final AudioItem audioItem = pendingItem;
                if (audioItem != null) {
                    // Streams are queried through ShoutcastInfoTask unless this URI is the last
                    // one that failed. In that case empty info is shown with no query.
                    if (audioItem.type.isStream()) {
                        if (differsFromLastBad(audioItem.uri)) {
                            pendingItem = audioItem;
                            TrackInfoTask.OnCompleteListener infoListener = new TrackInfoTask.OnCompleteListener() {
                                @Override
                                public void onComplete(StreamInfo info) {
                                    if (info == null) {
                                        // Remember the stream so it isn't queried again
                                        lastBadHtml = audioItem.uri;
                                        showTrackInfo(audioItem, StreamInfo.empty());
                                    } else {
                                        showTrackInfo(audioItem, info);
                                    }
                                }
                            };
                            ShoutcastInfoTask task = new ShoutcastInfoTask(infoListener);
                            infoTask = task;
                            task.execute(audioItem.uri);
                        } else {
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    } else {
                        // For other audio, look it up directly
                        pendingItem = audioItem;
                        TrackInfoTask.OnCompleteListener callback = new TrackInfoTask.OnCompleteListener() {
                            @Override
                            public void onComplete(StreamInfo info) {
                                showTrackInfo(audioItem, info != null ? info : StreamInfo.empty());
                            }
                        };
                        // Asset items are opened as an asset file descriptor under the playlist
                        // folder when one is set. For example, folder "audio" and uri "a.mp3" open
                        // "audio/a.mp3"; with no folder, "a.mp3" is opened.
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                String fileName = audioItem.uri;
                                String prefix = playlist.folder;
                                String fullName;

                                if ((prefix != null) && !"".equals(prefix)) {
                                    fullName = prefix + "/" + fileName;
                                } else {
                                    fullName = fileName;
                                }
                                assetTask.execute(getAssets().openFd(fullName));
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(audioItem, StreamInfo.empty());
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Non-asset, non-stream items are looked up by URI with
                            // RemoteInfoTask; a null result becomes empty info in the callback.
                            RemoteInfoTask streamTask = new RemoteInfoTask(callback);
                            infoTask = streamTask;
                            streamTask.execute(audioItem.uri);
                        }
                    }
                }
                else {
                    // The item went away
                    if (handler != null) {
                        // With no pending item there is nothing to fetch. Removal is posted so it
                        // runs after this preparation has finished.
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
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is reread on every start.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Binds AudioService with a START intent unless a bind is already active or requested;
        // onServiceConnected then sets serviceBound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start. cacheBound, set on connection, decides
        // whether onStop unbinds it.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // them and nulls the fields, so every start registers them afresh.
        if (audioReceiver == null) {
            // Monitor for media changes
            IntentFilter mediaFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            mediaFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            mediaFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            mediaFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            mediaFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            mediaFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, mediaFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction(
                    "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            // Monitor for playlist loads
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Brings the controls up to date in case the service is already connected.
        refreshTrackUi();
   }

    @Override
    public void onStop() {
        super.onStop();

        // If the status is saving or expanding, don't save, because the
        // playlist may not be loaded yet.
        if (playlistExpandable && !Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.isSavingOrExpanding(
                this)) {
            savePlaylist();
        }

        // Stops the cache reconciliation so it does not keep touching the cache service after
        // unbinding.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds only when connected and clears both flags so the next onStart binds again.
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

        // Lazily looked-up views are dropped so the next access goes back to findViewById. The
        // refresh progress is collapsed and its pending request cleared.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop, an expandable list is refreshed according to the manager's saved status:
        // re-expanded if it was left expanded, or reloaded if saved and no more than a day
        // (86,400,000 ms) old. Other statuses leave it alone.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus existingStatus = Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.readStatus(this);
            if (existingStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (existingStatus == PlaylistStatus.SAVED) {
                // Load playlist if it's not too old
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the content ad in the same container that onCreate used.
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any running lookup so its callback does not post dialogs to a destroyed
        // activity; the blink timer is stopped for the same reason.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service instance comes from the ServiceBinder's serviceRef.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            showsPlaybackTime();
            refreshTrackUi();
            // While the service is paused on this list, the blink timer is stopped.
            if ((audioService != null) && isPlayingCurrentPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                stopBlink();
            }
            // If the service holds a non-empty copy of this same playlist, that object is adopted
            // so both share one current index and the adapter shows it. If the service has no list
            // or an empty one, this list is handed over. A different non-empty list in the service
            // is left alone.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // If the service is already playing this playlist, use its current position
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(usesAudioCache());
                        usesAudioCache();
                        AudioItemAdapter adapter = (AudioItemAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // Make sure we're the playlist in use
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(usesAudioCache());
                }
                usesAudioCache();

                // Play the requested track, or the first one right after launch
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // A requested track takes precedence over the launch auto-play. Both requests are
                // cleared whether or not playback started, so a later reconnection never replays
                // them. For example, a service paused on another list allows auto-play, but one
                // playing anything does not.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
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
            // Only the bound flag is cleared here.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Selects the shared cache file, then merges this activity's own cache file into it.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203735_a77c4b9d7f_cache.dat");
            usesAudioCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Drops the cache session along with the bound flag.
            cacheHolder = null;
            usesAudioCache();
        }
    };

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // No use showing changes in playback unless we're the current
            // playlist
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            // The STATE extra must be the name of a PlaybackState constant, because valueOf throws
            // on any other value, including null.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, the pause button and a reset time of 0:00
                    // while the label blinks.
                    case Preparing :
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        startBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped :
                        // Stopped resets progress and shows play. The title is blanked unless it
                        // already reads no_track, so stale track text does not linger.
                        resetProgress();
                        updatePlayControls(false);
                        startBlink();
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            // Clear track title
                            setTrackTitle("");
                        }
                        break;
                    case Playing :
                        // Playing refreshes the title, time and the one-second ticker through
                        // refreshTrackUi.
                        showsSeekBar();
                        showsPlaybackTime();
                        refreshTrackUi();
                        updatePlayControls(true);
                        startBlink();
                        break;
                    case Paused :
                        // Paused shows play and stops the blink timer.
                        updatePlayControls(false);
                        stopBlink();
                        break;
                    default:
                        break;
                }

                // Refresh list to show/hide currently playing indicator
                RecyclerView.Adapter mr
                        = recyclerView.getAdapter();
                if (mr != null) {
                    mr.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra is passed as is to the seek bar and to TimeFormatter.format,
                // defaulting to 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    showsPlaybackTime();
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. When the service reports Stopped and the title
                // does not already read no_track, the title is blanked instead.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                    // Clear the now playing text
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Don't need to do anything
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error replaces the title with its message when one is given.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            usesAudioCache();
        }
    }

    /**
     * Handles PlaylistManager results for this activity's list; only PLAYLIST_SAVED is ignored.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
                    action)) {
                // okToPlay is computed before the playlist field is replaced, comparing the
                // service's list with the old one. The service gets the new list only if it had
                // none or held this same playlist.
                boolean okToPlay = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Repeat is forced to OFF and shuffle is taken from preferences, overriding
                    // what the loaded file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist carries the service's current track into the new list before
                    // the view redraws. The list is then saved again.
                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (okToPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    showsSeekBar();
                    showsPlaybackTime();
                    refreshTrackUi();
                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        stopBlink();
                    }
                    usesAudioCache();
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load that produced nothing falls back to expanding from the resource arrays.
                expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as for a loaded list. No save follows here, because
                // expandPlaylist asks the manager to save after expanding; the refresh progress
                // ends.
                boolean okToPlay = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    refreshPlaylistView();
                    if (okToPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    usesAudioCache();
                }
                stopProgress();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect, which is to end the refresh progress.
                String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING :
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's success and error broadcasts but takes no action on either.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(
                    action)) {
            }
            else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(
                    action)) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The request code is the pending type passed by checkStoragePermission. A grant continues
        // with the stored position; an empty result array, as from a cancelled request, counts as
        // denied.
        switch (requestCode) {
            case STORAGE_PERMISSION_FOR_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case STORAGE_PERMISSION_FOR_NOTIFICATION: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case STORAGE_PERMISSION_FOR_ALARM: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
        // Pending state is cleared for every request code, including those passed to the
        // superclass.
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case WRITE_SETTINGS_PERMISSION: {
                // Coming back from the system write-settings screen, the grant is read again with
                // canWriteSettings rather than from resultCode. The storage step resumes only if a
                // request is still recorded.
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
                        // After exiting write settings, continue with the storage permission
                        checkStoragePermission(pendingPermissionType, pendingPermissionRequest);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Formats the text as title (artist, album, year), skipping missing parts and appending the
     * URI for remote items, and wraps it in listening_to. For example, title "Jazz" with album
     * "Live" and year "1999" but no artist gives "Jazz (Live, 1999)", and a year alone gives "Jazz
     * (1999)". Without a title only the URI is used.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // Remote items get their URI after the title, separated by a space.
                text = audioItem.isRemote()
                        ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String uri = audioItem.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    private void setCurrentTime(String time) {
        // The label is looked up lazily, because onStop clears other views and the controls come
        // from an inflated stub.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * True only when the service and a playlist both exist and the service holds the same
     * playlist. Every UI update from service broadcasts depends on this.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the saved state still
        // carries the text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void resetProgress() {
        // The seek bar is looked up lazily and reset to 0 along with the time label.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startBlink() {
        // The timer starts only once the time label has been found, and the label begins visible.
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    private void refreshTrackUi() {
        // Acts only when the service holds this list. The title is fetched only when
        // trackTitleView was cleared, as playTrack and onStop do. A position of -1 shows 0:00.
        // While playing, any queued ticker is removed before one is posted, so only one ticker
        // chain runs from this label.
        if ((audioService != null) && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.removeCallbacks(progressTicker);
                    currentTimeView.postDelayed(progressTicker, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayControls(audioService.isPlaying());
        }
    }

    private Runnable progressTicker =
            new Runnable() {
                @Override
                public void run() {
                    // Each run shows the service position and, while still playing, reposts itself
                    // one second later on the seek bar or the time label. The chain therefore ends
                    // by itself once playback stops.
                    if (audioService != null) {
                        int currentPosition;

                        if (seekBar != null) {
                            currentPosition = audioService.getPosition();
                            if (currentPosition != -1) {
                                seekBar.setProgress(currentPosition);
                                setCurrentTime(TimeFormatter.format(currentPosition));
                            } else {
                                // An unknown position of -1 is passed to the seek bar as is, while
                                // the label shows 0:00.
                                seekBar.setProgress(currentPosition);
                                setCurrentTime("0:00");
                            }
                            if (audioService.isPlaying()) {
                                seekBar.postDelayed(Shoutcastradio_1615203735_a77c4b9d7f.this.progressTicker, 1000L);
                            }
                        } else {
                            showsPlaybackTime();
                            currentPosition = audioService.getPosition();
                            if (currentPosition != -1) {
                                setCurrentTime(TimeFormatter.format(currentPosition));
                            } else {
                                setCurrentTime("0:00");
                            }
                            if (audioService.isPlaying()) {
                                currentTimeView.postDelayed(Shoutcastradio_1615203735_a77c4b9d7f.this.progressTicker, 1000L);
                            }
                        }
                    }
                }
            }
            ;

    private boolean differsFromLastBad(String link) {
        // True only for a non-null link that differs from the last failed one, so a null link is
        // always treated as already failed.
        boolean result = false;
        if ((link != null) && !link.equals(lastBadHtml)) {
            result = true;
        }
        return result;
    }

    private boolean hasCachedFile(String fileName) {
        // True only when the cache service is bound, the name is non-empty and a file exists at
        // the cache path the service gives for it.
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Track info dialog
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // May be called from task callbacks. infoTask and pendingItem are cleared at once, so a
        // state save before the posted work runs does not reopen the progress dialog. The posted
        // work removes dialog 3, fills the fields, resets the scroll to the top and shows dialog
        // 2.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    // Scrolling to the top
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    // For the pieces: showTrackInfo, and the steps of it that they take one at a time.
    static void showStreamInfo(final Shoutcastradio_1615203735_a77c4b9d7f page, final AudioItem item, final StreamInfo info) {
        // Static forwarders that let other classes in the package reach this activity's track-info
        // state through an instance.
        page.showTrackInfo(item, info);
    }

    static void clearInfoTask(final Shoutcastradio_1615203735_a77c4b9d7f page) {
        page.infoTask = null;
    }

    static void clearPendingItem(final Shoutcastradio_1615203735_a77c4b9d7f page) {
        page.pendingItem = null;
    }

    static void resetTrackInfoScroll(final Shoutcastradio_1615203735_a77c4b9d7f page) {
        page.trackInfoScrollY = 0;
    }

    private void setTrackInfo(AudioItem item, StreamInfo info) {
        String line;
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as
        // having no data. With data, the stream's current title follows the item title after a
        // blank line, and the status block lists online or offline (online when status is
        // non-zero), current and unique listeners, peak, maximum and bitrate, each on its own
        // line.
        if ((info != null) && (info != StreamInfo.empty())) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getTitle().length() > 0 ?
                    item.title + separator + separator + info.getTitle() : item.title;
            line = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                    separator + getString(R.string.metadata_current_listeners,
                    info.listeners, info.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners,
                            info.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners,
                            info.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            // No data available
            trackInfoTitle = item.title;
            line = "";
        }
        trackInfoShoutcast = line;
        // Artist, album and year are always cleared, so those rows are hidden; the description
        // comes from the item itself.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void applyPlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service together with the service's player state. It returns
        // early, leaving the service's list in place, when the service holds a different object
        // that is neither the current field nor the same playlist as newPlaylist.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's list is another object but the same playlist as the
                // new one, the track the service is playing is found in the new list, by item and
                // then by uri, and selected.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the track the service is playing selected
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void refreshPlaylistView() {
        // Creates the adapter on the first call, with this activity as click and context-menu
        // listener; later calls only swap in the playlist. The scroll position is then restored
        // from preferences.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioItemAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203735_a77c4b9d7f));
        } else {
            AudioItemAdapter adapter = (AudioItemAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if ((playlist != null) && (audioService != null)) {
            // The auto-play rules match onServiceConnected. Because && binds tighter than ||, the
            // condition reads stopped OR (paused AND on another list). The requests are consumed
            // only when both the playlist and the service exist, so an early call before binding
            // leaves them for the connection callback.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private SharedPreferences getAudioPreferences() {
        // Private preferences file shared by audio activities, holding PLAYLIST_MODE and
        // REPEAT_MODE.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    private void restoreListPosition() {
        // Reads from the activity's own preferences file, which is separate from
        // getAudioPreferences. A missing entry scrolls to row 0.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // When no row is fully visible the call returns -1, which is stored as 0. The player
            // state and current index are saved next to it, and commit writes synchronously.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    //
    // Ringtone checks
    //

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android M the write-settings permission is granted at install, so the answer is
        // always true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private void requestWriteSettingsPermission(int pendingType, int pendingRequest) {
        // Records the pending request, then explains why it is needed. OK opens the system screen
        // for this package, whose return arrives in onActivityResult under
        // WRITE_SETTINGS_PERMISSION. The negative button or a cancel clears the request.
        pendingPermissionType = pendingType;
        pendingPermissionRequest = pendingRequest;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                            Shoutcastradio_1615203735_a77c4b9d7f.this.startActivityForResult(intent, WRITE_SETTINGS_PERMISSION);
                        } else {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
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
    }

    private void checkStoragePermission(int pendingType, int pendingRequest) {
        // Three outcomes. If rationale is needed, a dialog comes before the request. If the
        // permission is simply missing, the request goes out directly with pendingType as its code
        // and the answer arrives in onRequestPermissionsResult. If it is already granted, the
        // sound is set at once and the pending state is cleared.
        pendingPermissionType = pendingType;
        pendingPermissionRequest = pendingRequest;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // pendingPermissionType is read when the button is tapped,
                                    // which is why the fields are set before the dialog is shown.
                                    ActivityCompat.requestPermissions(
                                            Shoutcastradio_1615203735_a77c4b9d7f.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingPermissionType);
                                } else {
                                    pendingPermissionType = -1;
                                    pendingPermissionRequest = -1;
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
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pendingType);
            return;
        }
        switch (pendingType) {
            case STORAGE_PERMISSION_FOR_RINGTONE:
                setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                break;
            case STORAGE_PERMISSION_FOR_NOTIFICATION:
                setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case STORAGE_PERMISSION_FOR_ALARM:
                setRingtone(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        // One listener serves both the OK and Cancel buttons; it tells them apart by the which
        // argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean hasTelephony() {
        boolean phone = false;
        // When no TelephonyManager is available, the device is assumed to have telephony;
        // otherwise any phone type other than NONE counts.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            phone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            phone = true;
        }
        return phone;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    private void startProgress() {
        // Expands the refresh item's action view as the progress indicator. If the menu has not
        // been built yet, progressActive records the request for onCreateOptionsMenu to honour.
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // Menu not created yet, start progress when it is
            pending = true;
        }
        progressActive = pending;
    }

    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    private void updatePlayControls(boolean playing) {
        // Pause shows only while playing and while the service holds this list; play shows
        // otherwise. When both buttons exist, exactly one is visible.
        boolean showPause = playing && isPlayingCurrentPlaylist();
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

    private void setRingtone(int position, int type) {
        // Checks in order: external storage mounted, a playlist, a valid position, a non-stream
        // item, and telephony when the type is TYPE_RINGTONE. Each failure shows its own toast. On
        // success, SetRingtoneService is started with the item, the playlist folder and the type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (!audioItem.type.isStream()) {
                        // Ringtones need telephony
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(Shoutcastradio_1615203735_a77c4b9d7f.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            String message = getString(
                                    R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(
                                    this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = getString(
                                R.string.unable_to_set_live_stream, typeLabel(type));
                        Toast.makeText(
                                this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String message = getString(
                    R.string.unable_to_set_no_external_storage, typeLabel(type));
            Toast.makeText(
                    this, message, Toast.LENGTH_LONG).show();
        }
    }

    private String typeLabel(int type) {
        int typeStringResId;
        // Only the three RingtoneManager types used by this activity have labels; any other value
        // throws.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStringResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStringResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStringResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(typeStringResId);
    }

    private void loadPlaylist(long maxAgeMilliSecs) {
        // Asks the manager service to load this activity's saved JSON playlist if it is no older
        // than maxAgeMilliSecs; the outcome returns as a broadcast to PlaylistManagerReceiver.
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203735_a77c4b9d7f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    private void expandPlaylist() {
        // Seeds the manager's current playlist with a list built without resources, carrying the
        // id and modes, and sends the resource array ids to fill it. SAVE_AFTER_EXPANDING asks the
        // manager to save the result. PLAYLIST_EXPANDED or ERROR later ends the progress started
        // here.
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.class);
        // Build playlist to expand it
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615203735_a77c4b9d7f/radio_playlist_56";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityId = this.getClass().getName();
        Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203735_a77c4b9d7f_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203735_a77c4b9d7f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615203735_a77c4b9d7f.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203735_a77c4b9d7f_playlist.json");
        // The manager's current playlist is set to this activity's list before the SAVE intent
        // goes out, so the manager saves this object.
        Shoutcastradio_1615203735_a77c4b9d7f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void applyAccentColor(int accentColor) {
        // An accent of -1 means take the toolbar theme's text colour. If the theme attribute is
        // not found, the previous accentColor is kept.
        if (accentColor == -1) {
            // No accent set, use the accent color of the toolbar theme
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                this.accentColor = accentColor;
            }
        }
        else {
            this.accentColor = accentColor;
        }

        // Translate chosen accent as the theme accent
        themeAccent = this.accentColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), this.accentColor);
        }

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.accentColor);
        }
        TextView playTimeView = (TextView)findViewById(R.id.time_current);
        if (playTimeView != null) {
            playTimeView.setTextColor(this.accentColor);
        }
        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The stored preference wins, then the playlist's mode, then the service's, then
        // SEQUENTIAL. A stored value must be a ShuffleMode name, because valueOf throws on
        // anything else.
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        // The mode is applied to the local list and the service's list, which may be the same
        // object, and persisted under PLAYLIST_MODE so getShuffleMode returns it on later calls.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist current = null;
        if (audioService != null) {
            current = audioService.getPlaylist();
        }
        if (current != null) {
            current.shuffleMode = mode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastString != null) && (toastString.length() > 0)) {
            showToast(toastString);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        // The service is told through its setter, the local list field is set directly, and the
        // mode is persisted under REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastString != null) && (toastString.length() > 0)) {
            showToast(toastString);
        }
    }

    private void showToast(String toastString) {
        // One Toast is reused, so quick toggles replace the shown text instead of queueing a toast
        // each time.
        if ((toastString != null) && (toastString.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastString);
                toast.show();
            }
        }
    }

    private void playTrack(int position) {
        // Sets the index and then reads the item through the adapter, so without an adapter or a
        // matching item nothing plays. The service gets this list and a PLAY intent with the
        // index.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItemAdapter adapter = (AudioItemAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(position);
        }
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);

            // Allow UI to show new track
            trackTitleView
                    = null;
            // If the connection is not marked bound, a bind is issued with the same play intent
            // and the UI refresh is left to onServiceConnected.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshTrackUi();
        }
    }

    /**
     * Background pass that reconciles cache records with files on disk and with the service. Kept
     * or downloaded records whose file is gone, or which exist while caching is disabled, are
     * reset. Queued items are downloaded when auto-download is on. PLAYING or STREAMING records
     * for other tracks become STOPPED. The service's current track takes on its playing, streaming
     * or paused state. The return value says whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean modified = false;
            if ((playlist != null) && (audioCacheService != null)) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isLoaded = playlist.isSameAs(audioService.getPlaylist());
                    // When the service does not hold this list, a placeholder item stands in as
                    // the current one.
                    AudioItem current = isLoaded ? audioService.getCurrentItem() :
                            AudioItem.empty();

                    int size = playlist.size();
                    // The loop checks isCancelled on every item, so cancelling in onStop ends the
                    // pass early.
                    for (int i = 0; (i < size) && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean isCurrent = item.isSame(current);
                            if (audioCacheService.contains(key)) {
                                CacheItem cacheItem = audioCacheService.getItem(key);
                                // A kept record is marked not downloaded when caching is off or
                                // its file is missing. A record that is not kept and is marked
                                // DOWNLOADED is reset to NONE in that case, or reconfirmed as
                                // downloaded otherwise.
                                if (cacheItem.keep) {
                                    if (!cacheEnabled || !hasCachedFile(cacheItem.fileName)) {
                                        audioCacheService.setDownloaded(key, false);
                                        modified = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (!cacheEnabled || !hasCachedFile(cacheItem.fileName)) {
                                            audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                        } else {
                                            audioCacheService.setDownloaded(key, true);
                                        }
                                        modified = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are downloaded only when auto-download is on and
                                // the item is downloadable and not a stream.
                                if (downloadQueued && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (((state == CacheItem.CacheState.PLAYING) ||
                                            (state == CacheItem.CacheState.STREAMING)) &&
                                        (!isLoaded || !isCurrent)) {
                                    audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // Mirrors the state of the track the service is handling: STREAMING or
                            // PLAYING while playing, PAUSED while paused.
                            if (isLoaded && isCurrent) {
                                // Mirror the state of the track the service is handling
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the file checks run; continue skips items whose
                    // record needs no change, so they do not set modified.
                    int size = playlist.size();
                    for (int i = 0; (i < size) && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (audioCacheService.contains(key)) {
                                CacheItem cacheItem = audioCacheService.getItem(key);
                                if (cacheItem.keep) {
                                    if (!cacheEnabled || !hasCachedFile(cacheItem.fileName)) {
                                        audioCacheService.setDownloaded(key, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (!cacheEnabled || !hasCachedFile(cacheItem.fileName)) {
                                        audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    } else {
                                        audioCacheService.setDownloaded(key, true);
                                    }
                                } else {
                                    continue;
                                }
                                modified = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            return modified;
        }

        @Override
        protected final void onPostExecute(Boolean isChanged) {
            // Redraws the list only for a pass that was not cancelled and reported a change.
            if (!isCancelled() && isChanged && (recyclerView != null)) {
                RecyclerView.Adapter mr
                        = recyclerView.getAdapter();
                if (mr != null) {
                    mr.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

}
