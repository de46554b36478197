/*
 * Runs a radio station screen: a RecyclerView list of stations, transport buttons, a now-playing
 * line and a track-info dialog. Playback is handled by a bound AudioService, which the activity
 * drives by sending start-service intents. The service's state, position, now-playing text and
 * errors come back as local broadcasts, and these are ignored unless the service holds this
 * screen's playlist. The playlist is either built from resource arrays or loaded or expanded by a
 * PlaylistManager service, which replies through broadcasts. onStart binds both services and
 * registers the receivers, and onStop undoes all of it. A one-shot autoplay request is used by
 * whichever of onServiceConnected or refreshList first sees both a playlist and a bound service.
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
 * Acts as the click listener for the transport buttons, and as the adapter's listener for row taps
 * and long-press context menus.
 */
public class Shoutcastradio_1615201631_c7acc369de extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Managed dialog ids. Each goes through showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final String ACTIVITY_TYPE_FOR_ANALYTICS = "Radio";
    /**
     * Key in the activity-private preferences for the first fully visible row. saveListPosition
     * writes it and restoreListPosition reads it.
     */
    private static final String LIST_INDEX_KEY = "listIndex";

    /**
     * Keys in the named audio preferences file; each value is stored as an enum name().
     */
    private static final String PLAYLIST_REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * getPlaylistMode reads this back with ShuffleMode.valueOf, so the stored value must stay a
     * valid enum name.
     */
    private static final String PLAYLIST_SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
    /**
     * saveListPosition writes these two next to the list index: the playlist's player state name
     * and its current index.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Bundle key that carries lastBadHtml across recreation.
     */
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate, so the track-info dialog, a
     * pending fetch, the status line and refresh state survive a configuration change.
     */
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Per-activity cache file, set on the cache service right after the shared cache is selected
     * in cacheConnection.
     */
    private static final String AUDIO_CACHE_FILENAME = "Shoutcastradio_1615201631_c7acc369de_cache.dat";
    /**
     * Shared cache name, passed to selectCache before the per-activity file is set.
     */
    private static final String SHARED_CACHE_FILENAME = "audio_cache.dat";

    /**
     * JSON file name sent with every load, save and expand request, so all three work on the same
     * file.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615201631_c7acc369de_playlist.json";
    private static final String PLAYLIST_NAME = "Shoutcastradio_1615201631_c7acc369de/radio_playlist_18";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. This is the max-age extra passed to the playlist load
     * requests.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Intent actions understood by the PlaylistManager service; loadPlaylist and expandPlaylist
     * use them.
     */
    private static final String PLAYLIST_JSON_LOAD_ACTION = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_JSON_EXPAND_ACTION = "com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.action.EXPAND";

    private static boolean firstStart = true;
    /**
     * Static, so every instance of this activity shares one helper. isParentReachable uses it.
     */
    private static MivorioActivity.ParentHelper parentHelper = new MivorioActivity.ParentHelper();

    private int toolbarSwatchColor;
    private String statusText;
    /**
     * Set in onServiceConnected and cleared in onDestroy. Every use checks it for null because
     * commands can arrive before the bind completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True only between cacheConnection connecting and onStop unbinding it. It guards the unbind.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and dropped in onStop so a sync loop does not outlive the visible activity.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The track-info dialog's contents. applyStreamInfo fills them, onPrepareDialog shows them,
     * and onSaveInstanceState keeps them across rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. Non-null from the context-menu request until
     * showTrackInfo or a cancel clears it; it is also saved so a fetch restarts after rotation.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. The progress dialog's cancel listener and onDestroy use it to cancel
     * the fetch.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream's address to skip refetching from an address recorded as bad.
     * volatile makes a write from another thread visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need the PlaylistManager to expand them. It decides between
     * loading and building in place in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh, non-notification start. It requests playback of track 0 once a playlist
     * and the service are both available.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-animation request made before the options menu existed, so
     * onCreateOptionsMenu can start it.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean refreshNeeded;
    /**
     * True while the info dialog is meant to be open. OK and cancel clear it, and it is saved so
     * the dialog reopens after rotation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession adController;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate fills it from StationNames.getTitleResId. Share text uses it as a fallback
     * station name.
     */
    int defaultImageIndex = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission
     * answer. -1 means nothing is pending, and every permission path resets both to -1 when it
     * ends.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int toolbarAccentColor = 0xDFFFFFFF;
    private int toolbarBackgroundColor = 0xDFFFFFFF;
    /**
     * bindRequested stops onStart from binding twice while a bind is still in flight. onStop
     * clears both flags so the next onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which sound and share entries the context menu adds, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Flipped on every blink tick, so the time label alternates between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on its thread. Results from the info
     * callbacks reach the UI through it.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation as recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Index from the launching intent's "AutoPlayTrack" extra, or -1. When set, it wins over
     * autoPlayPending.
     */
    private int autoPlayTrack = -1;

    /**
     * Connects to AudioService. On connect it shares this screen's playlist with the service and
     * uses up any pending autoplay.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands the service out through a reference's get(). The null checks that
            // follow allow for that returning null.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // The service's position and state are now readable, so the time, title and buttons
            // are refreshed right away.
            updateProgressDisplay();
            // A paused service playing this list makes the time label blink, the same as a Paused
            // broadcast would.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist player = audioService.getPlaylist();
                // An empty or absent service playlist takes this screen's list without autoplay.
                // Player type 3 is set in every place the activity hands the service a playlist.
                if (player == null || player.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(player)) {
                    // The service already holds this playlist, use its instance
                    playlist = player;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // The adapter is pointed at the service's instance so the rows show the state
                    // that instance carries.
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(player);
                    }
                }

                // An explicit track from the launching intent wins over the plain autoplay of
                // track 0, and both flags are cleared so playback starts only once.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // The return keeps the track-0 branch below from also running for the same launch.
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
        public final void onServiceDisconnected(ComponentName className) {
            // With serviceBound false, the next playTrack call binds again.
            serviceBound = false;
        }
    };

    /**
     * Connects to AudioCacheService. The shared cache must be selected before the
     * activity-specific cache file is set.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.selectCache(SHARED_CACHE_FILENAME);
            audioCacheService.setCacheFile(AUDIO_CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // adController is dropped together with the binding.
            cacheBound = false;
            adController = null;
        }
    };

    /**
     * Toggles the time label each time the BlinkTimer fires. Playback uses it to show a paused
     * state.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }

    });

    /**
     * Refreshes the seek bar and time text, and reposts itself every 1000 ms only while the
     * service is playing. The chain ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // -1 means the service has no position. The text then falls back to 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    // The return keeps the view-only branch below from posting a second update.
                    return;
                }
                // Used when the seek bar has been dropped, for example after onStop. Only the time
                // text is updated here, and the next tick is posted on the time view.
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }

    };

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE_FOR_ANALYTICS;
    }

    /**
     * Lowercases the analytics type and adds a suffix: "Radio" becomes "radio_event".
     */
    private static String getAnalyticsEventName() {
        return ACTIVITY_TYPE_FOR_ANALYTICS.toLowerCase() + "_event";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615201631_c7acc369de_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent check is delegated to the shared static helper with the "material" argument.
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // The base layout; the radio controls are inflated into its stub later in onCreate.
        setContentView(R.layout.audio_main);
    }

    /**
     * Applies a shuffle mode to this screen's playlist and to the service's playlist, which may be
     * the same object. It then persists the mode so getPlaylistMode prefers it from then on.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String messageText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist updatePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (updatePlaylist != null) {
            updatePlaylist.shuffleMode = mode;
        }

        SharedPreferences app_preferences = getAudioPreferences();
        if (app_preferences != null) {
            SharedPreferences.Editor editor = app_preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_SHUFFLE_MODE_KEY, mode.name());
                // commit writes synchronously, so a getPlaylistMode call straight after sees the
                // new value.
                editor.commit();
            }
        }

        // Menu actions pass null, so they change the mode without a toast; the toggle button
        // passes a message.
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Pushes a repeat mode to the service and this screen's playlist, and persists its name. After
     * a load or expand, the playlist receiver still resets the playlist to getDefaultRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences app_preferences = getAudioPreferences();
        if (app_preferences != null) {
            SharedPreferences.Editor editor = app_preferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Builds share text of the form "title (album, artist, year)", skipping empty parts. For title
     * "Jazz FM", no album, artist "Ann" and year "1999", the result is "Jazz FM (Ann, 1999)".
     * Remote items get their address added, and an untitled item falls back to its address. The
     * text is wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of album, artist or year is
                // present. A bare title stays as it is.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // Remote items also share their address
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                // With no title, the address alone is used; with neither, the empty text still
                // goes through the template.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * True when the service's playlist matches this one by isSameAs. The broadcast receiver and
     * the display updates use it to ignore activity from another station list.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Asks the PlaylistManager to write the playlist to PLAYLIST_FILENAME. The intent carries only
     * the file name, so the playlist is handed over through the static setter before the service
     * starts.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615201631_c7acc369de_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Shoutcastradio_1615201631_c7acc369de_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Shows text on the title line and keeps it in statusText, which is saved for restore after
     * rotation. The view is looked up again whenever the cached reference has been cleared.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument. A back-press
     * cancel goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create();
        dialog.show();
    }

    /**
     * Below API 23, WRITE_SETTINGS is granted at install time, so only M and later ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) :
                true;
    }

    /**
     * Records the type and track, then asks the user to open the system write-settings screen. The
     * answer comes back in onActivityResult with request code 50, and declining or cancelling
     * clears the pending pair.
     */
    private void requestWriteSettingsPermission(int type, int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The result comes back in onActivityResult()
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens the settings page of this application
                                // only.
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                }
        );
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index, a non-stream
     * track and, for ringtones, telephony. If all pass, it hands the item, the playlist folder and
     * the type to SetRingtoneService; each failure shows a long toast and stops.
     */
    private void setAsRingtone(int track, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(track) ? playlist.getItem(track) : null;
                if (item != null) {
                    if (item.trackType.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone radio; notification and alarm sounds go
                    // ahead on devices without one.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                        getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the pending pair first, so a later permission result can find the track. The request
     * code equals the type, which lets onRequestPermissionsResult map it back to a sound type.
     * With the permission already granted, it dispatches at once and clears the pair.
     */
    private void setRingtoneWithPermission(int type, int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, an explanation dialog runs first; its OK button makes the
            // system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615201631_c7acc369de.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        }
                );
                return;
            }
            // First request, or "don't ask again": the system prompt is shown directly with the
            // type as request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // Type 1 is ringtone, 2 notification and 3 alarm. The context-menu group ids and
        // onRequestPermissionsResult use the same mapping.
        switch (type) {
            case 1:
                setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(track, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Looks up the time label lazily, and silently does nothing when the layout has no such view.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Makes trackNumber current, hands the playlist to the service and sends a play intent with
     * that index. The index must be valid for the adapter, because the item is looked up there. If
     * the service is not bound yet, the same intent is used to bind, and onServiceConnected then
     * refreshes the display.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) {
            // The index changes even when no play request follows, for example without a bound
            // service.
            playlist.setCurrentIndex(trackNumber);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(trackNumber) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackNumber);
                startService(serviceIntent);

                // Clearing the cached title view makes updateProgressDisplay fetch the new
                // now-playing text from the service.
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateProgressDisplay();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing this
     * screen's playlist, so playback of another list still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses one Toast, so rapid mode toggles replace the message instead of queuing several
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Shoutcastradio_1615201631_c7acc369de.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Leaves the time label visible after stopping, so it is never stuck on the hidden half of a
     * blink.
     */
    private void stopBlinking() {
        if (blinkHandler != null && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkHandler != null) {
            blinkHandler.start();
        }
    }

    /**
     * Zeroes the seek bar, looking it up first if needed, and resets the time text to 0:00.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Checks whether a cached file exists on disk, using the path the cache service reports.
     * Returns false while the cache service is unbound or when the name is null or empty.
     * CacheSyncTask calls it off the main thread.
     */
    private boolean isCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE blocks
     * ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Ends a fetch: the task and pending item are cleared at once, and the dialog work is posted
     * to the handler's thread. The parameters are final because the posted Runnable captures them.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed, so the next request
                    // builds a new one.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    applyStreamInfo(item, info);
                    // A fresh result always opens at the top. Only a rotation restores a saved
                    // scroll position.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields. The title gets the current song appended after a blank line: item
     * "Jazz FM" and song "Blue" give "Jazz FM", two line breaks, then "Blue". The server status
     * shows online for any nonzero value, followed by listener counts and bitrate, one per line.
     * Artist, album and year are always emptied, so those sections stay hidden.
     */
    private void applyStreamInfo(AudioItem item, StreamInfo info) {
        String shoutcastText;
        // The check against StreamInfo.empty() is by reference, so only that sentinel instance
        // counts as no data.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            shoutcastText = getString(info.serverStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, info.bitrate);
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

    // Carries the service's current track over to a freshly loaded playlist
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Returns early, leaving the service untouched, when the service plays a list that differs
        // by isSameAs from the loaded one. A service without a playlist skips the index work and
        // simply receives the new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service already holds the current playlist object, the index is left
                // unchanged and only the player state is copied over.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's stored index is trusted only if it still points at the
                    // service's current item. Otherwise the current item is looked up in the new
                    // list, first as an item and then by address. For example, a stale index of 4
                    // whose item no longer matches is replaced by the position of the current
                    // item's address.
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
                    // Only a valid index is applied, so an item that was not found (-1) leaves the
                    // new list's index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied in every case where the service holds a playlist,
                // including when the index was left alone.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Reacts to AudioService broadcasts, but only while the service plays this screen's playlist.
     * Each branch updates the title, buttons, seek bar and blink state for one kind of event.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String audioState = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState, because valueOf throws on any other
                // value.
                switch (AudioService.PlaybackState.valueOf(audioState)) {
                    // Preparing shows the service's now-playing text and the pause button, and
                    // resets progress to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped clears the title, except when it already shows the no_track text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateProgressDisplay();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change reloads all rows so their per-track indicators follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates go to the seek bar only when it is still attached. The time
                // text is updated in both branches.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
                else {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text that arrives while the service is
                // stopped blanks the title, unless the title already reads no_track.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title; a missing message leaves the title
                // as it was.
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    /**
     * Maps RingtoneManager's alarm, notification and ringtone constants to display names. Any
     * other value throws, so callers pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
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

    /**
     * A named preferences file, unlike getPreferences, which holds the list position for this
     * activity alone.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * When the delayed ad load fires, the content ad is placed into contentAdLayout after the base
     * class has run.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // A saved name that is not a ShuffleMode makes valueOf throw. setPlaylistMode always
        // stores mode.name(), so its writes read back.
        String savedMode = getAudioPreferences().getString(PLAYLIST_SHUFFLE_MODE_KEY, null);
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
     * Scrolls to the saved top row, defaulting to row 0 when nothing has been saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int topIndex = preferences.getInt(LIST_INDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topIndex);
            }
        }
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist after that. It then
     * restores the scroll position and uses up any pending autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615201631_c7acc369de));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // If autoplay is pending then play now
        if (playlist != null && audioService != null) {
            // Flags are cleared even when playback does not start. If the service is playing
            // another station, neither condition holds, and the launch request is dropped rather
            // than retried.
            if (autoPlayTrack >= 0) {
                boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
                    // Autoplay selected track if playlist wasn't paused, or if it was paused on a different playlist
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
                    // Autoplay first track if playlist wasn't paused, or if it was paused on a different playlist
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible. It also saves the
     * playlist's player state and current index. onPause and the refresh action call it.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int topIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (topIndex == RecyclerView.NO_POSITION) {
                topIndex = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX_KEY, topIndex);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and the
     * item id carries the row position. onContextItemSelected decodes both.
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

    /**
     * Request code 50 is the return from the write-settings screen. If writing is now allowed and
     * a request is pending, the storage-permission step runs next; otherwise the pending pair is
     * dropped. Every result also reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    setRingtoneWithPermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request codes 1 to 3 are the sound types used in setRingtoneWithPermission. An
     * interrupted request returns empty grant arrays, which counts as a denial. The pending pair
     * is cleared after every result, including codes passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Decodes the action from the group id and the track from the item id. Groups 1 to 3 check
     * WRITE_SETTINGS first, then go through the storage-permission path.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info only records the item and opens the progress dialog. The fetch itself starts
        // in onPrepareDialog.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    pendingItem = selected;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch (groupId) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String text = describeItem(selected);
                            // Falls back to the station name when the item text comes out empty.
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, StationNames.getStationName(this, defaultImageIndex))
                                    : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download, then play when done: the play request is wrapped in a PendingIntent so it
            // can fire after the download completes.
            case 11:
                // Download, then play when done
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.trackType.isStream()) {
                        // Each PendingIntent gets its own request code so the two built here do
                        // not replace each other. Flags are 0.
                        int requestCode = RequestCodeGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = selected.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615201631_c7acc369de_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        // A PendingIntent that loads the playlist file travels inside the play
                        // intent as an extra.
                        Intent loadIntent = Shoutcastradio_1615201631_c7acc369de_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service downloads directly; otherwise a DOWNLOAD
                            // intent with autoplay set starts the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                        playPendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Downloads without playing. Only downloadable, non-stream items qualify, the same
            // rule as in the previous case.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.trackType.isStream()) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadIfMissing(selected.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; nothing happens without it.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the chosen row is the current track of the list the
            // service is playing.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current track, playback stops before the downloaded size is reset to 0. For
            // other tracks, the reset needs the bound cache service. The rows refresh only when
            // something changed.
            case 18:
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
            // Deletes the downloaded copy, through the bound service or, if not bound, a DELETE
            // intent.
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteDownload(selected.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The broadcast manager is fetched before onStart registers receivers with it. The controls
     * are inflated before the buttons are looked up, and the saved state is read before the
     * playlist path is chosen, because that choice depends on the track-info flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615201631_c7acc369de_activity_title);

        // The stub is swapped for radio_controls. With NO_ID as the inflated id, the inflated root
        // keeps the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultImageIndex == -1) {
            defaultImageIndex = StationNames.getTitleResId(this);
        }

        // True when the dialog was open or a fetch was pending at save time. Such a restart then
        // loads the playlist with max age 0.
        boolean shouldGetTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            shouldGetTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);

            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            shouldGetTrackInfo |= pendingItem != null;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);

            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);

            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        Intent intent = getIntent();
        boolean startedFromNotification = false;
        if (intent != null) {
            // -1 when the extra is absent, so an ordinary launch falls back to autoPlayPending.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Autoplay is requested only on a fresh creation that did not come from the notification.
        // A rotation therefore never restarts playback.
        autoPlayPending = savedInstanceState == null && !startedFromNotification;

        // If no load is already running, an expandable list is requested from the PlaylistManager
        // and arrives later by broadcast. A static list is built right here from the four resource
        // arrays.
        if (!Shoutcastradio_1615201631_c7acc369de_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615201631_c7acc369de_track_types,
                    R.array.Shoutcastradio_1615201631_c7acc369de_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                // Don't force a refresh while track info is being shown or fetched
                long maxAge = !showingTrackInfo && !shouldGetTrackInfo ? ONE_DAY_MILLIS : 0L;
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = PLAYLIST_NAME;
                builder = builder.withResources(this,
                        R.array.Shoutcastradio_1615201631_c7acc369de_track_files,
                        R.array.Shoutcastradio_1615201631_c7acc369de_track_titles,
                        R.array.Shoutcastradio_1615201631_c7acc369de_track_descriptions,
                        R.array.Shoutcastradio_1615201631_c7acc369de_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                // The class name is the playlist id. expandPlaylist uses the same id, so both ways
                // of building the list give the same id.
                builder.id = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // A load is already running from an earlier instance. Only a fresh start recomputes
            // the flags; after rotation the bundle values stand, and the result arrives through
            // the receiver registered in onStart.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615201631_c7acc369de_track_types, R.array.Shoutcastradio_1615201631_c7acc369de_track_files);
                refreshNeeded = playlistExpandable;
            }

            // Previously running service will update us via broadcast receiver
            if (Shoutcastradio_1615201631_c7acc369de_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 picks the accent color from the toolbar theme
        applyToolbarColors(-1);
    }

    /**
     * OK and cancel on the info dialog both clear showingTrackInfo, so a later rotation does not
     * reopen it. The inflated view is kept for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }

                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }

                        })
                        .create();
                break;
            // An indeterminate spinner. Cancelling it stops the running fetch only if one exists.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Kill the task if it is active
                        if (trackInfoTask != null) {
                            // cancel(true) also interrupts the worker thread. The task reference
                            // is dropped so a late result is not tied to it.
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Managed dialogs pass through here on every show, so the info fields are re-applied and each
     * progress dialog starts a new fetch. Each info section is shown with its heading and divider
     * only when its field is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title = trackInfoTitle;
                    // A missing or empty title is shown as the track_has_no_title string.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }

                View textViewHeading = trackInfoView.findViewById(R.id.artist_heading);
                View textViewLine = trackInfoView.findViewById(R.id.artist_line);
                TextView textViewInfo = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.VISIBLE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setText(trackInfoArtist);
                        textViewInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.GONE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.album_heading);
                textViewLine = trackInfoView.findViewById(R.id.album_line);
                textViewInfo = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.VISIBLE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setText(trackInfoAlbum);
                        textViewInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.GONE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.year_heading);
                textViewLine = trackInfoView.findViewById(R.id.year_line);
                textViewInfo = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.VISIBLE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setText(trackInfoYear);
                        textViewInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.GONE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                textViewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textViewInfo = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.VISIBLE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setText(trackInfoShoutcast);
                        textViewInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.GONE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setVisibility(View.GONE);
                    }
                }

                textViewHeading = trackInfoView.findViewById(R.id.description_heading);
                textViewLine = trackInfoView.findViewById(R.id.description_line);
                textViewInfo = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.VISIBLE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.VISIBLE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setText(trackInfoDescription);
                        textViewInfo.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after layout. Before layout the content
                        // has no height and scrollTo would have no effect.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable () {

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }

                            });
                        }
                    }
                } else {
                    if (textViewHeading != null) {
                        textViewHeading.setVisibility(View.GONE);
                    }
                    if (textViewLine != null) {
                        textViewLine.setVisibility(View.GONE);
                    }
                    if (textViewInfo != null) {
                        textViewInfo.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Chooses the fetch by item kind. A stream is looked up over the network unless its
            // address matches lastBadHtml, in which case empty info is shown at once. An asset is
            // read through its file descriptor, and any other item goes to StreamInfoTask. With no
            // pending item, an error task is posted.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.trackType.isStream()) {
                    // If the address is known to be bad then don't try again, just show what we have
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingItem = item;
                        Shoutcastradio_1615201631_c7acc369de_TrackLoadCallback callback = new Shoutcastradio_1615201631_c7acc369de_TrackLoadCallback(this, item);
                        ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                Shoutcastradio_1615201631_c7acc369de_TrackInfoCallback callback = new Shoutcastradio_1615201631_c7acc369de_TrackInfoCallback(this, item);
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    trackInfoTask = task;
                    try {
                        String filename = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // A playlist folder is prefixed to the asset path: folder "radio" and uri
                        // "a.mp3" open "radio/a.mp3".
                        if (folder != null && !"".equals(folder)) {
                            filename = folder + "/" + filename;
                        }
                        // openFd throws an IOException for an asset it cannot open as a file
                        // descriptor, including compressed assets. That case falls through to the
                        // catch below.
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Shoutcastradio_1615201631_c7acc369de_ShowTrackInfoTask(this, item));
                        }
                        return;
                    }
                }
                StreamInfoTask task = new StreamInfoTask(callback);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            if (handler != null) {
                handler.post(new Shoutcastradio_1615201631_c7acc369de_TrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Reads the player type and binds both services once per start. It registers the three
     * receivers with LocalBroadcastManager, so only broadcasts from within this app arrive, then
     * refreshes the display. onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard, so the two bindings start together.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistLoadedFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistLoadedFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistLoadedFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistLoadedFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistLoadedFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.ERROR");
            playlistLoadedFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistLoadedFilter);
            }
        }

        updateProgressDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The scroll position is saved on every pause, so the next refreshList restores it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Asks the PlaylistManager to read PLAYLIST_FILENAME, passing the max age along with it. The
     * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(PLAYLIST_JSON_LOAD_ACTION, null, this, Shoutcastradio_1615201631_c7acc369de_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(loadIntent);
    }

    /**
     * Seeds the manager with an empty playlist carrying this screen's name, id and modes. It then
     * sends the resource ids of the four track arrays, asking the manager to save after expanding.
     * The reply is PLAYLIST_EXPANDED or an ERROR status.
     */
    private void expandPlaylist() {
        // The application context is used so the request does not hold onto this activity.
        Intent expandIntent = new Intent(PLAYLIST_JSON_EXPAND_ACTION, null, getApplicationContext(), Shoutcastradio_1615201631_c7acc369de_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = PLAYLIST_NAME;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        Shoutcastradio_1615201631_c7acc369de_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201631_c7acc369de_track_files);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201631_c7acc369de_track_titles);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201631_c7acc369de_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201631_c7acc369de_track_types);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        startRefreshAnimation();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set during a configuration change and reset by the next onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onToolbarSwatchReady(int paletteColor, int accentColor) {
        // -1 means no palette colour, so the controls background stays as it is while the accent
        // still applies.
        if (paletteColor != -1) {
            toolbarSwatchColor = paletteColor;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(accentColor);
    }

    /**
     * An accent of -1 is replaced by the toolbar theme's text colour. If the theme attribute does
     * not resolve, the previous accent is kept. The background is the theme's accent colour, with
     * the text accent as fallback. Play, pause and stop are tinted with SRC_IN, so only their
     * shapes take the colour.
     */
    private void applyToolbarColors(int accentColor) {
        if (accentColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                toolbarAccentColor = accentColor;
            }
        } else {
            toolbarAccentColor = accentColor;
        }

        toolbarBackgroundColor = toolbarAccentColor;

        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            toolbarBackgroundColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), toolbarAccentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarAccentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarAccentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(toolbarAccentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(toolbarAccentColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(toolbarAccentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Acts only while the service plays this screen's playlist. An active service updates the time
     * and keeps the progress chain running; an inactive one shows 0:00. The play and pause buttons
     * are updated in both cases.
     */
    private void updateProgressDisplay() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.isActive()) {
                // The title is pulled from the service only after the cached view has been
                // cleared, as playTrack and onStop do.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }
                else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing first leaves at most one pending progress chain, even though
                    // onStart, the connection and Playing broadcasts all call this method.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Before the menu exists, the request is remembered in progressWhenReady and replayed by
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Saves an expandable playlist unless a save is already running, and cancels the cache sync.
     * It unbinds, unregisters the three receivers and drops the cached views. Clearing
     * bindRequested lets the next onStart bind again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1615201631_c7acc369de_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);

            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // With seekBar null, a progress tick that is still pending takes the branch that updates
        // only the text.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll offset is read from the live dialog view, so rotation reopens the dialog
        // where the user left it.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        // Save last status so it can be displayed again on rotation
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Transport buttons send service intents. When this screen's list is not the one playing,
     * previous and next move the playlist's own index and only redraw the rows. Shuffle toggles,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track index 0 is requested.
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (viewId == R.id.prev) {
                // Previous and next go through the service only when it plays this list; otherwise
                // they change the local selection without starting playback.
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null) {
                    playlist.previous();

                    // Reflect the track change to UI
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1615201631_c7acc369de.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    // Reflect the track change to UI
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1615201631_c7acc369de.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat) {
                // A missing playlist or repeat mode counts as OFF, so the first tap selects
                // ONE_TRACK.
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
     * For an expandable list, the manager's saved status decides the next step: EXPANDED expands
     * again, and SAVED reloads with a one-day max age. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            // Playlist may have gotten obsolete, expand or reload it as needed
            AdManager.reset();

            PlaylistStatus result = Shoutcastradio_1615201631_c7acc369de_PlaylistManager.readStatus(this);
            if (result == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (result == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Cancels any info fetch and drops the service reference before super runs. The blink timer is
     * stopped last.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
        if (blinkHandler != null) blinkHandler.stop();
    }

    /**
     * The share item is forced onto the toolbar with its icon, or removed. The refresh item is
     * kept only when refreshNeeded and is remembered, so a refresh requested earlier starts
     * animating now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                startRefreshAnimation();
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

    /**
     * Items not handled here go to super. The two shuffle cases leave handled false, so
     * super.onOptionsItemSelected still runs for them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved before the expand replaces the adapter's playlist, so
            // refreshList can scroll back to it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();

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
            // An active service gives its now-playing text, unless that is no_track, plus the
            // address of a remote item. Otherwise the current playlist item is described. With
            // nothing found, the station name is used. For example, "Blue" on a remote stream
            // becomes the listening_to text for "Blue", followed by a space and the stream
            // address.
            case R.id.share:
                String shareText = "";

                if (audioService != null && audioService.isActive()) {
                    String shareTrack = audioService.getNowPlayingText();
                    if (shareTrack != null && shareTrack.length() > 0 && !shareTrack.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, shareTrack);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeItem(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            StationNames.getStationName(this, defaultImageIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }

                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    private boolean isDifferentFromLastBad(String html) {
        // Returns false for a null address, so such a stream skips the network fetch and shows
        // empty info.
        return html != null && !html.equals(lastBadHtml);
    }

    // Brings the cache state of every track in line with the settings and the player
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Read in doInBackground and onPostExecute. For every track, the cache service's record is
         * made to match what is on disk and the cache setting. With a bound player, the current
         * track's state is also copied onto its record and stale PLAYING or STREAMING marks are
         * cleared. isCancelled is checked each iteration, so onStop's cancel stops the loop early.
         */
        Shoutcastradio_1615201631_c7acc369de activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another list is playing, an empty placeholder item stands in for the
                    // current item in the matches checks.
                    AudioItem currentItem = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
                        AudioItem audioItem = activity.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.matches(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // A record marked cached whose file is gone, or whose caching
                                    // is now disabled, is marked not downloaded.
                                    if (!(cacheEnabled && activity.isCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // If we can no longer read the local file then stream
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable non-stream items are
                                // started. A playing or streaming mark on anything but the current
                                // track of this list becomes STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!playlistPlaying || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // Apply the player's state to the current track
                            if (playlistPlaying && isCurrent) {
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
                    // Without a bound player, only the on-disk reconciliation runs and no playback
                    // states are touched.
                    int count = activity.playlist.size();
                    for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
                        AudioItem audioItem = activity.playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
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

        /**
         * Runs on the main thread. The rows are redrawn only when the loop changed a record and
         * the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Handles PlaylistManager replies. A loaded or expanded playlist replaces the screen's list
     * and is synced with the service. A missing file triggers an expand, and errors stop the
     * refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // If player is running it is playing the stale playlist and needs to use the loaded one instead
                boolean needToReloadPlayer = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // A loaded list always starts with the default repeat mode OFF. Its shuffle mode
                // comes from getPlaylistMode, so a saved shuffle choice survives reloads.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The result is handed over through the manager's static getter; a null result
                // leaves the current list in place.
                Playlist loadedPlaylist = Shoutcastradio_1615201631_c7acc369de_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);

                    refreshList();

                    // The loaded list is written back at once, keeping the file in step with the
                    // modes and index just applied.
                    savePlaylistToFile();

                    // needToReloadPlayer was computed against the old list, before replacement. A
                    // service that had no list or the old one is switched to the new instance.
                    if (needToReloadPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateProgressDisplay();

                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No playlist JSON file is present, need to expand static playlist
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except there is no save here (the expand request asked the
                // manager to save) and no display refresh. The animation stops even when no
                // playlist arrived.
                boolean needToReloadPlayer = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist loadedPlaylist = Shoutcastradio_1615201631_c7acc369de_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);

                    refreshList();

                    if (needToReloadPlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201631_c7acc369de.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus, because valueOf throws otherwise.
                // Only ERROR_EXPANDING has an effect: it stops the refresh animation.
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (stateName != null) {
                    PlaylistStatus state = PlaylistStatus.valueOf(stateName);
                    switch (state) {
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

}
