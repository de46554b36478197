/*
 * Shows a radio station list and controls its playback through a bound audio service. The playlist
 * is built from resource arrays, or loaded and expanded by a playlist manager service that replies
 * with local broadcasts; it is shown in a RecyclerView and handed to the audio service. Clicks and
 * context-menu choices become intents to the audio, cache and ringtone services, and inner
 * receivers turn their broadcasts into title, time, button and list updates. onCreate picks how
 * the playlist is obtained, onStart binds and registers, the connection adopts the playlist and
 * runs pending auto-play, and onStop saves and releases.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest.permission;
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
import android.graphics.Color;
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
 * onCreate registers this listener on the play, pause and stop buttons, and onClick also has cases
 * for the prev, next, shuffle and repeat ids. The adapter's item-click and context-menu callbacks
 * land here too, so list rows and controls share the same playTrack and intent-building code.
 */
public class Shoutcastradio_1615205944_3f90a36632 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /***********************************************************************
     * Static members
     ***********************************************************************/

    private static boolean initialized = true;

    /**
     * Static, so one checker serves every instance; isParentReachable asks it whether the parent
     * named material can be reached from this activity.
     */
    private static ParentChecker parentResolver = new ParentChecker();

    /***********************************************************************
     * Static members - preference keys and constants
     ***********************************************************************/

    /**
     * Keys for accessing the saved playlist mode.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * Both mode keys live in the file returned by getAudioPreferences and hold an enum name().
     * getPlaybackOrder turns the shuffle value back with valueOf, which throws
     * IllegalArgumentException for a name that no longer matches a constant.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    /**
     * Keys for accessing the saved list state (scroll position and player
     * state).
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    /**
     * Written by saveListState into the per-activity preferences from getPreferences, which is a
     * separate file from the audio preferences; restoreScrollPosition reads back only the list
     * index key.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_INDEX = "currentTrack";

    /**
     * Dialog ids for the showDialog, onCreateDialog and onPrepareDialog cycle. They form their own
     * number space, so sharing the value 2 with a permission request code causes no clash.
     */
    private static final int TRACK_INFO_DIALOG = 2;

    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Codes 1 to 3 go to ActivityCompat.requestPermissions and are kept in pendingRequestCode;
     * both onRequestPermissionsResult and the granted branch of requestWriteStorage map each code
     * to one RingtoneManager type.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
    /**
     * Used only with startActivityForResult for the system write-settings screen; onActivityResult
     * matches it and then resumes the stored storage request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Player type passed to the audio service.
     */
    private static final int PLAY_AUDIO = 3;

    /**
     * Maximum age of a saved playlist (one day).
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Context menu groups.
     */
    private static final int MENU_ITEM_GROUP_RINGTONE = 1;
    /**
     * Group ids choose the action in onContextItemSelected, while each menu item's own id carries
     * the list position. onCreateItemContextMenu adds items for the track-info, ringtone,
     * notification, alarm and share groups; the remaining groups are matched by the same switch in
     * onContextItemSelected.
     */
    private static final int MENU_ITEM_GROUP_NOTIFICATION = 2;
    private static final int MENU_ITEM_GROUP_ALERT = 3;
    private static final int MENU_ITEM_GROUP_SHARE = 4;
    private static final int MENU_ITEM_GROUP_TRACK_INFO = 6;
    private static final int MENU_ITEM_GROUP_PLAY_FROM_CACHE = 11;
    private static final int MENU_ITEM_GROUP_DOWNLOAD = 12;
    private static final int MENU_ITEM_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_GROUP_PLAY = 14;
    private static final int MENU_ITEM_GROUP_SET_TRACK = 15;
    private static final int MENU_ITEM_GROUP_PAUSE = 16;
    private static final int MENU_ITEM_GROUP_STOP = 17;
    private static final int MENU_ITEM_GROUP_DELETE = 18;
    private static final int MENU_ITEM_GROUP_DELETE_FROM_SAVE_FOLDER = 19;

    /***********************************************************************
     * Instance members
     ***********************************************************************/

    private int swatchColor;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is absent. It is saved in
     * instance state, reapplied in onCreate, and compared against the no_track string by the audio
     * receiver.
     */
    private String statusText;

    /**
     * Set in onServiceConnected from the local binder and set to null in onDestroy. Each use
     * checks it for null, because broadcasts, clicks and menu choices can arrive before the bind
     * completes.
     */
    private AudioService audioService;

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * True between the cache connection's onServiceConnected and either onServiceDisconnected or
     * onStop; onStop unbinds only while it is set.
     */
    private boolean cacheServiceBound;

    /**
     * Null until the cache service is bound. While it is null, download, cancel-free paths and
     * deletes fall back to starting AudioCacheService with an action intent.
     */
    private AudioCacheService audioCacheService;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Cancelled and cleared in onStop. Its doInBackground reads the playlist and both services
     * through its owner field.
     */
    private CacheSyncTask cacheTask;

    /**
     * Inflated by onCreateDialog for TRACK_INFO_DIALOG and filled by onPrepareDialog each time the
     * dialog shows; onSaveInstanceState reads its scroll view to remember the offset.
     */
    private View trackInfoView;

    /**
     * Text and scroll offset of the track-info dialog. setTrackInfo fills them,
     * onSaveInstanceState stores them and onCreate restores them, so a recreated dialog shows the
     * same details at the same scroll.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose details are being fetched. It is set before showDialog(GETTING_TRACK_INFO_DIALOG)
     * so onPrepareDialog knows what to fetch, saved as a parcelable so a recreated activity starts
     * the fetch again, and cleared when the result is shown or the fetch is cancelled.
     */
    AudioItem pendingItem;

    /**
     * Background task fetching track details; it is cancelled with interruption when the progress
     * dialog is cancelled and in onDestroy.
     */
    TrackInfoTask pendingTask;

    /**
     * URI of the last stream whose fetch returned null or StreamInfo.empty(). onPrepareDialog does
     * not fetch that URI again and opens the dialog with empty details. Declared volatile; it is
     * written in a task callback and read by onPrepareDialog.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays can be expanded into a playlist by the manager. In that case
     * the screen loads, saves and refreshes through the manager instead of building the list
     * itself.
     */
    private boolean playlistExpandable;

    /**
     * Request to start the first track once both the playlist and the audio service exist.
     * onCreate sets it only for a fresh launch not opened from a notification, and whichever of
     * refreshPlaylistView or onServiceConnected can act first clears it.
     */
    private boolean autoPlayPending;

    /**
     * Set when the framework asks to retain a non-configuration instance and reset in onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * The refresh action in the options menu.
     */
    private MenuItem refreshMenuItem;

    /**
     * Indicates whether the refresh progress indicator should be started once
     * the refresh action is available.
     */
    private boolean refreshProgress;

    /**
     * Indicates whether the action bar should include a refresh action.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * The list shown on screen. It may be the very object the audio service holds, after adoption
     * in onServiceConnected, or a separate one, which is why mode changes are written to both.
     */
    private Playlist playlist;

    /**
     * Cleared when the cache service disconnects.
     */
    private AdLoader adLoader;

    /**
     * Looked up lazily by resetProgress and reset to null in onStop so the next lookup finds the
     * current view. While it is null, progressUpdater and the position broadcast update only the
     * time text.
     */
    private SeekBar seekBar;

    /**
     * Found lazily by setTimeText. It also posts progressUpdater's one-second repeats and is the
     * view the blink timer hides and shows.
     */
    private TextView currentTimeView;

    /**
     * playTrack and onStop set this to null on purpose: updatePlaybackUi sets the title only while
     * it is null, so clearing it makes the next update reload the now-playing text.
     */
    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * -1 marks an unresolved station id; onCreate replaces it with StationNames.getTitleResId, and
     * sharing falls back to the station name looked up with it.
     */
    int themeId = -1;

    /**
     * Pending permission step, with -1 meaning none. Both fields outlive the asynchronous
     * permission dialog and settings screen, and they return to -1 once the request is answered,
     * refused or cancelled.
     */
    private int pendingRequestCode = -1;

    /**
     * onContextItemSelected stores the chosen list position here and setAsSound receives it as the
     * track index; the sound type itself comes from the request code.
     */
    private int pendingRingtoneType = -1;

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private StreamMode streamMode = StreamMode.STREAM;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private Toast toast = null;

    /**
     * Tint for the player controls. applyThemeColor overwrites it from the toolbar swatch or
     * theme, and derives the secondary value from it as the theme's accent color.
     */
    private int controlsColor = -536870913;

    private int controlsSecondaryColor = -536870913;

    /**
     * True while the audio connection is live. bindPending stops onStart from calling bindService
     * again while a bind is in progress, and onStop clears both flags together.
     */
    private boolean serviceBound = false;

    private boolean bindPending = false;

    /**
     * Context-menu switches: with these defaults the ringtone, notification and alarm items are
     * not added and share is. onContextItemSelected checks the same flags again before acting.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * Decides in onCreateOptionsMenu whether the share action stays in the toolbar or is removed.
     */
    private boolean shareActionVisible = true;

    /**
     * Phase of the pause blink; each timer tick applies it to the time view and then flips it.
     */
    private boolean blinkVisible = false;

    /**
     * Created while the activity is constructed, so posted work runs on the main looper;
     * showTrackInfo and onPrepareDialog use it to open and remove dialogs from task callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track position from the launching intent's AutoPlayTrack extra, or -1 for none. It takes
     * priority over autoPlayPending and is cleared after one attempt.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. On connect it refreshes the controls, then either adopts the
     * service's playlist or gives the service this screen's list, and finally runs any pending
     * auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through its service field; the cast ties this
            // connection to AudioService.
            audioService = (AudioService) ((LocalBinder) service).service.get();

            serviceBound = true;

            // Runs before the playlist is reconciled, so it reflects the list the service held at
            // bind time; later broadcasts and updates bring the controls in line after adoption.
            updatePlaybackUi();

            // A list already paused when the screen binds gets the blinking time display, just as
            // a Paused broadcast would start it.
            if ((audioService != null) && isPlaylistPlaying() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startBlinking();
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist audioPlaylist = audioService.getPlaylist();

                if ((audioPlaylist != null) && (audioPlaylist.size() != 0)) {
                    // the service already has a non-empty playlist; adopt it if it is the same one
                    if (playlist.isSameAs(audioPlaylist)) {
                        // Taking the service's instance as the local list keeps the current index
                        // and player state the service is using, so list and controls agree.
                        playlist = audioPlaylist;

                        // Auto-play on the service is turned off here; starting a track is left to
                        // playTrack and the pending requests below.
                        audioService.playerType = PLAY_AUDIO;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    // service had no playlist, or an empty one
                    audioService.setPlaylist(playlist);
                    // Same settings as the adoption branch, so the service runs this screen's list
                    // in the same mode either way.
                    audioService.playerType = PLAY_AUDIO;
                    audioService.setAutoPlay(false);
                }

                // An explicit track from the launching intent takes priority over the generic
                // start-from-the-first-track request, and both flags are cleared so the same
                // request is not replayed on the next bind.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // Returning skips the generic first-track request, which is cleared as well,
                    // so one launch never starts playback twice.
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
            // Only the flag changes; audioService keeps its last value, and callers elsewhere test
            // audioService for null rather than this flag.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Points the cache service at the shared cache file, then merges in this screen's own
            // cache file.
            audioCacheService = (AudioCacheService) ((LocalBinder) service).service.get();

            cacheServiceBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615205944_3f90a36632_cache.dat");
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            adLoader = null;
        }
    };

    /**
     * Toggles the time view's visibility on each tick while playback is paused; startBlinking and
     * stopBlinking drive it, and stopBlinking forces the view back to visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {

            if (currentTimeView != null) {

                currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    }

    );

    /**
     * Updates the seek bar and time once, then reposts itself after 1000 ms only while the service
     * reports playing, so the chain ends by itself on pause or stop. A position of -1 shows 0:00.
     * updatePlaybackUi removes a queued copy before posting a new one.
     */
    private Runnable progressUpdater = new Runnable() {


        @Override
        public void run() {
            int currentPosition;
            if (audioService != null) {

                if (seekBar != null) {
                    currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeText(TimeUtils.formatTime(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setTimeText(TimeUtils.formatTime(currentPosition));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the "listening to" text for sharing the given track.
     */
    private String buildListeningText(AudioItem track) {
        String listeningText = "";

        if (track != null) {
            String trackName = track.title;
            if (trackName != null && trackName.length() > 0) {
                String albumName = track.album;
                String artistName = track.artist;
                String yearText = track.year;

                boolean haveAlbum = albumName != null && albumName.length() > 0;
                boolean haveArtist = artistName != null && artistName.length() > 0;
                boolean haveYear = yearText != null && yearText.length() > 0;

                // Details go in parentheses in the order album, artist, year, skipping empty ones:
                // title Song, album Hits and year 1999 give Song (Hits, 1999); an artist Ann alone
                // gives Song (Ann).
                if (haveAlbum || haveArtist || haveYear) {
                    String details = trackName + " (";
                    if (haveAlbum) {
                        details += albumName;
                        if (haveArtist) {
                            details += ", " + artistName;
                        }
                        if (haveYear) {
                            details += ", " + yearText;
                        }
                    } else if (haveArtist) {
                        details += artistName;
                        if (haveYear) {
                            details += ", " + yearText;
                        }
                    } else if (haveYear) {
                        details += yearText;
                    }
                    trackName = details + ")";
                }

                // Streams get their URI after the name, so Song (Ann) with URI u becomes Song
                // (Ann) u; other tracks share only the name.
                if (track.isStream()) {
                    listeningText = (trackName.length() > 0 ? trackName + " " : trackName) + track.uri;
                } else {
                    listeningText = trackName;
                }
            } else {
                // Without a title the URI alone is used; with neither, the empty text still goes
                // into the listening_to format below.
                String url = track.uri;
                if (url != null && url.length() > 0) {
                    listeningText = track.uri;
                }
            }
        }

        // The result is always the listening_to string formatted with the text built above.
        return getString(R.string.listening_to, listeningText);
    }

    private void requestWriteStorage(int requestCode, int ringtoneType) {

        // Starts the storage-permission step for setting a track as a sound; ringtoneType here
        // carries the track position. The values are stored first so the rationale dialog and
        // onRequestPermissionsResult can pick up the same request later. With permission already
        // held setAsSound runs at once; otherwise the system is asked, after an explaining dialog
        // when Android reports that a rationale is due.
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;

        int permissonCheck = ContextCompat.checkSelfPermission(this,
                permission.WRITE_EXTERNAL_STORAGE);
        if (permissonCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored pendingRequestCode rather than the parameter,
                                // because the click arrives after this method has returned.
                                ActivityCompat.requestPermissions(Shoutcastradio_1615205944_3f90a36632.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining the rationale drops the pending request; cancelling
                                // the dialog below does the same.
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };

                String prompt = getString(R.string.file_save_permission_request);
                showConfirmDialog(prompt, listener, cancelListener);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission already held: the request code picks the RingtoneManager type, e.g. code
            // 2 with position 5 calls setAsSound(5, TYPE_NOTIFICATION).
            switch (requestCode) {
                case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                    setAsSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // Nothing is left waiting once the sound has been requested directly.
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    private void requestWriteSettings(int requestCode, int ringtoneType) {

        // Asks, through a confirmation dialog, to open the system screen that lets this app change
        // system settings. OK starts it for REQUEST_WRITE_SETTINGS, and onActivityResult continues
        // with requestWriteStorage if the permission now holds; any other answer drops the pending
        // request.
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings screen for this app's own package.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {

        // One listener serves both buttons and tells them apart by its which argument; leaving
        // with back or an outside touch goes to cancelListener instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(prompt).
                setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                setOnCancelListener(cancelListener);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void loadPlaylist(long maxAgeMilliSecs) {

        // Asks the playlist manager service to load the saved playlist file, passing
        // maxAgeMilliSecs as the MAX_AGE extra. The outcome returns as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, and the latter leads to expandPlaylist.
        final Intent loadIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.LOAD",
                null,
                this,
                Shoutcastradio_1615205944_3f90a36632_PlaylistManager.class);

        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205944_3f90a36632_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(loadIntent);
    }

    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // Result path of every track-info fetch. The pending fields are cleared at once so a
        // recreated activity does not restart the fetch, and the dialog work is posted to the
        // main-thread handler: the progress dialog is removed, the text prepared, the scroll reset
        // to the top, then TRACK_INFO_DIALOG is shown.
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Writes the shuffle mode to the local list and separately to the service's list, since
        // the two can be different objects. The choice is committed to the audio preferences so
        // getPlaybackOrder returns it later, and a non-empty message is shown as a toast.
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

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // Same pattern as setPlaylistMode for repeat: the service gets the mode through
        // setRepeatMode, the local list through its field, and the name is committed under
        // REPEAT_MODE_KEY.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // Fills the track-info fields. With details, the title is the item title, two line
        // separators and the song title, e.g. Station, a blank line, Tune; the server text lists
        // online or offline, listeners, peak, maximum and bitrate, one per line. Without details
        // only the item title is used. Artist, album and year are always emptied, so
        // onPrepareDialog hides those sections.
        String shoutcastText;

        // Compared by reference against StreamInfo.empty(), as the task callbacks also do, so null
        // and that value both count as no details.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void updatePlayPauseButtons(boolean fromTimer) {

        // Shows pause and hides play only when the argument is true and this screen's list is the
        // service's; in every other case play shows and pause hides. Callers pass the service's
        // playing flag or the state from a broadcast.
        boolean play = fromTimer && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

    private boolean isCachedFileExisting(String fileName) {
        // True only with a bound cache service, a non-empty file name and an existing file at the
        // path the service builds for that name.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    private boolean isDifferentFromLastHtml(String url) {
        // False for a null URL as well as for the remembered bad one, so in onPrepareDialog a
        // stream with a null URI also skips the fetch.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected where it is also in the new playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Callers assign the playlist field before calling, so inside, playlist and newPlaylist
        // name the same object.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // With no playlist on the service the new one is handed over directly, with no index
            // or state copied.
            if (servicePlaylist != null) {
                // Playlist.ensureInitialized() is called before the comparison, so Playlist is prepared
                // before isSameInstance runs.
                Playlist.ensureInitialized();
                // Asks whether the service already holds exactly the new object; if it does, only
                // the player state is copied below.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        // A service list that is not the same playlist belongs to another screen;
                        // it is left alone and the new list is not handed over.
                        return;
                    }
                    // The service's index is kept when the item at that index is the service's
                    // current item, e.g. index 3 holding the playing item gives 3. Otherwise the
                    // current item is searched in the new list, first as an item, then by URI;
                    // finding it at 5 gives 5, and no current item gives -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index outside the new list, including -1 when nothing matched, leaves the
                    // new list's own selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state before the service receives it.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = PLAY_AUDIO;
        }
    }

    private void showToast(String text) {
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

    private void applyThemeColor(int color) {
        // Tints play, pause and stop and colors the title and time text. A color of -1 asks for
        // the toolbar theme's text color; when the toolbar theme attribute resolves to 0, the
        // previous controlsColor stays. controlsSecondaryColor starts equal to it and becomes the
        // themed accent color when the theme resolves.
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                controlsColor = color;
            }
        } else {
            controlsColor = color;
        }

        controlsSecondaryColor = controlsColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            controlsSecondaryColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeResId), controlsColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(controlsColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(controlsColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setAsSound(int trackIndex, int ringtoneType) {
        // Checks in order that external storage is mounted, a playlist exists, the position is
        // valid, the item is not a live stream and, for ringtones, that the device has telephony;
        // each failure shows a toast and returns. Otherwise SetRingtoneService receives the item,
        // the playlist folder and the type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }

                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void playTrack(int index) {

        // Selects the position, then asks the service to play it with the same play action the
        // play button uses. Nothing is sent when the adapter has no item there or the service is
        // not connected, although the list selection has already moved. When the connection is
        // down the same intent also binds, and the controls refresh on connect instead of here.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem curItem = (adapter != null) ? adapter.getItem(index) : null;

        if ((curItem != null) && (audioService != null)) {

            audioService.setPlaylist(playlist);
            audioService.playerType = PLAY_AUDIO;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void setTrackTitle(String text) {

        this.statusText = text;

        if (trackTitleView == null) {

            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private String getSoundTypeName(int ringtoneType) {
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException, so callers must pass one of those constants.
        int resId;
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
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(resId);
    }

    private static String getEventName() {
        // Returns radio_event: Radio lower-cased plus the suffix.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to expand the playlist from the track
     * resources.
     */
    private void expandPlaylist() {

        // Before the service starts, the template playlist is stored through setCurrentPlaylist
        // with the same id, order and repeat settings as the fixed list. The four resource array
        // ids and the save file name travel as extras, and SAVE_AFTER_EXPANDING asks for the
        // result to be saved. Refresh progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // broadcast hides it.
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615205944_3f90a36632_PlaylistManager.class);

        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        // This id must match the one used when the fixed playlist is built in onCreate, since
        // isSameAs decides whether the service's playlist belongs to this screen.
        playlistBuilder.id = "Shoutcastradio_1615205944_3f90a36632/radio_playlist_81";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getPlaybackOrder();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.activityName = getClass().getName();

        Shoutcastradio_1615205944_3f90a36632_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205944_3f90a36632_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205944_3f90a36632_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205944_3f90a36632_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205944_3f90a36632_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205944_3f90a36632_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshProgress();

    }

    private void refreshPlaylistView() {

        // Creates the adapter on first use and afterwards only swaps its playlist, then scrolls to
        // the saved row. With both playlist and service present it handles auto-play: an explicit
        // track first, else the pending first-track request, and only when the service is stopped
        // or paused on another list, so playback of this list is kept. When either is absent the
        // flags stay set for onServiceConnected.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205944_3f90a36632));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if ((playlist != null) && (audioService != null)) {

            if (autoPlayTrack >= 0) {

                boolean playlistSame = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !playlistSame)) {
                    playTrack(autoPlayTrack);
                }

                // Clearing the explicit track without returning lets autoPlayPending be cleared
                // below as well.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean playlistSame = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !playlistSame)) {
                    playTrack(0);
                }
            } else {
                // With no request waiting there is nothing to clear.
                return;
            }

            autoPlayPending = false;
        }
    }

    private SharedPreferences getAudioPreferences() {
        // A private preferences file opened by a fixed name, so every screen using that name sees
        // the same shuffle and repeat choices.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaybackOrder() {
        // A saved mode wins; otherwise the local list's mode, then the service's, then SEQUENTIAL.
        // The saved value goes through valueOf, which throws on an unknown name.
        String savedMode = getAudioPreferences().getString(PLAYLIST_MODE_KEY, null);
        Playlist.ShuffleMode shuffleMode = (savedMode != null) ? Playlist.ShuffleMode.valueOf(savedMode) : null;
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

    private void restoreScrollPosition() {
        // Scrolls to the index saved by saveListState, or to the top when none was saved.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        // Saves the first fully visible row, using 0 when no row is fully visible (-1), plus the
        // player state and current index when a playlist exists; commit writes synchronously
        // before returning.
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, firstVisible);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void stopBlinking() {
        // Does nothing while the time view has not been looked up; otherwise stops the timer and
        // leaves the time visible whichever blink phase it stopped in.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPlaylistPlaying() {
        // True whenever the service holds this screen's playlist, whether playing, paused or
        // stopped; receivers and controls use it to decide whether service events concern this
        // screen.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check for this permission, so the answer is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    private boolean isPhone() {
        // A missing TelephonyManager counts as a phone; otherwise any phone type other than none
        // does, so a device without telephony returns false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showRefreshProgress() {
        // The deferred flag is saved across recreation and picked up by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshProgress = false;
        } else {
            // start it once the menu item exists
            refreshProgress = true;
        }
    }

    private void hideRefreshProgress() {
        // Collapses the refresh action when present and drops any deferred start.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshProgress = false;
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void updatePlaybackUi() {
        // Refreshes controls only while the service holds this list. For an active service it sets
        // the title once (only while trackTitleView is null), shows the position or 0:00 for -1,
        // and restarts the one-second updater if playing; an inactive service shows 0:00. The
        // buttons follow the service's playing flag.
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                setTimeText(currentPosition != -1 ? TimeUtils.formatTime(currentPosition) : "0:00");

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void savePlaylist() {
        // Publishes the current list through setCurrentPlaylist before starting the SAVE request
        // for the same file name loadPlaylist and expandPlaylist use; the PLAYLIST_SAVED broadcast
        // that follows needs no action.
        final Intent saveIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.action.SAVE",
                null,
                this,
                Shoutcastradio_1615205944_3f90a36632_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205944_3f90a36632_playlist.json");
        Shoutcastradio_1615205944_3f90a36632_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; others start that track through playTrack.
        if (position < 0) {
            return;
        }

        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the long-press menu for a valid position only. Each item's id is the position and
        // its group the action; the header falls back to a generic title when the item is null,
        // and the track-info entry is added only for an existing item.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_ITEM_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneEnabled && isPhone()) {
                menu.add(MENU_ITEM_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_ITEM_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_ITEM_GROUP_ALERT, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_ITEM_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205944_3f90a36632_activity_title);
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

    /**
     * Indicates whether this activity should attempt to re-parent itself.
     */
    @Override
    protected boolean isParentReachable() {
        // The parent is looked up by the fixed name material through the shared static checker.
        String activityParent = "material";
        return parentResolver.isParentReachable(this, activityParent);
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_WRITE_SETTINGS is handled here, and it re-reads the permission rather than
        // the result code. If the permission now holds and a request is pending, the storage step
        // continues; if not, the pending request is dropped. The superclass always sees the
        // result.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    requestWriteStorage(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Reacts to clicks on the player controls.
     *
     * @param v The selected button.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        RecyclerView.Adapter adapter;

        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Play hands this list to the service and starts its current index, or index 0
                    // when there is no playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAY_AUDIO;

                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAY_AUDIO);
                        startService(intent);

                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {

                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {

                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:

                    // While the service holds this list the step goes to the service; otherwise
                    // only the local selection moves and the list is redrawn, with nothing played.
                    // Next works the same way.
                    if (isPlaylistPlaying()) {

                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {

                        if (playlist != null) {
                            playlist.previous();

                            adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            Toast.makeText(Shoutcastradio_1615205944_3f90a36632.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;

                case R.id.next:

                    if (isPlaylistPlaying()) {

                        intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {

                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);

                            adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            Toast.makeText(Shoutcastradio_1615205944_3f90a36632.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // Toggles from the saved order returned by getPlaybackOrder, which may differ from
                // the service list's own mode.
                case R.id.indicator_shuffle:
                    if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat: {
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
                    // null mode counts as OFF, so the first press turns on single-track repeat.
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position set in onCreateItemContextMenu; -1 marks an item
        // without one and goes to the superclass.
        int itemId = item.getItemId();

        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();

        switch (group) {

            // Stores the item and shows the progress dialog; onPrepareDialog then starts the fetch
            // for pendingItem.
            case MENU_ITEM_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;

            case MENU_ITEM_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    // The settings permission is checked first: without it the user is sent to the
                    // settings screen and the storage step resumes from onActivityResult.
                    // Notification and alarm follow the same order.
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, itemId);
                    }
                }
                break;

            case MENU_ITEM_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, itemId);
                    }
                }
                break;

            case MENU_ITEM_GROUP_ALERT:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, itemId);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, itemId);
                    }
                }
                break;

            case MENU_ITEM_GROUP_SHARE:
                // Builds a plain-text share from the chosen item, using the station name when the
                // built text is empty; a null item or playlist gives an error toast and no share.
                if (shareEnabled) {
                    String listeningText;
                    AudioItem audioItem;

                    Intent shareIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            listeningText = buildListeningText(audioItem);

                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

                        } else {
                            Toast.makeText(Shoutcastradio_1615205944_3f90a36632.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(Shoutcastradio_1615205944_3f90a36632.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case MENU_ITEM_GROUP_PLAY_FROM_CACHE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Only downloadable, non-stream items qualify. The play intent, with track
                    // index, player type, playlist id, manager prefix, title and a nested
                    // PendingIntent that reloads the saved playlist, is wrapped to fire after the
                    // download. Each PendingIntent gets its own code from RequestCodes.next(),
                    // since PendingIntents differing only in extras under one code would be
                    // treated as the same.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        int pendingIntentRequestCode = RequestCodes.next();

                        Playlist currentPlaylist = playlist;
                        String itemTitle = audioItem.title;

                        Intent finalIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAY_AUDIO);

                        if (currentPlaylist != null) {
                            finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205944_3f90a36632_PlaylistManager.getPrefix());

                        if ((itemTitle != null) && !itemTitle.isEmpty()) {
                            finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", itemTitle);
                        }

                        final Intent loadIntent = Shoutcastradio_1615205944_3f90a36632_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205944_3f90a36632_playlist.json");
                        finalIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent finalPendingIntent = PendingIntent.getService(this, pendingIntentRequestCode, finalIntent, 0);

                        if (finalPendingIntent != null) {

                            // With a bound cache service the download is requested directly;
                            // otherwise the same request is started as a DOWNLOAD action intent
                            // with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, finalPendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", finalPendingIntent);
                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case MENU_ITEM_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // Unbound, a DOWNLOAD intent with AUTOPLAY false is started; bound,
                        // downloadIfMissing is called.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }
                break;

            case MENU_ITEM_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; with none the choice is consumed and
                // nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Play and set-track both start the chosen position.
            case MENU_ITEM_GROUP_PLAY:
            case MENU_ITEM_GROUP_SET_TRACK:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case MENU_ITEM_GROUP_PAUSE:
                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track; other rows are ignored.
                if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {

                    audioService.playerType = PLAY_AUDIO;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_ITEM_GROUP_STOP:

                if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = PLAY_AUDIO;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_ITEM_GROUP_DELETE:
                if ((audioService != null) && (playlist != null)) {
                    boolean deleted = false;

                    // Deleting the current track of this list stops playback first and then marks
                    // its cached size as 0; for other rows only the size is reset, and only with a
                    // bound cache service. The list is redrawn when anything changed.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        // must stop before deleting
                        audioService.playerType = PLAY_AUDIO;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        deleted = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        deleted = true;
                    }

                    if (deleted) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case MENU_ITEM_GROUP_DELETE_FROM_SAVE_FOLDER:

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {

                        // Deleting from the save folder goes through the bound service, or else
                        // through a DELETE action intent to AudioCacheService.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                // Unknown groups fall to the superclass; every matched group reports the selection
                // consumed, even when its checks did nothing.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent;
        boolean autoplaying;
        boolean restoringTrackInfo;

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205944_3f90a36632_activity_title);

        // Replaces the controls stub with radio_controls; NO_ID lets the inflated root keep its
        // own id, and the stub is hidden when inflation yields no view.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {

            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);

            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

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

        // recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that changes to the items do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = StationNames.getTitleResId(this);
        }

        // When restoring, a showing dialog or a pending fetch marks track info as being restored,
        // which later selects the max age for the playlist load. The keys match
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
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

            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        intent = getIntent();

        if (intent != null) {
            // The AutoPlayTrack extra is read even on recreation, while fromNotification
            // suppresses the generic first-track request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoplaying = intent.getBooleanExtra("fromNotification", false);
        } else {
            autoplaying = false;
        }

        // Only a fresh launch not opened from a notification asks for the first track; recreation
        // never does.
        autoPlayPending = (savedInstanceState == null) && !autoplaying;

        // When the manager is idle, expandability decides: an expandable list shows the refresh
        // action and loads the saved copy, otherwise the fixed list is built from the four
        // resource arrays and shown at once. When the manager is busy, only the flags are
        // recomputed on a fresh start and progress shows during an expansion; the list arrives by
        // broadcast.
        if (!Shoutcastradio_1615205944_3f90a36632_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205944_3f90a36632_track_types, R.array.Shoutcastradio_1615205944_3f90a36632_track_files);

            if (playlistExpandable) {
                // need to show the expand action button

                needRefreshAction = true;

                // Max age is one day normally and 0 while track info is shown or being restored;
                // the value goes to the manager unchanged.
                loadPlaylist(((!showingTrackInfo && !restoringTrackInfo) ? PLAYLIST_MAX_AGE_MILLISECS : 0L));
            } else {
                // use the fixed items

                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.id = "Shoutcastradio_1615205944_3f90a36632/radio_playlist_81";
                Playlist.PlaylistBuilder chained = playlistBuilder.withResources(this,
                        R.array.Shoutcastradio_1615205944_3f90a36632_track_files,
                        R.array.Shoutcastradio_1615205944_3f90a36632_track_titles,
                        R.array.Shoutcastradio_1615205944_3f90a36632_track_descriptions,
                        R.array.Shoutcastradio_1615205944_3f90a36632_track_types
                );
                chained.source = Playlist.PlaylistSource.AUTOMATIC;
                chained.shuffleMode = getPlaybackOrder();
                chained.repeatMode = Playlist.RepeatMode.OFF;
                chained.activityName = getClass().getName();
                playlist = chained.build();

                refreshPlaylistView();
            }
        } else {

            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205944_3f90a36632_track_types, R.array.Shoutcastradio_1615205944_3f90a36632_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615205944_3f90a36632_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColor for the toolbar theme's text color; onToolbarSwatchReady later
        // passes an explicit color.
        applyThemeColor(-1);
    }

    /**
     * Called by Android for handling dialogs.
     *
     * @param id The ID of the dialog to create.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Builds the info dialog around a newly inflated trackInfoView, which onPrepareDialog
            // fills each time it shows. OK and cancel both clear showingTrackInfo, so the dialog
            // is not restored after recreation.
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });

                dialog = builder.create();
                break;


            // Indeterminate progress while the task runs; cancelling it cancels the running task,
            // forgets the item and removes the dialog so the next request builds a new one.
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            Shoutcastradio_1615205944_3f90a36632.this.removeDialog(GETTING_TRACK_INFO_DIALOG);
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
     * Create the menu of options.
     *
     * @param menu The object that represents the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action is forced into the toolbar with its icon when enabled, and removed
        // otherwise.
        if (shareActionVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {

                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Without the refresh action the item is removed and the reference cleared, so progress
        // requests are only deferred; with it, a deferred request starts now.
        if (needRefreshAction) {
            // must keep a reference to refresh item for start/stop
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshProgress) {
                showRefreshProgress();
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

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {

        // Cancels any running fetch and drops the service reference before the superclass tears
        // down; the blink timer stops afterwards.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    /**
     * Handles selection of a menu option by the user, falling back to the
     * parent option handler when the selection was not consumed.
     *
     * @param item The menu item that was selected.
     * @return Returns true if the selection was consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String text;
        boolean consumed = true;

        switch (item.getItemId()) {

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            // Saves the scroll position first so refreshPlaylistView can return to the same row
            // once the expanded list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Repeat choices need a playlist; without one the item passes to the superclass.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    consumed = false;
                }

                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    consumed = false;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    consumed = false;
                }

                break;

            // Prefers the service's now-playing text, skipping the no_track placeholder, with a
            // stream's URI appended after a space; otherwise the selected list item through
            // buildListeningText; and when nothing was built, the station name.
            case R.id.share:
                text = "";

                if ((audioService != null) && audioService.isActive()) {
                    // track name
                    String trackName = audioService.getNowPlayingText();
                    if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackName);
                    }
                    // stream url
                    AudioItem curItem = audioService.getCurrentItem();
                    if ((curItem != null) && curItem.isStream()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += curItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // get the currently selected track from the list
                    text = buildListeningText(playlist.getCurrentItem());
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
                }

                // create the Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                break;

            // Shuffle items apply the mode yet report not consumed, so the superclass also
            // receives them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;

            default:
                consumed = false;
                break;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state when the activity is paused.
     */
    @Override
    public void onPause() {

        super.onPause();

        // Saves the list position each time the screen leaves the foreground, so
        // restoreScrollPosition can return to it.
        saveListState();

        retainingInstance = false;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG:

                // Filled only while the dialog is meant to show and its view exists.
                if (!showingTrackInfo || (trackInfoView == null)) {
                    break;
                }

                TextView textView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows the track_has_no_title text.
                    textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown together when its value is
                // non-empty and hidden together otherwise; artist, album and year stay hidden for
                // the values setTrackInfo writes.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The scroll restore is posted so it runs after the new description text
                        // has been laid out.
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
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                break;

            case GETTING_TRACK_INFO_DIALOG:
                // Chooses the fetch for pendingItem: streams use StreamInfoTask2 unless the URI is
                // the remembered bad one, assets use AssetInfoTask on an asset file descriptor,
                // and other items use StreamInfoTask.
                AudioItem audioItem = pendingItem;
                if (audioItem != null) {
                    final AudioItem trackItem = audioItem;

                    if (audioItem.type.isStream()) {

                        if (isDifferentFromLastHtml(audioItem.uri)) {
                            pendingItem = audioItem;

                            TrackInfoTask.Callback streamCallback = new TrackInfoTask.Callback() {

                                @Override
                                public void onDone(StreamInfo stream) {
                                    // Either outcome opens the info dialog; only a null or empty
                                    // result changes which URIs onPrepareDialog will fetch again.
                                    if ((stream == null) || (stream == StreamInfo.empty())) {
                                        // remember the page that gave no stream information
                                        lastBadHtml = trackItem.uri;
                                    }

                                    showTrackInfo(trackItem, stream);
                                }
                            };

                            StreamInfoTask2 newStreamInfoTask2 = new StreamInfoTask2(streamCallback);
                            pendingTask = newStreamInfoTask2;
                            newStreamInfoTask2.execute(new String[]{audioItem.uri});
                        } else {
                            // The remembered bad page opens the dialog at once with empty details
                            // and no background task.
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = audioItem;

                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {

                            // executes on the UI thread
                            @Override
                            public void onDone(StreamInfo stream) {
                                showTrackInfo(trackItem, stream);
                            }
                        };

                        if (audioItem.isAsset()) {

                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);

                            pendingTask = assetInfoTask;

                            try {
                                String path = audioItem.uri;
                                // Asset paths are relative to the playlist folder when one is set,
                                // e.g. folder radio and URI a.mp3 give radio/a.mp3.
                                String playlistFolder = playlist.folder;
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    path = playlistFolder + "/" + path;
                                }

                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();

                                pendingTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                                            setTrackInfo(trackItem, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            pendingTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{audioItem.uri});
                        }
                    }

                } else {
                    // With no item to fetch, the progress dialog is removed on the next turn of
                    // the main thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                removeDialog(GETTING_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each code hands the stored position and the matching type to setAsSound once granted.
        // The pending fields are cleared in every case, including codes passed to the superclass.
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to an expandable list resyncs with the manager after resetting ads: an
        // expanded list is expanded again, a saved one reloaded with the one-day limit, and other
        // states leave the list as is.
        if (playlistExpandable) {

            AdManager.reset();

            PlaylistStatus status = Shoutcastradio_1615205944_3f90a36632_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is stored only while a fetch is waiting, which makes onCreate treat
        // track info as being restored.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is taken live from the dialog only while it shows; otherwise the key
        // is absent and onCreate restores 0.
        if (showingTrackInfo && (trackInfoView != null)) {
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

        // Menu flags survive recreation so the refresh action and any deferred progress come back.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        streamMode = PodcastPreferences.getPlayerType(this);

        // Binds AudioService with a START action and the audio player type only when neither bound
        // nor already binding; the cache service is bound on each start.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAY_AUDIO);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Receivers are created and registered only when absent and released in onStop, so each
        // start and stop pair registers once. The audio filter covers state, now-playing text,
        // position, track change and error broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // Uses whatever audioService reference is held; after a stop and restart that is the one
        // from the previous connection until onServiceConnected replaces it.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1615205944_3f90a36632_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds only while connected, clearing bindPending in the same step.
        if (serviceBound) {

            unbindService(audioConnection);

            serviceBound = false;
            bindPending = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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

        // View references are dropped so they are looked up again; the title reload in
        // updatePlaybackUi also depends on trackTitleView being null.
        trackTitleView = null;
        seekBar = null;

        // Any refresh progress is collapsed and its deferred start cleared.
        hideRefreshProgress();
    }

    /**
     * Applies the toolbar swatch colors to the player controls.
     *
     * @param swatchBackgroundColor Background color of the swatch.
     * @param textColor             Text color of the swatch.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchBackgroundColor, int textColor) {

        // A white swatch leaves the controls background unchanged; the swatch text color always
        // becomes the controls color.
        if (swatchBackgroundColor != Color.WHITE) {
            swatchColor = swatchBackgroundColor;
            LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.music_controls);
            if (buttonsContainer != null) {
                buttonsContainer.setBackgroundColor(swatchColor);
            }
        }

        applyThemeColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets the main layout of the activity when called by onCreate().
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives messages from the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A loaded list replaces the local one with the manager's current playlist, resets
            // repeat to OFF, applies the saved shuffle order, syncs the service, redraws, saves
            // again and refreshes the controls.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must be computed before the playlist field changes: true when the service has no
                // list or one matching the list being replaced.
                boolean keepPlaying = (audioService != null) && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist audioPlaylist = Shoutcastradio_1615205944_3f90a36632_PlaylistManager.getCurrentPlaylist();

                if (audioPlaylist != null) {
                    playlist = audioPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    savePlaylist();

                    // When keepPlaying holds, the service receives the new list again with the
                    // audio player type, whatever syncServicePlaylist decided.
                    if (keepPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAY_AUDIO;
                    }

                    updatePlaybackUi();

                    if ((audioService != null) && isPlaylistPlaying() && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        startBlinking();
                    }
                }

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved list, so the resource arrays are expanded instead.
                expandPlaylist();

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a loaded list except saving, updating the controls and blinking,
                // and the refresh progress is hidden afterwards.
                boolean keepPlaying = (audioService != null) && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
                Playlist audioPlaylist = Shoutcastradio_1615205944_3f90a36632_PlaylistManager.getCurrentPlaylist();
                if (audioPlaylist != null) {
                    playlist = audioPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (keepPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAY_AUDIO;
                    }
                }

                hideRefreshProgress();

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205944_3f90a36632.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum name and is parsed with valueOf, which throws on
                // an unknown name; only ERROR_EXPANDING acts, by hiding the refresh progress.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");

                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives messages from the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service holds this screen's list, so another
            // screen's playback leaves these controls alone.
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {

                String playbackStateStr = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");

                // The STATE extra is a PlaybackState name parsed with valueOf.
                switch (AudioService.PlaybackState.valueOf(playbackStateStr)) {
                    // A track is starting: the title takes the now-playing text, pause shows,
                    // blinking stops and progress resets to 0:00.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // toggle the button
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped resets progress and buttons and clears the title unless it already
                    // shows the no_track text.
                    case Stopped:
                        resetProgress();

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updatePlaybackUi();

                        // toggle the button
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused blinks the time until a Playing or Preparing state stops it.
                    case Paused:
                        // toggle the button
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so they show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value, defaulting to 0, drives the seek bar and the
                // formatted time; without a seek bar only the time moves.
                if (seekBar != null) {
                    int mSecs = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(mSecs);

                    setTimeText(TimeUtils.formatTime(mSecs));
                } else {
                    int mSecs = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeUtils.formatTime(mSecs));
                }

            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder; a stopped service with a title
                // other than the placeholder gets an empty string instead of the new text.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else {

                    // when stopped, keep the text set by the stopped event
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);

            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do

            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Errors replace the title with the message when one is supplied.
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist items up to date with the files
     * on storage and the player state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Object, Boolean> {
        /**
         * doInBackground reads the playlist and both services through this reference on a
         * background thread.
         */
        Shoutcastradio_1615205944_3f90a36632 owner;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reconciles each item's cache entry with storage: a saved entry whose file is gone is
            // marked not downloaded, and a DOWNLOADED entry becomes downloaded when its file
            // exists and NONE otherwise. fileExists is false whenever auto-download is disabled.
            // Returns true when any entry changed, so onPostExecute redraws.
            boolean update = false;
            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean cacheDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                boolean useCacheQueue = CacheSettings.isAutoDownloadEnabled();
                String uri;
                if (owner.audioService != null) {
                    // With a service, the item playing from this list gets STREAMING, PLAYING or
                    // PAUSED, and other entries left in PLAYING or STREAMING become STOPPED; when
                    // another list plays, currentlyPlaying is false and the playing-state branch
                    // is skipped for every item.
                    boolean currentlyPlaying = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem playingItem = currentlyPlaying ? owner.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int n = owner.playlist.size();
                    // Stops early when cancelled, as onStop does.
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);

                        if (item != null) {
                            uri = item.uri;
                            boolean playing = item.isSameAs(playingItem);
                            if (owner.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    boolean fileExists = cacheDownloadEnabled && owner.isCachedFileExisting(cacheItem.fileName);
                                    if (!fileExists) {
                                        // the saved file has been deleted
                                        owner.audioCacheService.setDownloaded(uri, false);
                                        update = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = cacheDownloadEnabled && owner.isCachedFileExisting(cacheItem.fileName);
                                    if (fileExists) {
                                        owner.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    update = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // A QUEUED entry starts a download when auto-download is enabled
                                // and the item is downloadable and not a stream.
                                if (useCacheQueue && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        owner.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                        && (!currentlyPlaying || !playing)) {
                                    owner.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    update = true;
                                }
                            }
                            if (currentlyPlaying && playing) {
                                CacheItem.CacheState playingState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        playingState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playingState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A matching item that is neither playing nor paused keeps its
                                    // entry unchanged.
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    playingState = CacheItem.CacheState.PAUSED;
                                }
                                owner.audioCacheService.setStatus(uri, playingState);
                                update = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; entries needing no change skip
                    // the update flag through continue.
                    int n = owner.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            if (owner.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    boolean fileExists = cacheDownloadEnabled && owner.isCachedFileExisting(cacheItem.fileName);
                                    if (fileExists) {
                                        continue;
                                    }
                                    // the saved file has been deleted
                                    owner.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    boolean fileExists = cacheDownloadEnabled && owner.isCachedFileExisting(cacheItem.fileName);
                                    if (fileExists) {
                                        owner.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                update = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheService = owner.audioCacheService;
            }
            return update;
        }

        @Override
        protected void onPostExecute(Boolean update) {
            // Redraws only when not cancelled, something changed and the list view exists.
            if (!isCancelled() && update && owner.recyclerView != null) {
                // redraw the list so the cache states are shown
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    // For its helpers _TrackInfoLoadedListener and _TrackInfoNoResultRunnable, under the names they
    // call: the steps of showTrackInfo (the task is done, the dialog opens at the top, no item is
    // waiting for info).
    void clearInfoTask() {
        pendingTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }
}
