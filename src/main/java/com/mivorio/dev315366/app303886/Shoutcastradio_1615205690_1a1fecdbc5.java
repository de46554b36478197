/*
 * Runs a radio screen that lists stream tracks in a RecyclerView and drives playback through a
 * bound AudioService, a bound AudioCacheService and a started PlaylistManager service. onCreate
 * either builds the playlist from resource arrays or asks the manager to load a saved copy; the
 * answer arrives later as a local broadcast. onStart binds both services and registers three local
 * receivers, and onStop saves the playlist, unbinds and unregisters, so those two methods must
 * stay paired. The playlist field is shared with the service: the connection callback,
 * syncPlaylistWithService and the manager receiver decide which instance both sides hold, and
 * isPlaylistActive gates the UI updates driven by service broadcasts. Track details flow from a
 * context-menu choice through showDialog, onPrepareDialog, a background task and back into the
 * track-info dialog.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest;
import android.annotation.TargetApi;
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
 * Serves as its own click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener, so AudioListAdapter calls back into onTrackSelected and onCreateTrackMenu
 * with a playlist index.
 */
public class Shoutcastradio_1615205690_1a1fecdbc5 extends MivorioActivity implements
    View.OnClickListener,
    AudioListAdapter.ItemClickListener,
    AudioListAdapter.ContextMenuListener
{
    
    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog;
     * showDialog and removeDialog use the same values, so the two ids must stay distinct.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Read only by getHandleCustomWindowColor; while this stays true that method returns false.
     */
    private static boolean initialized = true;
    /**
     * Static, so every instance of this activity shares one checker when isParentReachable asks
     * about the "material" parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Type codes sent to SetRingtoneService and to getRingtoneTypeLabel. They differ from the
     * request codes 1, 2 and 3 used for the same choices in the menu and permission flow, so
     * request code 3 maps to ALARM_SOUND, which is 4.
     */
    static final int RINGTONE = 1;
    static final int NOTIFICATION_SOUND = 2;
    static final int ALARM_SOUND = 4;
    /**
     * One file name shared by the load, save and expand requests and by the load intent packed
     * into cached-play requests; all four must agree or a saved playlist will not be found again.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615205690_1a1fecdbc5_playlist.json";
    
    /**
     * The list the adapter shows; after the service connects it may be replaced by the service's
     * own instance so both sides mutate the same object.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Last text handed to setTrackTitle; it is saved in the bundle and compared with the no_track
     * string when deciding whether to blank the title after playback stops.
     */
    private String statusText;
    /**
     * Whether the refresh action stays in the options menu; set only when the playlist is
     * expandable and restored from the bundle.
     */
    private boolean needRefreshAction;
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Resource id from AppInfo.getTitleResId, used to fetch the station name when a share message
     * would otherwise be empty.
     */
    int appId = -1;

    /**
     * Default tint until applyColorTheme replaces it with a theme or toolbar-swatch color.
     */
    private int primaryColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    private int toolbarColor;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set in the connection callbacks and cleared in onStop or on disconnect; onStop only unbinds
     * when these are true.
     */
    private boolean serviceBound = false; // service is bound to activity
    private boolean cacheBound = false; // service is bound to activity
    private LocalBroadcastManager broadcastManager;
    /**
     * Marks a bind call made but not yet answered, so onStart and playTrackAt do not bind a second
     * time while the first is pending.
     */
    private boolean bindRequested = false;
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * Remembers that refresh progress was requested before the options menu existed;
     * onCreateOptionsMenu starts the progress when it sees this flag.
     */
    private boolean progressWhenReady;
    private CacheSession cacheSession;
    private CacheSyncTask cacheTask;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;
    /**
     * State for the asynchronous permission flow: both stay -1 when nothing is pending.
     * pendingRingtoneType actually stores the track index, not a ringtone type, and is passed as
     * the index on retry.
     */
    private int permissionRequestCode = -1;
    private int pendingRingtoneType = -1;
    /**
     * True for a fresh launch not opened from the notification; refreshList or the service
     * connection then starts the first track once and clear it.
     */
    private boolean refreshOnResume;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single toast reused by showToast so a rapid series of messages replaces the text instead
     * of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * All three start false and nothing here sets them, so the ringtone, notification and alarm
     * menu entries and their handlers stay off unless another assignment exists.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Content of the track-info dialog, kept in fields so onSaveInstanceState can store it and
     * onPrepareDialog can redraw it after the activity is recreated.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Track whose details are being fetched; non-null while the progress dialog is up, and saved
     * in the bundle so the fetch restarts after recreation.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Stream URI whose info could not be fetched before; isNewHtml compares against it to skip a
     * repeat attempt. Volatile because task callbacks may touch it off the main thread.
     */
    volatile String lastBadHtml;
    private boolean shareAllowed = true;
    private boolean shareInMenu = true;
    /**
     * Toggled by each blinkTimer tick, so the time text alternates between shown and hidden while
     * paused.
     */
    private boolean blinkVisible = false;
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = ! blinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second for the position and shows it in the seek bar and time text;
     * it reposts itself only while isPlaying is true, so the loop ends on its own after pause or
     * stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // The service reports -1 when it has no position; the text then reads "0:00"
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Created when the activity object is constructed, so posts to it run on the main thread;
     * background callbacks use it to touch dialogs and views.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none, and it is
     * cleared to -1 once acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the AudioService instance, refreshes the controls and reconciles the playlist: an
     * empty service list gets ours, a matching one replaces ours so both share one instance, and a
     * different one is left alone.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className,
                                                 IBinder binder) {
            // We've bound to the service, cast the IBinder and get the service instance
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The reference can yield null; the following checks on audioService allow for that.
            AudioService service = (AudioService) serviceBinder.serviceReference.get();
            audioService = service;
            serviceBound = true;
            updatePlaybackUi();
            // A paused service on our list starts the time-text blink straight away, because no
            // STATE_CHANGED broadcast will arrive for a state that already holds.
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                // Make sure our playlist is the service playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or missing service list means nothing is playing elsewhere, so ours
                // becomes the service list without starting playback.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Service has no playlist. Give it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Adopting the service's instance keeps the current index and player state
                        // that the service is already updating, and the adapter is pointed at the
                        // same object.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            ((AudioListAdapter)adapter).setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Auto-play takes precedence over a fresh-start refresh. Both flags are cleared
                // once acted on, so a later reconnect does not restart playback.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    // Start playing desired track.
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    refreshOnResume = false;
                } else if (refreshOnResume) {
                    // Start playing first track.
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    refreshOnResume = false;
                }
            }
        };
        // Only the flag is cleared here; onStop's unbind also depends on serviceBound.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Receives the cache service and, once bound, switches it to the shared cache file and merges
     * this station's own cache file into it; the select must come before the merge.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // We've bound to the service, cast the IBinder and get the service instance
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            AudioCacheService service = (AudioCacheService) serviceBinder.serviceReference.get();
            cacheService = service;
            cacheBound = true;
            cacheService.selectCache("audio_cache.dat");
            cacheService.mergeCache("Shoutcastradio_1615205690_1a1fecdbc5_cache.dat");
        }

        // Dropping cacheSession ties its lifetime to the binding.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Builds share text from title, artist, album and year, then wraps it in the listening_to
     * string. Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
     * with only year "1999" it gives "Song (1999)".
     */
    private String describeTrack(AudioItem track) {
        String result = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of artist, album or year
                // is non-empty; a bare title stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String part = title + " (";
                    if (hasArtist) {
                        part += artist;
                        if (hasAlbum) {
                            part += ", " + album;
                        }
                        if (hasYear) {
                            part += ", " + year;
                        }
                    } else if (hasAlbum) {
                        part += album;
                        if (hasYear) {
                            part += ", " + year;
                        }
                    } else if (hasYear) {
                        part += year;
                    }
                    title = part + ")";
                }
                // Remote tracks also get their URI after a space, so a shared message carries the
                // link.
                if (track.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.uri;
                }
                result = title;
            } else {
                String url = track.uri;
                if (url != null && url.length() > 0) {
                    result = track.uri;
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }

        // The result is always passed through the listening_to format, even when it is empty.
        String listeningTo = getString(R.string.listening_to, result);
        return listeningTo;
    }

    /**
     * Call the startSetRingtoneService and handle possible required permission.
     * @param requestCode The request code for the permission check.
     * @param trackIndex The index of the track to use.
     */
    private void setRingtoneWithPermission(int requestCode, int trackIndex) {
        // Stored so the dialog callback and onRequestPermissionsResult can retry with the same
        // choice after the user answers.
        permissionRequestCode = requestCode;
        pendingRingtoneType = trackIndex;
        // Check if we have write permission
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the request goes out only after
            // the user presses OK in the confirm dialog; cancel or back clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Display a message to the user before asking for permission
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1615205690_1a1fecdbc5.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    permissionRequestCode = -1;
                                    pendingRingtoneType = -1;
                                    break;
                                default:
                                    permissionRequestCode = -1;
                                    pendingRingtoneType = -1;
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    permissionRequestCode = -1;
                                    pendingRingtoneType = -1;
                                }
                    });
            } else {
                // No explanation needed, just request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission is already available, just do what we need to do.
            switch (requestCode) {
                case 1:
                    startSetRingtoneService(trackIndex,RINGTONE);
                break;
                case 2:
                    startSetRingtoneService(trackIndex, NOTIFICATION_SOUND);
                break;
                case 3:
                    startSetRingtoneService(trackIndex, ALARM_SOUND);
                break;
            }
            // Cleared here because this path completes synchronously; the asynchronous paths clear
            // the same fields in their own callbacks.
            permissionRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved file if it is newer than maxAgeMillis;
     * the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
     */
    private void loadSavedPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.class);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Completes a stream-info fetch: clears the task and pending item at once, then on the main
     * thread closes the progress dialog, fills the dialog fields and opens the track-info dialog.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // StreamInfo.none() is the marker for failed or skipped lookups and is
                    // compared by reference, so only a real result produces the listener summary.
                    if (info != null && info != StreamInfo.none()) {
                        String nl = System.getProperty("line.separator");
                        // When the server reports a song title it goes under the track title after
                        // a blank line, e.g. "Station" then two separators then "Current Song".
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                            item.title + nl + nl  + info.getSongTitle() : item.title;
                        // Builds one line each for online state, current and unique listeners,
                        // peak, maximum and bitrate, joined by the platform line separator.
                        trackInfoShoutcast = getString(
                            info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                            getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl +
                            getString(R.string.metadata_peak_listeners, info.peakListeners) + nl +
                            getString(R.string.metadata_max_listeners, info.maxListeners) + nl +
                            getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Streams never carry artist, album or year, so those sections are hidden; the
                    // description comes from the playlist item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Both buttons share one click listener, which is why each caller switches on which to tell OK
     * from Cancel.
     */
    private void showConfirmDialog(String msg,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only when playing and the service holds our playlist; otherwise play
     * shows, so another screen's playback never flips these buttons.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean active = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for a null URI or for the last URI that failed, so a stream whose info could
     * not be fetched is not queried again.
     */
    private boolean isNewHtml(String html) {
        boolean result = true;
        if (html != null) {
            if (html.equals(lastBadHtml)) {
                // We've already tried to get it & it didn't work. Don't even try again.
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Explains why the app needs to change system settings, then on OK opens the system screen for
     * that permission with request code 50, which onActivityResult checks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        permissionRequestCode = requestCode;
        pendingRingtoneType = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            // The package URI must name this app so the settings screen opens on
                            // its own entry.
                            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            permissionRequestCode = -1;
                            pendingRingtoneType = -1;
                            break;
                        default:
                            permissionRequestCode = -1;
                            pendingRingtoneType = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionRequestCode = -1;
                            pendingRingtoneType = -1;
                        }
            });
    }

    /**
     * Ignores resultCode and asks canWriteSettings directly; if access is now granted and a choice
     * is pending, the flow continues with the storage permission step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 50:
                boolean canWrite = canWriteSettings();
                if (canWrite) {
                    // Both fields must still hold values, so a choice cleared by a cancelled
                    // dialog is not replayed.
                    if (permissionRequestCode != -1 && pendingRingtoneType != -1) {
                        setRingtoneWithPermission(permissionRequestCode, pendingRingtoneType);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingRingtoneType = -1;
                }
                break;
        }
        // The superclass still receives every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the shuffle mode to our playlist and to the service's playlist, which may be a
     * different object, then persists its name so getPlaybackMode restores it next time.
     */
    private void setPlaybackMode(Playlist.ShuffleMode mode, String message) {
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
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name and read back with valueOf, so renaming a ShuffleMode
                // constant would make saved values fail to load.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike shuffle, repeat goes through the service's setter; our playlist is updated separately
     * and the mode's name persisted under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAppPrefs();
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

    /**
     * True only when the service is bound, we have a playlist and isSameAs reports the service
     * list as ours; broadcasts and button handling use this to ignore playback of another list.
     */
    private boolean isPlaylistActive() {
        boolean result = false;
        // Copied to a local so a replacement of the field during the check does not mix two
        // playlists.
        Playlist mine = playlist;
        if (audioService != null && mine != null) {
            Playlist theirs = audioService.getPlaylist();
            if (mine.isSameAs(theirs)) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Empty or null messages are ignored, so callers can pass null to suppress feedback as the
     * menu handlers do.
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
     * Sends one track to SetRingtoneService after checking, in order: external storage mounted,
     * playlist present, index valid, track not a live stream, and for ringtones a cellular radio.
     * Each failed check shows its own long toast instead.
     */
    private void startSetRingtoneService(int trackIndex, int type) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        Playlist p = playlist;
        if (p != null) {
            AudioItem item = null;
            if (p.isValidIndex(trackIndex)) {
                item = p.getItem(trackIndex);
            }
            if (item != null) {
                if (!item.type.isStream()) {
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // allowed on any device.
                    if (hasCellularRadio() || type != RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", p.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passing -1 takes the text color of the toolbar theme; any other value is used as is. The
     * primary color then tints play, pause and stop and colors the title and time text.
     */
    private void applyColorTheme(int swatchColor) {
        if (swatchColor == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                swatchColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
                primaryColor = swatchColor;
            }
        } else {
            primaryColor = swatchColor;
        }
        // The accent starts equal to the primary color and is replaced only when the toolbar theme
        // attribute resolves.
        accentColor = primaryColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), primaryColor);
        }

        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView)findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView stop = (ImageView)findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Looks the view up lazily because onStop clears cached views and the controls come from an
     * inflated stub.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the bundle and the stopped-state
     * check still see the latest text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Marks the track current, hands our playlist to the service, and starts the play action with
     * the index as an extra. If the service is not yet bound, it binds so the connection callback
     * refreshes the UI; otherwise it refreshes now.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The adapter is asked for the item to confirm the index exists; with no adapter or a bad
        // index nothing is sent to the service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = ((AudioListAdapter)adapter).getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi fetch the now-playing text
            // again, since it sets the title only when this view is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Maps the type codes to label strings; any other value, such as the request code 3, throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        int id = -1;
        switch (type) {
            case RINGTONE:
                id = R.string.ringtone;
                break;
            case NOTIFICATION_SOUND:
                id = R.string.notification_sound;
                break;
            case ALARM_SOUND:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(id);
    }

    /**
     * Returns "radio_event"; the lowercasing happens at run time on a constant.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Negative indexes come from rows without a valid position and are ignored.
     */
    @Override
    public void onTrackSelected(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrackAt(trackIndex);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu. The group id encodes the action (6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share) and the item id carries the track index, which
     * onContextItemSelected reads back.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int trackIndex) {
        Playlist p = playlist;
        if (p == null || ! p.isValidIndex(trackIndex)) {
            return;
        }

        AudioItem item = p.getItem(trackIndex);
        // Only a real item gets its title as header and an info entry; a missing item gets a
        // generic header.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, trackIndex, Menu.NONE,
                R.string.audio_context_menu_track_info );
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires a cellular radio, matching the check in
        // startSetRingtoneService.
        if (ringtoneAllowed && hasCellularRadio()) {
            menu.add(1, trackIndex, Menu.NONE,
                R.string.audio_context_menu_ringtone );
        }
        if (notificationAllowed) {
            menu.add(2, trackIndex, Menu.NONE,
                R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, trackIndex, Menu.NONE,
                R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, trackIndex, Menu.NONE,
                R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        String result = getString(R.string.Shoutcastradio_1615205690_1a1fecdbc5_activity_title);
        return result;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        String result = "Radio";
        return result;
    }

    /**
     * Returns the inverse of initialized.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        boolean result;
        if (initialized) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names read from a string array resource, used by the base activity for parent
        // navigation.
        String[] result = getResources().getStringArray(R.array.activity_000_classes);
        return result;
    }

    @Override
    protected boolean isDetailActivity() {
        boolean result = false;
        return result;
    }

    @Override
    protected boolean isParentReachable() {
        boolean result = parentChecker.isParentReachable(this, "material");
        return result;
    }

    @Override
    protected boolean isToolbarEnabled() {
        boolean result = true;
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play sets a flag so the
     * service request is built once at the end; pause and stop go straight to the service when it
     * is bound.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            boolean startPlayback = false;
            if (id == R.id.play) {
                startPlayback = true;
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // If the service is playing our list it moves the track itself; otherwise only our
                // local index moves and the list is redrawn, so nothing starts playing.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    Playlist mine = playlist;
                    if (mine != null) {
                        mine.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    Playlist mine = playlist;
                    if (mine != null) {
                        mine.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,  Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between sequential and shuffle only; any non-sequential mode turns
                // shuffle off.
                Playlist.ShuffleMode mode = getPlaybackMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    setPlaybackMode(mode, getString(R.string.audio_shuffle_is_on));
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    setPlaybackMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from OFF
                // when there is no playlist.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        mode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = Playlist.RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                }
            }
            // Plays the playlist's current index, or 0 without a playlist, and only when the
            // service is bound; with no service the tap does nothing.
            if (startPlayback) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
        }
    }

    /**
     * Dispatches long-press menu actions. The group id selects the action and the item id is the
     * track index; items with id -1 and unknown groups go to the superclass.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = false;
        // Items with an ID of -1 are passed on to the superclass.
        if (itemId != -1) {
            switch(item.getGroupId()) {
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // actual fetch, so this dialog must be shown to get info.
                case 6:
                    // Get info about the track.
                    Playlist infoPlaylist = playlist;
                    if (infoPlaylist != null) {
                        AudioItem track = infoPlaylist.getItem(itemId);
                        if (track != null) {
                            pendingItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                            // The info is fetched in onPrepareDialog.
                        }
                    }
                    result = true;
                    break;
                // Each sound type first needs system-settings write access and then storage
                // access; without settings access the system settings screen is requested first
                // and the flow resumes in onActivityResult.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    result = true;
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    result = true;
                    break;
                // Shares the describeTrack text through a plain-text send chooser, falling back to
                // the station name if the text were empty.
                case 4:
                    if (shareAllowed) {
                        int error = -1;
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(itemId);
                            if (track != null) {
                                String message = describeTrack(track);
                                if (message.length() == 0) {
                                    message= getString(R.string.listening_to,
                                        AppInfo.getStationName(this, appId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                error = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            error = R.string.error_no_playlist;
                            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                // Queues a download and plays the track once it is cached. The play request is a
                // PendingIntent the cache service fires later, carrying the index, playlist id,
                // manager broadcast prefix, optional title and a second PendingIntent that can
                // reload the saved playlist.
                case 11:
                    // Play the track once the cache has it.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null && track.isDownloadable() && ! track.type.isStream()) {
                            // Both PendingIntents get fresh codes from RequestCodes.next so they
                            // do not match an earlier pending intent and reuse its extras.
                            int requestCode = RequestCodes.next();
                            Playlist cachePlaylist = playlist;
                            String title = track.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (cachePlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", cachePlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.getBroadcastPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service takes the call directly; otherwise the
                                // same request is sent as a started-service intent with autoplay
                                // on.
                                if (cacheService != null) {
                                    cacheService.download(track.uri, false, true, pendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(downloadIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    result = true;
                    break;
                // Downloads without playing; a bound cache skips tracks it already has, the
                // unbound path sends a download intent with autoplay off.
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null && track.isDownloadable() && !track.type.isStream()) {
                            Intent intent;
                            if (cacheService != null) {
                                cacheService.downloadIfMissing(track.uri);
                            } else {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Cancelling needs the bound cache service; without it the choice does nothing.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null) {
                            cacheService.cancelDownload(track.uri);
                        }
                    }
                    result = true;
                    break;
                // Both groups simply play the chosen track.
                case 14:
                case 15:
                    playTrackAt(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    result = true;
                    break;
                // Pause and stop apply only when the chosen row is the service's current track on
                // our list; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent;
                        isCurrent = playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                // Resets the recorded download size to 0. For the current track playback is
                // stopped first; for others it needs the bound cache service. The list is redrawn
                // only if something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemId);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (cacheService != null) {
                                cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            // Give feedback that something happened.
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                // Deletes the cached file, directly through the bound service or by a DELETE
                // intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(itemId);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.deleteDownload(track.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the controls, sets up the list, restores saved state, reads the launch extras, then
     * either builds the playlist from resources or asks the manager to load or keep expanding it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean gettingTrackInfo = false;
        boolean fromNotification = false;
        super.onCreate(bundle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205690_1a1fecdbc5_activity_title);
        ViewStub stub = null;
        // The controls layout is swapped into the stub; clearing the inflated id keeps the stub's
        // id on the inflated view so findViewById(R.id.music_controls) finds it.
        stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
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

        // The layout must contain R.id.recycler; later code dereferences recyclerView without a
        // null check.
        recyclerView = (RecyclerView)findViewById(
            R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appId == -1) {
            appId = AppInfo.getTitleResId(this);
        }

        boolean needLoad = true;
        // A non-null bundle means recreation, so track-info state, status text and menu flags come
        // back from the keys written in onSaveInstanceState.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            // This key must match the one in onSaveInstanceState exactly, including its spelling.
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = bundle.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was still running when the activity went away,
            // which counts as getting track info below.
            if (pendingItem != null) {
                // Didn't finish loading till after activity was stopped.
                gettingTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification",false);
        }
        // Playback starts on its own only for a fresh launch: recreation or a tap on the
        // notification leaves refreshOnResume false.
        if (bundle != null) {
            needLoad = false;
        } else {
            if (fromNotification) {
                // Going back to the activity because the user clicked the notification.
                needLoad = false;
            }
        }
        refreshOnResume = needLoad;

        // If the manager is not busy loading, the resource arrays decide: expandable playlists are
        // loaded from the saved file, others are built right here.
        if (! Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_types,
                R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start with no dialog pending gives 86400000 ms, 24 hours, as
                // the saved file's maximum age; with the info dialog shown or pending the age is
                // 0.
                boolean redownload = (! showingTrackInfo) && (! gettingTrackInfo) ;
                final long checkCacheInterval = redownload ? 86400000L : 0L;
                loadSavedPlaylist(checkCacheInterval);
            } else {
                // A fixed list built from the four resource arrays; repeat starts OFF, shuffle
                // comes from getPlaybackMode, and the class name serves as playlist id, the same
                // values expandPlaylist uses.
                Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
                b.name = "Shoutcastradio_1615205690_1a1fecdbc5/radio_playlist_70";
                b = b.withResources(this, R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_files,
                            R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_titles,
                            R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_descriptions,
                            R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_types);
                b.source = Playlist.PlaylistSource.AUTOMATIC;
                b.shuffleMode = getPlaybackMode();
                b.repeatMode = Playlist.RepeatMode.OFF;
                b.id = getClass().getName();
                playlist = b.build();
                refreshList();
            }
        } else {
            // While a load is running only a fresh start recomputes the refresh flag; a recreated
            // activity keeps the restored value. The result will arrive through
            // PlaylistManagerReceiver.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_types,
                    R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adView = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adView);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyColorTheme to take the color from the toolbar theme until
        // onToolbarSwatchReady supplies one.
        applyColorTheme(-1);
    }

    /**
     * Creates the two managed dialogs: an indeterminate progress dialog while info loads, and the
     * info dialog whose content onPrepareDialog fills each time it is shown.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running task and forgets the pending item, so no
                        // late callback reopens the info dialog.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }

                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState look up its
                // child views.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int which) {
                                    // Both OK and cancel clear the flag, so a later rotation does
                                    // not bring the dialog back.
                                    showingTrackInfo = false;
                                }
                            }
                            )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }
                            )
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Share is pinned to the action bar or removed; the refresh item is kept only when
     * needRefreshAction is set, and any progress requested earlier starts now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class finishes the menu with the inflater already used; the false argument is
        // passed through unchanged.
        boolean result = super.onCreateOptionsMenu(inflater, menu, false);
        return result;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adView = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adView);
    }

    /**
     * Cancels a running info task and drops references before the superclass tears down, then
     * stops the blink timer.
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
        if (blinkTimer != null) blinkTimer.stop();
    }

    /**
     * Handles the options menu; any item left unhandled goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share:
                String msg = "";
                // While the service is active the message comes from its now-playing text, skipped
                // if it equals no_track, plus the URI of a remote current item.
                if (audioService != null && audioService.isActive()) {
                    String current = audioService.getNowPlayingText();
                    if (current != null && current.length() > 0 &&
                      !current.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, current);
                    }
                    AudioItem shoutItem = audioService.getCurrentItem();
                    if (shoutItem != null && shoutItem.isRemote()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += shoutItem.uri;
                    }
                } else if (playlist != null) {
                    int track = playlist.getCurrentIndex();
                    if (track != -1) {
                        AudioItem theItem = playlist.getCurrentItem();
                        msg = describeTrack(theItem);
                    }
                }
                // The station name is the last fallback, so the shared text is never empty.
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to,
                       AppInfo.getStationName(this, appId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                handled = true;
                break;
            // The shuffle choices leave handled false, so the superclass also sees them.
            case R.id.shuffle_mode_on:
                setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            // The list position is saved before expanding so the refreshed list can scroll back to
            // it.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Fills the dialogs just before they show. The info dialog shows each section only when its
     * text is non-empty; the progress dialog starts the fetch for pendingItem.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section below hides its heading, divider and text together when empty, so a
            // missing field leaves no gap.
            if (showingTrackInfo && trackInfoView != null) {
                {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String theTitle = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
                            getString(R.string.track_has_no_title);
                        textView.setText(theTitle);
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the new text has been laid out; an
                        // immediate scrollTo would clamp against the old height.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem ae = pendingItem;
            if (ae != null) {
                // Live streams query the stream server's status; other tracks read tags from the
                // file itself.
                if (ae.type.isStream()) {
                    // Live stream: fetch the stream's server info.
                    if (isNewHtml(ae.uri)) {
                        // We haven't tried to get it yet, so try.
                        pendingItem = ae;
                        StreamInfo.AsyncCallback callback = new StreamInfo.AsyncCallback() {
                            @Override public void onFinished(String url, StreamInfo info) {
                                showTrackInfo(ae, info);
                            }
                        };
                        // The callback passes through showTrackInfo, which clears the task and
                        // pending item and posts to the main thread.
                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        infoTask = task;
                        task.execute(new String[]{ae.uri});
                    } else {
                        // We already tried & it didn't work. Don't even bother.
                        showTrackInfo(ae, StreamInfo.none());
                    }
                } else {
                    pendingItem = ae;
                    // Callback for file tracks; each outcome clears the task and pending item
                    // first, then on the main thread closes the progress dialog and shows the info
                    // or a toast.
                    final AsyncCallback callback = new AsyncCallback() {
                        @Override
                        public void onFinished(final TrackMetaData m) {
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        // A null metadata result still opens the dialog with just
                                        // the title.
                                        if (m != null) {
                                            trackInfoTitle = ae.title;
                                            trackInfoArtist = m.getArtist();
                                            trackInfoAlbum = m.getAlbum();
                                            trackInfoYear = m.getYear();
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = "";
                                        } else {
                                            trackInfoTitle = ae.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = "";
                                        }
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFileNotFound(Uri uri) {
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(
                                            Shoutcastradio_1615205690_1a1fecdbc5.this,
                                            getString(R.string.error_file_not_found_for_track_info,
                                                ae.title, ae.uri),
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        @Override
                        public void onIOException(final IOException e, String op) {
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                // The operation name, when given, is folded into the error text;
                                // e.g. op "open" gives getting_track_info_op formatted with
                                // "open".
                                final String task;
                                if (op != null) {
                                    task = getString(R.string.getting_track_info_op, op);
                                } else {
                                    task = getString(R.string.getting_track_info);
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(
                                            Shoutcastradio_1615205690_1a1fecdbc5.this,
                                            getString(R.string.error_io_for_track_info,
                                                task, String.valueOf(e)),
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    };
                    // Asset tracks are opened relative to the playlist folder: folder "tracks"
                    // with uri "a.mp3" opens "tracks/a.mp3"; an empty or null folder uses the uri
                    // alone.
                    if (ae.isAsset()) {
                        // Track is bundled in the app's assets.
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String dir = playlist != null ? playlist.folder : null;
                            String trackPath = ae.uri;
                            String filename;
                            if (dir == null || "".equals(dir)) {
                                filename = trackPath;
                            } else {
                                filename = dir + "/" + trackPath;
                            }
                            // openFd throws IOException when the asset cannot be opened, and that
                            // is reported like a missing file.
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(
                                            Shoutcastradio_1615205690_1a1fecdbc5.this,
                                            getString(R.string.error_file_not_found_for_track_info,
                                                ae.title, ae.uri),
                                            Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else  {
                        // Remaining tracks are read from their URI on a background task.
                        UrlTrackInfoTask task = new UrlTrackInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{ae.uri});
                    }
                }
            } else {
                // With no pending item, for example after a restore that lost it, the progress
                // dialog is removed and an error shown.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                            Toast.makeText(Shoutcastradio_1615205690_1a1fecdbc5.this,
                                R.string.error_no_item_for_track_info, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Retries the sound assignment after the storage permission answer. The request code picks the
     * type and pendingRingtoneType supplies the track index; the pending state is cleared whatever
     * the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Got the permission now, try again.
                    startSetRingtoneService(pendingRingtoneType, RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Got the permission now, try again.
                    startSetRingtoneService(pendingRingtoneType, NOTIFICATION_SOUND);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Got the permission now, try again.
                    startSetRingtoneService(pendingRingtoneType, ALARM_SOUND);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * When returning to an expandable playlist, the ad state is reset and the playlist reloaded
     * according to the manager status: expanded lists are expanded again, saved ones reloaded with
     * a 24 hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistManagerStatus status = Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.getStatus(this);
            if (status == PlaylistManagerStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistManagerStatus.SAVED) {
                final long checkCacheInterval = 86400000L;
                loadSavedPlaylist(checkCacheInterval);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records that the instance is being retained across a configuration change; onPause clears
     * it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        Object result = super.onRetainCustomNonConfigurationInstance();
        return result;
    }

    /**
     * Saves the track-info state and menu flags under the keys onCreate reads. The scroll offset
     * is measured only while the dialog shows; otherwise the key is left out and onCreate falls
     * back to 0.
     */
    @Override
        public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        boolean wasShowing = showingTrackInfo;
        bundle.putBoolean("ShowingTrackInfo", wasShowing);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service unless a bind is done or pending, binds the cache service,
     * registers the three local receivers and refreshes the controls from current service state.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);
        // Bind to service
        if (! serviceBound && ! bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it when cacheBound is true.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only if its field is null; onStop unregisters it
        // and nulls the field so the next onStart registers it again.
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
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache task, unbinds
     * both services, unregisters the receivers and drops cached views so the next start looks them
     * up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && ! Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.isBusy(this)) {
            savePlaylistToFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the service
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            // Clearing bindRequested lets the next onStart bind again.
            bindRequested = false;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * A toolbar color of -1 leaves the controls background unchanged; the menu color is then
     * passed to applyColorTheme, where -1 also means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int menuColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            // Color the player controls too.
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColorTheme(menuColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Attaches or updates the adapter, restores the scroll position, then starts auto-play if
     * wanted: the requested track first, else track 0 on a fresh start, and only if the service is
     * stopped or paused on another list.
     */
    private void refreshList() {

        if (recyclerView == null) {
            // Can't do anything.
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new AudioListAdapter(this, this, this, playlist,
                R.layout.audio_list_row_shoutcastradio_1615205690_1a1fecdbc5);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = recyclerView.getAdapter();
            if (adapter != null) {
                ((AudioListAdapter)adapter).setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Needs both playlist and bound service; if the service connects later,
            // onServiceConnected makes the same decision.
            if (autoPlayTrack >= 0) {
                // User clicked notification. Play the desired track.
                boolean active = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! active)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (refreshOnResume) {
                // Start from the first track.
                boolean active = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! active)) {
                    playTrackAt(0);
                }
            } else {
                // With no auto-play request nothing below applies.
                return;
            }
            refreshOnResume = false;
        }
    }

    /**
     * Scrolls to the index saved by saveListState, defaulting to 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, the player state and the current track in the activity's
     * private preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, e.g. a single row taller than the screen, and is
            // stored as 0.
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. The template playlist is handed over through a static setter before the service
     * starts; the result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.class);
        Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
        b.name = "Shoutcastradio_1615205690_1a1fecdbc5/radio_playlist_70";
        b.source = Playlist.PlaylistSource.AUTOMATIC;
        b.shuffleMode = getPlaybackMode();
        b.repeatMode = Playlist.RepeatMode.OFF;
        b.id = getClass().getName();
        Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.setCurrentPlaylist(b.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615205690_1a1fecdbc5_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Prepares a freshly loaded playlist before giving it to the service. If the service holds a
     * different instance with matching contents, the current track is carried over by index, then
     * by item, then by URI, and the player state copied.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service already holds our current instance, no index is copied and only
                // the state is taken over.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing another list is left alone and keeps its playlist; the
                    // return skips the setPlaylist below.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the service's current track selected in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it still points at the item being
                    // played; otherwise the item is searched for in the new list, and -1 means not
                    // found.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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

    /**
     * Preferences shared under one file name, holding shuffle and repeat modes.
     */
    private SharedPreferences getAppPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Prefers the saved mode, then our playlist's, then the service's, then SEQUENTIAL. A saved
     * string that names no ShuffleMode makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaybackMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            String saved = prefs.getString("PLAYLIST_MODE", null);
            if (saved != null) {
                result = Playlist.ShuffleMode.valueOf(saved);
            }
        }
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    result = service.getShuffleMode();
                } else {
                    result = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return result;
    }

    /**
     * A missing telephony manager counts as having a radio; only an explicit PHONE_TYPE_NONE
     * returns false.
     */
    private boolean hasCellularRadio() {
        boolean result;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private static boolean isStorageMounted() {
        boolean result;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We can read and write the media
            result = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            result = false;
        }
        return result;
    }

    /**
     * Expands the refresh item's action view as a progress indicator, or records the request in
     * progressWhenReady when the menu is not created yet.
     */
    private void startRefreshProgress() {
        MenuItem item = refreshItem;
        boolean pending;
        if (item != null) {
            MenuItemCompat.expandActionView(item);
            pending = false;
        } else {
            // Menu not created yet; start once it is.
            pending = true;
        }
        progressWhenReady = pending;
    }

    /**
     * Always clears the pending flag, so a menu created later does not start progress again.
     */
    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so this returns true there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canWriteSettings() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Refreshes the title, time and buttons only when the service is playing our list. The title
     * is set only if the title view is uncached, and the once-a-second poll restarts only while
     * playing.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            // The service has a playlist that is identical to our current playlist.
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int playPos = audioService.getPosition();
                setTimeText(playPos != -1 ? TimeFormatter.format(playPos) : "0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing before posting keeps a single progressUpdater loop even when
                        // this runs many times.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    // save playlist to local file.
    private void savePlaylistToFile() {
        // Hands the current playlist to the manager through its static setter and starts a SAVE
        // request with the shared file name; the manager answers with PLAYLIST_SAVED.
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Hand the playlist over before starting the service.
        Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Background pass that reconciles cache entries with files on disk and with playback,
     * returning true when any entry changed so onPostExecute redraws the list. owner must be set
     * before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1615205690_1a1fecdbc5 owner;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Void... ignore) {
            Playlist p = owner.playlist;
            boolean result = false;
            if (p != null && owner.cacheService != null) {
                // With caching disabled every linked or downloaded entry counts as not cached
                // below.
                boolean enabled = CacheSettings.isCacheEnabled();
                boolean priority = CacheSettings.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    // When the service plays another list, an empty item stands in for the current
                    // one, so no row matches it.
                    boolean isCurrent = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem current = isCurrent ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();
                    boolean foundSome = false;
                    for (int i = 0; i < count && ! isCancelled(); ++i) {
                        AudioItem adpItem = owner.playlist.getItem(i);
                        if (adpItem != null) {
                            String uri = adpItem.uri;
                            boolean same = adpItem.isSameItem(current);
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                // A linked entry whose file is missing, empty-named or disabled is
                                // marked not downloaded; a present file leaves it unchanged.
                                if (cacheItem.linked) {
                                    boolean cached = true;
                                    if (! enabled || owner.cacheService == null ||
                                        cacheItem.fileName == null || cacheItem.fileName.length() == 0 ||
                                        ! new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists()) {
                                        cached = false;
                                    }
                                    if (! cached) {
                                        owner.cacheService.setDownloaded(uri, false);
                                        foundSome = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = true;
                                    if (! enabled || owner.cacheService == null ||
                                        cacheItem.fileName == null || cacheItem.fileName.length() == 0 ||
                                        ! new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists()) {
                                        cached = false;
                                    }
                                    if (cached) {
                                        owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    foundSome = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable files are started
                                // now.
                                if (priority && state == CacheItem.CacheState.QUEUED) {
                                    if (adpItem.isDownloadable() && ! adpItem.type.isStream()) {
                                        owner.cacheService.downloadIfMissing(adpItem.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (! isCurrent || ! same) {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        foundSome = true;
                                    }
                                }
                            }
                            // The current track's entry is set from the live service state:
                            // STREAMING or PLAYING while playing, PAUSED while paused.
                            if (isCurrent && same) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    foundSome = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    foundSome = true;
                                }
                            }
                        }
                    }
                    result = foundSome;
                } else {
                    int count = owner.playlist.size();
                    boolean foundSome = false;
                    for (int i = 0; i < count && ! isCancelled(); ++i) {
                        AudioItem adpItem = owner.playlist.getItem(i);
                        if (adpItem != null) {
                            String uri = adpItem.uri;
                            if (owner.cacheService.contains(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                if (cacheItem.linked) {
                                    boolean cached = true;
                                    if (! enabled || owner.cacheService == null ||
                                        cacheItem.fileName == null || cacheItem.fileName.length() == 0 ||
                                        ! new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists()) {
                                        cached = false;
                                    }
                                    if (! cached) {
                                        owner.cacheService.setDownloaded(uri, false);
                                        foundSome = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = true;
                                    if (! enabled || owner.cacheService == null ||
                                        cacheItem.fileName == null || cacheItem.fileName.length() == 0 ||
                                        ! new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists()) {
                                        cached = false;
                                    }
                                    if (cached) {
                                        owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    foundSome = true;
                                }
                            }
                        }
                    }
                    result = foundSome;
                }
            }
            return result;
        }

        /**
         * Skips the redraw when cancelled or when nothing changed.
         */
        @Override
        protected void onPostExecute(Boolean foundSome) {
            if (! isCancelled() && foundSome) {
                // Refresh changes so they become visible.
                if (owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Registered for the set and error broadcasts of SetRingtoneService; both actions are matched
     * and neither changes anything.
     */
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

    /**
     * Updates the controls from playback broadcasts, but returns at once when the service is not
     * playing our playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (! isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlaybackState constant; valueOf throws on
                // null or an unknown name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Playing:
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing starts the blink; playing, preparing and stopping stop it and leave
                    // the time text visible.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // A new track is loading, so its now-playing text is shown and the time reset
                    // to "0:00".
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // The seek bar is looked up here because onStop clears it; the title is
                    // blanked unless it is already empty or reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                            // Nothing to clear.
                        } else {
                            setTrackTitle("");
                        }
                        break;
                }
                // Every state change redraws the list so row indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. After playback has stopped, late text instead
                // blanks a title that still shows a track name.
                if (msg == null || msg.length() == 0) {
                    msg = getString(R.string.no_track);
                } else if (audioService != null &&
                    audioService.getState() == AudioService.PlaybackState.Stopped) {

                    // Playback has stopped; don't let late text updates change the display.
                    if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
                        msg = "";
                    }
                }
                setTrackTitle(msg);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Service errors replace the title text; a missing message leaves it unchanged.
                String msg = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Applies the playlist manager's results: a loaded or expanded playlist replaces ours and is
     * synced with the service, a missing saved file triggers an expansion, and errors may stop the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean changeTracks = false;
                // Decided before the field is replaced: the service takes the new list when it has
                // none or is on our old one.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
                    // Playlist is active. Change tracks.
                    changeTracks = true;
                }

                // Loaded lists always get the default repeat mode, OFF, and the saved or current
                // shuffle mode.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist loadedPlaylist = Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    // The loaded list is written straight back so the saved copy matches what is
                    // shown.
                    savePlaylistToFile();
                    if (changeTracks) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();
                    // As in the connection callback, a paused service restarts the blink because
                    // no state broadcast will come.
                    if (audioService != null && isPlaylistActive()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start the service to expand the playlist.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean changeTracks = false;
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
                    // Playlist is active. Change tracks.
                    changeTracks = true;
                }

                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist expandedPlaylist = Shoutcastradio_1615205690_1a1fecdbc5_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    // Same adoption as for a loaded list, but without saving here, since expansion
                    // was requested with SAVE_AFTER_EXPANDING.
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if (changeTracks) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Progress stops even when no playlist came back.
                stopRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Do nothing.
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205690_1a1fecdbc5.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistManagerStatus constant; only
                    // ERROR_EXPANDING is acted on.
                    PlaylistManagerStatus managerStatus = PlaylistManagerStatus.valueOf(status);
                    switch (managerStatus) {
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

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask() {
        // Clearing the task reference does not cancel it; only the progress dialog's cancel and
        // onDestroy call cancel.
        infoTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }
}
