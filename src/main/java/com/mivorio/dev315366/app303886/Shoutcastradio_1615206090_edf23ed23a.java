/*
 * Shows one radio playlist, plays it through AudioService and tracks its cached copies through
 * AudioCacheService. The playlist is built straight from resource arrays, or, when it is
 * expandable, requested from the PlaylistManager service, which answers with local broadcasts.
 * Both services are bound in onStart and unbound in onStop. Playback commands go out as start
 * intents. AudioServiceReceiver mirrors the replies into the buttons, title, time and seek bar,
 * but only while the service holds this screen's playlist. Context-menu actions share, download or
 * delete cached copies, set ringtones after write-settings and storage permission steps, and open
 * a track-info dialog that background tasks fill. The playlist, audioService and audioCacheService
 * fields are shared by all these paths, and each may be null at any time.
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
 * Implements the click listener and both PlaylistAdapter callbacks itself, so the control buttons
 * and the list rows all call back into this one instance. State lives in fields across the
 * lifecycle; onSaveInstanceState saves a subset and onCreate reads it back.
 */
public class Shoutcastradio_1615206090_edf23ed23a extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    
    /**
     * Static, so every instance shares one checker; isParentReachable is its only user here.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * These values are the pendingPermissionType kinds, the request codes given to
     * requestPermissions and the cases in onRequestPermissionsResult. They must stay distinct, and
     * none may be -1, because -1 means nothing is pending.
     */
    private static final int SET_RINGTONE_PERMISSION = 1;
    private static final int SET_NOTIFICATION_SOUND_PERMISSION = 2;
    private static final int SET_ALARM_SOUND_PERMISSION = 3;

    /**
     * Used as menu group ids, while the item id carries the list position; onContextItemSelected
     * switches on the group id. Each value must stay distinct from the others.
     */
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_NO_PLAY = 12;
    private static final int CONTEXT_MENU_NO_OFFLINE = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_RESUME = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_STOP_AND_CLEAR = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    /**
     * Broadcast actions and extras sent by the audio service through LocalBroadcastManager and
     * registered for in onStart; each string must match the sender's exactly or nothing is
     * received.
     */
    private static final String ACTION_TRACK_CHANGED =
            "com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED";
    private static final String EXTRA_TRACK_INDEX =
            "com.mivorio.dev315366.app303886.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE =
            "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE";
    private static final String ACTION_STATE_CHANGED =
            "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED";
    private static final String EXTRA_STATE =
            "com.mivorio.dev315366.app303886.extra.STATE";
    private static final String ACTION_POSITION_CHANGED =
            "com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED";
    private static final String ACTION_NOW_PLAYING_TEXT_CHANGED =
            "com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String EXTRA_NOW_PLAYING_TEXT =
            "com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_SEEK_POSITION =
            "com.mivorio.dev315366.app303886.extra.SEEK_POSITION";
    private static final String ACTION_ERROR =
            "com.mivorio.dev315366.app303886.broadcast.ERROR";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE";

    /**
     * Used only when the cache service is not bound: the request then goes out as a start intent
     * instead of a direct call.
     */
    private static final String ACTION_DOWNLOAD =
            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE =
            "com.mivorio.dev315366.app303886.AudioCache.action.DELETE";

    private static final String EXTRA_FROM_URI =
            "com.mivorio.dev315366.app303886.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY =
            "com.mivorio.dev315366.app303886.extra.AUTOPLAY";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev315366.app303886.extra.PLAYLIST_ID";

    /**
     * Actions registered for SetRingtoneReceiver in onStart.
     */
    private static final String ACTION_RINGTONE_SET =
            "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_RINGTONE_ERROR =
            "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR";

    /**
     * Replies from the playlist manager handled by PlaylistManagerReceiver; LOADED and EXPANDED
     * make the manager's shared playlist the current one.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_ERROR =
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_PLAYLIST_FILENAME =
            "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME";

    /**
     * The same file name is passed to load, save and expand, so all three work on one stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME =
            "Shoutcastradio_1615206090_edf23ed23a_playlist.json";

    /**
     * Both ways of building the playlist, in onCreate and in expandPlaylist, give it this id.
     */
    private static final String PLAYLIST_ID = "Shoutcastradio_1615206090_edf23ed23a" + "/radio_playlist_87";

    /**
     * Stored through getPreferences, which is private to this activity, not in the named file
     * returned by getAudioPreferences.
     */
    private static final String PREF_AUDIO_LIST_POSITION = "listIndex";

    /**
     * Keys written in onSaveInstanceState and read in onCreate; the two sides must use the same
     * constants.
     */
    private static final String BUNDLE_KEY_PENDING_ITEM = "GettingTrackInfo";
    private static final String BUNDLE_KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY
            = "StartProgressWhenActionReady";
    private static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";

    /**
     * Intent extra holding a list index to start on launch; when it is absent, onCreate reads -1
     * and nothing is forced.
     */
    private static final String START_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Ids for the showDialog, onCreateDialog and onPrepareDialog dialog calls.
     */
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

    /**
     * Stays -1 until onCreate fills it from StationNames.getTitleResId. Both share paths pass it
     * to StationNames.getStationName to build fallback text.
     */
    int accentColorIndex = -1;
    /**
     * Keep the permission kind and the list position across the rationale dialog, the system
     * prompt and the settings screen. -1 in both means nothing is pending, and every path that
     * ends the flow resets them.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;
    /**
     * Replaced in each onStart from PodcastPreferences.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Last text passed to setTrackTitle, kept even when no view exists yet. It is saved and
     * restored, and compared with the no_track string to decide whether a stopped player clears
     * the title.
     */
    private String statusText;
    /**
     * Created lazily and then reused by showToast for every message.
     */
    private Toast toast = null;
    /**
     * Default tint for the player controls; applyToolbarColor replaces it.
     */
    private int accentColor = 0xDfffffff;
    private int themeAccent = 0xDfffffff;
    private int toolbarColor;

    /**
     * The trackInfo* strings are the track-info dialog's contents. Callbacks and applyStreamInfo
     * fill them, onPrepareDialog renders them into trackInfoView, and they survive recreation
     * through the Bundle.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * bindRequested keeps onStart and playTrack from binding again while a bind is in flight;
     * onStop resets both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;
    /**
     * Each flag gates both the context-menu entry that offers an action and the handler that runs
     * it.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareInOptionsMenu = true;

    /**
     * Set in onCreate. Receivers are registered in onStart only when their field is null and are
     * unregistered and nulled in onStop, so each registers once per visible period.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheService audioCacheService;
    /**
     * Set by cacheServiceConnection when it connects; onStop unbinds only when this is true.
     */
    private boolean cacheBound;
    private CacheSession cacheHolder;

    /**
     * True when the resource track lists must be expanded by the playlist manager. It decides, in
     * onCreate, between a service load and a direct build, and it drives the reload in onRestart
     * and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch that did not come from a notification. It is cleared once the service
     * has been checked for auto play, so play starts at most once.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;

    private ImageButton playButton, pauseButton, stopButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * progressActive remembers a progress request made before the options menu existed, so
     * onCreateOptionsMenu can replay it once the refresh item is there.
     */
    private MenuItem refreshMenuItem;
    private boolean progressActive;
    private boolean needRefreshAction;

    /**
     * showingTrackInfo tells onPrepareDialog and onSaveInstanceState that the info dialog is open.
     * pendingItem is the row whose info is being fetched, and infoTask is the running fetch, kept
     * so it can be cancelled.
     */
    boolean showingTrackInfo;
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    /**
     * Written in task callbacks as well as on the main thread; volatile makes a write on one
     * thread visible to reads on another.
     */
    volatile String lastBadHtml;

    /**
     * Flipped by the blinkTimer runnable to alternate the time text between shown and hidden.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created with the activity, so it is bound to the looper of the thread that builds the
     * activity. Task callbacks post their dialog work through it.
     */
    private final Handler handler = new Handler();

    /**
     * Read once in onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    /**
     * Index to auto-play, copied from the launch intent; -1 means none. refreshList or
     * onServiceConnected consumes it once and resets it to -1.
     */
    private int autoPlayTrack = -1;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Builds "radio_event" by lowering "Radio" and appending "_event".
     */
    private static String getEventName() {

        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206090_edf23ed23a_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
            setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Builds the share text for an item. Without a title it uses the URI. With one it appends the
     * album, artist and year that are non-empty, in brackets, then the URI for remote items.
     * Example: title "Song", album "A", artist "B", year "1999" gives "Song (A, B, 1999)", while
     * title "Song" with only year "2001" gives "Song (2001)". The result is passed through the
     * listening_to format, even when the item is null and the inner text is empty.
     */
    private String getListeningText(AudioItem item) {
        String listeningTo = "";
        if (item != null) {
            String trackName = item.title;
            if (trackName == null || trackName.length() <= 0) {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    listeningTo = item.uri;
                }
            } else {
                boolean sep = false;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                listeningTo = trackName;
                if (showAlbum || showArtist || showYear) {
                    listeningTo = trackName + " (";
                    if (showAlbum) {
                        listeningTo += album;
                        sep = true;
                        // The artist joins the album with ", " and does not set sep again, because
                        // sep is already true here.
                        if (showArtist) {
                            listeningTo += ", " + artist;
                        }
                    } else if (showArtist) {
                        listeningTo += artist;
                        sep = true;
                    }
                    // sep decides whether the year needs a leading ", ": "T (B, 1999)" when an
                    // artist came first, and "T (1999)" otherwise.
                    if (showYear) {
                        String separator = sep ? ", " : "";
                        listeningTo += separator + year;
                    }
                    listeningTo += ")";
                }
                // Only reached when there is a title, so an untitled remote item shows its URI
                // once, not twice.
                if (item.isRemote()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Second step of setting a sound: it needs external storage write access. The kind and
     * position are stored first, because the grant comes back later in onRequestPermissionsResult,
     * which reads pendingPermissionRequest as the list index. The permission type constant (1 to
     * 3) doubles as the request code.
     */
    private void requestStorageAndSetSound(final int permission, final int index) {
        pendingPermissionType = permission;
        pendingPermissionRequest = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE"
                ) != PackageManager.PERMISSION_GRANTED) {
            // If the user has declined before, an explanation is shown first; only its OK button
            // goes on to the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                showAlert(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK leaves the pending values for onRequestPermissionsResult to use.
                        // Cancel, and any other button value, drops the request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615206090_edf23ed23a.this,
                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
            } else {
                // No explanation needed: ask at once, with the permission kind as the request
                // code.
                ActivityCompat.requestPermissions(this,
                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                        permission);
            }
        } else {
            // Already granted: map the kind to its RingtoneManager type and start the service now.
            // An unknown kind starts nothing, but the pending state is still cleared.
            switch (permission) {
                case SET_RINGTONE_PERMISSION:
                    startSetRingtoneService(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case SET_NOTIFICATION_SOUND_PERMISSION:
                    startSetRingtoneService(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SET_ALARM_SOUND_PERMISSION:
                    startSetRingtoneService(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file. The max age is passed along as a
     * millisecond value; callers give 0 or 86400000, which is 24 hours. The answer comes back as a
     * broadcast handled by PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAgeInMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.action.LOAD",
                null,
                Shoutcastradio_1615206090_edf23ed23a.this,
                Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        Shoutcastradio_1615206090_edf23ed23a.this.startService(intent);
    }

    /**
     * First step of setting a sound on systems that gate writing system settings. OK opens the
     * system screen for this package with request code 50. onActivityResult case 50 then checks
     * canWriteSettings again and, if access was given, goes on to requestStorageAndSetSound with
     * the stored kind and position.
     */
    private void requestWriteSettingsPermission(final int permission, final int index) {
        pendingPermissionType = permission;
        pendingPermissionRequest = index;
            final String message = getString(R.string.write_settings_permission_request);
            showAlert(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI opens the settings page for this one app rather than
                            // the general list.
                            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                            Shoutcastradio_1615206090_edf23ed23a.this.startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                        default:
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
            });
    }

    /**
     * True when the service's current list matches this screen's playlist by isSameAs, whatever
     * the play state. It is false when either side is missing, and AudioServiceReceiver drops
     * every broadcast while this is false.
     */
    private boolean isPlayingOurPlaylist() {
        boolean isPlayingOurPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist currentListInService = audioService.getPlaylist();
            isPlayingOurPlaylist = playlist.isSameAs(currentListInService);
        }
        return isPlayingOurPlaylist;
    }

    /**
     * Can be called from a task callback on any thread. The task and item fields are cleared at
     * once, while all dialog work is posted to the handler so it runs on the activity's thread.
     * There it closes the progress dialog, fills the fields, scrolls to the top and opens the info
     * dialog.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                    applyStreamInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. A null or empty StreamInfo leaves only the item title
     * and a blank station block, which onPrepareDialog hides. Otherwise the song title goes under
     * the item title after a blank line, and the station block lists online state, current and
     * unique listeners, peak, maximum and bitrate, one per line. Example: title "Radio X" with
     * song "Tune" gives "Radio X", an empty line, then "Tune". Artist, album and year are blanked
     * so their sections are hidden.
     */
    private void applyStreamInfo(AudioItem item, StreamInfo info) {
        String lineSeparator;
        // The identity comparison with StreamInfo.empty() treats the sentinel returned by the
        // failure paths like null.
        if (info == null || info == StreamInfo.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ?
                    item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            StringBuilder sb = new StringBuilder();
            sb.append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.bitrate));
            trackInfoShoutcast = sb.toString();
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Applies the mode to the screen's playlist and to the service's, which may be the same
     * object. It then commits the mode name under PLAYLIST_MODE, the key getShuffleMode reads
     * first. The toast is shown only for a non-empty message; the options-menu items pass null.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist listInService = audioService != null ? audioService.getPlaylist() : null;
        if (listInService != null) {
            listInService.shuffleMode = mode;
        }
        SharedPreferences sp = getAudioPreferences();
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the new mode is on disk before the toast shows.
                spe.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Hands the mode to the service, sets it on the screen's playlist and commits its name under
     * REPEAT_MODE. Each part is skipped when its target is null.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences sp = getAudioPreferences();
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("REPEAT_MODE", mode.name());
                spe.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Both buttons share one click listener, so callers switch on the button value. Back or a
     * touch outside goes to cancelListener, which callers use to clear pending state.
     */
    private void showAlert(final String message,
                           final DialogInterface.OnClickListener actionListener,
                           final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, actionListener)
                .setNegativeButton(android.R.string.cancel, actionListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Gives the display name used in the storage and live-stream error toasts. Only the three
     * RingtoneManager types are accepted; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        int id;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(id);
    }

    private void updatePlayButtons(boolean forceVisible) {
        // Pause replaces play only when the caller says playing and the service holds this
        // screen's list. Example: updatePlayButtons(true) while the service plays another list
        // still shows play.
        boolean playing = forceVisible && isPlayingOurPlaylist();
        // The views are looked up lazily and cached; a missing view is skipped, not an error.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise it checks
     * whether a file exists at the path the service gives for that name.
     */
    private boolean isCachedFilePresent(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * True for a non-null value that differs from lastBadHtml. onPrepareDialog uses it to decide
     * whether to start a stream info fetch for an item's URI.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Reconciles a newly loaded or expanded list with the service before handing the list over. If
     * the service holds a different list, by identity and by isSameAs, it returns and leaves the
     * service alone. If it holds an equal list in another object, the new list takes over the
     * service's current position, and the service's play state is copied in.
     */
    private void syncPlaylistWithService(Playlist list) {
        if (audioService != null && list != null) {
            Playlist listInService = audioService.getPlaylist();
            if (listInService != null) {
                Playlist.isLoggingEnabled();
                // Identity is tested against the playlist field, not the argument; the receivers
                // assign the field just before calling, so both refer to the same object.
                boolean sameInstance = listInService.isSameInstance((Object) playlist);
                if (!sameInstance) {
                    boolean sameList = listInService.isSameAs(list);
                    if (!sameList) {
                        return;
                    }
                    int serviceIndex = listInService.getCurrentIndex();
                    // The service's index is trusted only if the item at that index is the item it
                    // is playing.
                    boolean currentItemMatches = (serviceIndex != -1) &&
                            AudioItem.areSame(listInService.getItem(serviceIndex), audioService.getCurrentItem());
                    // Otherwise the playing item is searched for in the new list, first by item,
                    // then by URI. Example: the service says index 4 but plays a track found at
                    // index 2 here, so 2 becomes current. If nothing matches, or no item plays,
                    // the index becomes -1 and the current index is left unchanged.
                    if (!currentItemMatches) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            serviceIndex = list.indexOf(item);
                            if (serviceIndex == -1) {
                                serviceIndex = list.indexOfUri(item.uri);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    if (list.isValidIndex(serviceIndex)) {
                        list.setCurrentIndex(serviceIndex);
                    }
                }
                list.playerState = audioService.getState();
            }
            // Reached when the service is bound and either had no list or holds this same list, so
            // it now works on the reconciled object.
            audioService.setPlaylist(list);
            audioService.playerType = 3;
        }
    }

    /**
     * Null or empty messages are ignored. A single Toast object is reused, with only its text
     * changed before each show.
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
     * Tints the player controls. With -1, the accent is read from the toolbar theme's text color;
     * if that theme attribute does not resolve, the current accentColor is kept. Any other value
     * is used as the accent directly. themeAccent then takes the theme's accent color, with
     * accentColor as its fallback.
     */
    private void applyToolbarColor(int primaryPaletteColor) {
        if (primaryPaletteColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryPaletteColor =
                        ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
                accentColor = primaryPaletteColor;
            }
        } else {
            accentColor = primaryPaletteColor;
        }
        themeAccent = accentColor;
        int selectedItemTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (selectedItemTheme != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, selectedItemTheme),
                    accentColor);
        }

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            // SRC_IN keeps the icon's shape and replaces its pixels with the accent color.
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

    /**
     * Runs the checks in order: storage mounted, playlist present, valid index, item not a stream,
     * and a phone present unless the type is not ringtone. Each failure shows its own toast
     * instead of starting the service. Example: a notification sound on a device without telephony
     * goes ahead, but a ringtone there gets the wifi message.
     */
    private void startSetRingtoneService(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ?
                        playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                        // The service gets the item itself, the playlist folder that locates its
                        // file, and the RingtoneManager type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }

    }
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts playback at an index. The screen's list is handed to the service with autoplay turned
     * off, then a play intent carrying the index is sent. The item comes from the adapter, so an
     * index the adapter cannot resolve starts nothing.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            // updateNowPlaying sets the title only when this view reference is null, so clearing
            // it makes the next update read the new track's text.
            trackTitleView = null;
            // When no binding exists yet, the same intent is used to bind, and onServiceConnected
            // then refreshes the display; otherwise the display is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    /**
     * statusText is stored even when the view is not found, so it can still be saved and restored.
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

    @Override
    protected void onToolbarSwatchReady(int swatch, int popupSwatch) {
        // A swatch of -1 leaves the controls bar background unchanged. The popup swatch is passed
        // on either way, and -1 there means the theme color.
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(popupSwatch);
    }

    /**
     * Expands the refresh item's action view to show progress. If the menu is not built yet,
     * progressActive records the request. Example: onCreate calls this before the menu exists, so
     * the flag becomes true; onCreateOptionsMenu calls it again, the item is found, and the flag
     * goes back to false.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        progressActive = refreshMenuItem == null;
    }

    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Acts only after currentTimeView has been looked up. It forces the text visible because
     * blinking may have left it hidden.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the service holds this screen's list. If the service is active, the
     * title is filled only when no view is cached, the time shows the position ("0:00" for -1),
     * and while playing the ticker is started. If it is not active, the time shows "0:00". The
     * buttons follow isPlaying in both cases.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingOurPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setCurrentTime(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // The ticker is removed before being posted again, so repeated calls keep
                        // only one pending tick on this view.
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * A named private preferences file that holds the shuffle and repeat modes. It is separate
     * from getPreferences, which holds the list position.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Asks the playlist manager to write the current playlist to the shared file name. The
     * playlist object is not put in the intent; it is handed over through the manager's static
     * shared slot, which must be set before the service starts.
     */
    private void savePlaylistToStorage() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.action.SAVE",
                null,
                Shoutcastradio_1615206090_edf23ed23a.this,
                Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.setSharedPlaylist(playlist);
        Shoutcastradio_1615206090_edf23ed23a.this.startService(intent);
    }
    /**
     * Asks the manager to build the playlist from the four resource arrays and save it afterwards.
     * An empty playlist carrying the id, source, modes and owner class goes through the static
     * shared slot; the manager's result comes back as PLAYLIST_EXPANDED. Progress stays on until
     * the EXPANDED or ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206090_edf23ed23a.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        // Set before startService so the manager finds the template when it handles the intent.
        Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.setSharedPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615206090_edf23ed23a_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615206090_edf23ed23a_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615206090_edf23ed23a_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615206090_edf23ed23a_track_types);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Progress starts after the request is sent; if the menu is not built yet, startProgress
        // only records the request.
        startProgress();
    }

    /**
     * Binds the playlist to the list, creating the adapter on the first call and swapping its
     * playlist afterwards, then restores the saved scroll position. It then handles one pending
     * auto play once the service is known.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this,
                            this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1615206090_edf23ed23a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // While the service is unbound, both requests stay set, so onServiceConnected can handle
        // them later.
        if (playlist != null && audioService != null) {
            // An explicit track from the launch intent wins over generic auto play. Either one
            // plays only if the service is stopped, or paused on another list, so a list already
            // playing or paused here is not restarted. Example: service paused on this list with
            // autoPlayTrack 3 means no play, and autoPlayTrack is still reset to -1.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, return early; there is nothing to clear.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Without a saved value the list scrolls to position 0.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int position = sp.getInt(PREF_AUDIO_LIST_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, so the list can return there on the next refreshList.
     * NO_POSITION, for example with an empty list or no row fully visible, is saved as 0. The
     * player state name and current index are stored alongside when a playlist exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor spe = sp.edit();
                if (spe != null) {
                    spe.putInt(PREF_AUDIO_LIST_POSITION, position);
                    if (playlist != null) {
                        spe.putString("playerState", playlist.playerState.name());
                        spe.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    spe.commit();
                }
            }
        }

    }

    /**
     * From Android 6.0 (API 23) writing system settings needs a per-app grant checked with
     * Settings.System.canWrite; earlier versions need no such grant, so true.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = android.provider.Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Also called when the player stops, so both the bar and the time text return to the start.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Treats a missing TelephonyManager as having a phone, so the check only blocks when the
     * device reports PHONE_TYPE_NONE.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Fails for any storage state other than mounted, including mounted read-only.
     */
    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Order of choice: the saved preference, then the screen's playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored text does not name a ShuffleMode
        // constant.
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
     * The playlist receivers apply this to every loaded or expanded playlist.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles state, position, now-playing text and error broadcasts. Every broadcast is dropped
     * unless the service holds this screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isPlayingOurPlaylist = isPlayingOurPlaylist();
            if (!isPlayingOurPlaylist) {
                return;
            }
            if (ACTION_STATE_CHANGED.equals(action)) {
                String stateNameString = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // The state extra must name a PlaybackState constant; valueOf throws otherwise.
                AudioService.PlaybackState state =
                        AudioService.PlaybackState.valueOf(stateNameString);
                switch (state) {
                    // Playing and Preparing show pause and stop the blinking; Paused shows play
                    // and starts the blinking; Stopped resets the bar and clears a real title.
                    case Playing:
                        updateNowPlaying();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayButtons(false);
                        stopBlinking();
                        // A stopped player blanks the title, but a "no track" message is kept as
                        // it is.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        startBlinking();
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // After any state change the rows are redrawn so each one shows the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (ACTION_POSITION_CHANGED.equals(action)) {
                // The position extra defaults to 0; without a seek bar only the time text changes.
                if (seekBar != null) {
                    int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // Empty text becomes the "no track" string. Non-empty text is blanked while the
                // service is stopped and the title is not already "no track", so a stopped player
                // keeps an empty title.
                String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    AudioService.PlaybackState state = audioService.getState();
                    if (state == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (ACTION_TRACK_CHANGED.equals(action)) {
            } else if (ACTION_ERROR.equals(action)) {
                // Errors replace the title; a broadcast without a message is ignored.
                String msg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_RINGTONE_SET.equals(action)) {
            } else if (ACTION_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * Reacts to the playlist manager's replies. LOADED and EXPANDED adopt the manager's shared
     * playlist, NOT_LOADED falls back to expanding, and ERROR stops progress when expanding
     * failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAYLIST_LOADED.equals(action)) {
                boolean updateService = true;
                // Decided before the field is replaced. The service gets the new list only if it
                // is bound and either holds no list or holds one equal to the old field. Example:
                // a service playing another screen's list keeps its list.
                if (audioService == null ||
                        (audioService.getPlaylist() != null &&
                                !audioService.getPlaylist().isSameAs(playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // A missing shared playlist leaves the current one and the service untouched.
                Playlist loadedPlaylist = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist == null) {
                    return;
                }
                playlist = loadedPlaylist;
                playlist.repeatMode = repeatMode;
                playlist.shuffleMode = shuffleMode;
                syncPlaylistWithService(playlist);
                refreshList();
                // The loaded list, now carrying this screen's modes and position, is written back
                // to storage.
                savePlaylistToStorage();
                if (updateService) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                }
                updateNowPlaying();
                // A list reloaded while paused resumes the time blinking that AudioServiceReceiver
                // would start.
                if (audioService != null && isPlayingOurPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if (ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
                // Nothing stored could be loaded, so the list is built from resources instead.
                expandPlaylist();
            } else if (ACTION_PLAYLIST_EXPANDED.equals(action)) {
                // Same as LOADED, minus the save, which the expand intent asked the manager to do.
                boolean updateService = true;
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.getSharedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Progress stops even when no playlist came back.
                stopProgress();
            } else if (ACTION_PLAYLIST_SAVED.equals(action)) {
            } else if (ACTION_PLAYLIST_ERROR.equals(action)) {
                String statusCode = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
                        case ERROR_EXPANDING:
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
     * Reconciles cache entries with the files on disk and with what the service plays, off the
     * main thread. The activity field is not set by the constructor and must be assigned before
     * execute. It returns whether any entry changed, and onPostExecute redraws the list only when
     * it did and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615206090_edf23ed23a activity;

        CacheSyncTask() {
            super();
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Nothing happens without a playlist and a bound cache service; the result is then
            // false.
            Playlist list = activity.playlist;
            boolean modified = false;
            if (list != null && activity.audioCacheService != null) {
                // With offline use disabled, haveFile is false below, so every entry marked
                // available is marked not downloaded.
                boolean offlineEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                int count;
                if (activity.audioService != null) {
                    // AudioItem.empty() stands for "no current item" when another list plays.
                    boolean isPlayingOurPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // Items not in this list's current slot compare against the empty item, so no
                    // row counts as current.
                    AudioItem currentPlayingItem = isPlayingOurPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    count = activity.playlist.size();
                    // isCancelled is checked before each item, so a cancel from onStop ends the
                    // loop early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameTrack(currentPlayingItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem itemInCache = activity.audioCacheService.getItem(uri);
                                if (itemInCache.available) {
                                    // Marked available but the file is gone, or offline use is
                                    // off: clear the downloaded mark.
                                    boolean haveFile = offlineEnabled &&
                                            activity.isCachedFilePresent(itemInCache.fileName);
                                    if (!haveFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                } else if (itemInCache.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Marked DOWNLOADED without being available: if the file is
                                    // there, mark it available; otherwise reset it to NONE.
                                    boolean haveFile = offlineEnabled &&
                                            activity.isCachedFilePresent(itemInCache.fileName);
                                    if (haveFile) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                CacheItem.CacheState state = itemInCache.state;
                                // Queued items are downloaded now when auto download is on, unless
                                // they are streams or not downloadable.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) &&
                                        (!isPlayingOurPlaylist || !isCurrentItem)) {
                                    // A row still marked playing or streaming that is not the
                                    // current item of this list is set to STOPPED.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The current item is given the service's live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped service leaves
                            // it as it was.
                            if (isPlayingOurPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri,
                                            CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run, since no play state is
                    // known.
                    count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem itemInCache = activity.audioCacheService.getItem(uri);
                                if (itemInCache.available) {
                                    boolean haveFile = offlineEnabled &&
                                            activity.isCachedFilePresent(itemInCache.fileName);
                                    if (!haveFile) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        modified = true;
                                    }
                                } else  if (itemInCache.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean haveFile = offlineEnabled &&
                                            activity.isCachedFilePresent(itemInCache.fileName);
                                    if (!haveFile) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return modified;
        }

        @Override
        protected void onPostExecute(Object modifiedIn) {
            // doInBackground returns a Boolean, so this cast matches.
            Boolean modified = (Boolean) modifiedIn;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's menu. The group id names the action and the item id is the row position,
     * which onContextItemSelected reads back. An invalid position gets no entries; track info is
     * offered only when the row has an item.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int pos) {
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO, pos, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone, matching the check in
            // startSetRingtoneService.
            if (ringtoneAllowed && hasPhone()) {
                menu.add(CONTEXT_MENU_RINGTONE, pos, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, pos, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, pos, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE, pos, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * access was given and a request is pending, the storage step runs next; otherwise the pending
     * request is dropped. The base class gets every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) &&
                            (pendingPermissionRequest != -1)) {
                        requestStorageAndSetSound(pendingPermissionType,
                                pendingPermissionRequest);
                    }
                    break;
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Control bar clicks. Play hands the screen's playlist to the service and starts the current
     * index, or 0 without a playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX,
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next are sent to the service only when it holds this list;
                // otherwise only the local cursor moves and the rows are redrawn.
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode
                // getShuffleMode resolves.
                Playlist.ShuffleMode shuffle = getShuffleMode();
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, reading the playlist's
                // mode (OFF when there is no playlist or no mode).
                Playlist.RepeatMode repeat = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts on a row menu choice. The item id is the row position and the group id picks the
     * action. An id of -1 or an unknown group is passed to the base class; handled choices return
     * true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;
            int groupId = item.getGroupId();
            switch (groupId) {
                // The three sound actions share a chain: write-settings grant, then storage
                // permission, then the service. Each step may stop at a dialog and resume from its
                // callback. Example: with no write-settings grant, the settings screen opens,
                // onActivityResult resumes, and then the storage prompt may still follow.
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(SET_ALARM_SOUND_PERMISSION, position);
                        } else {
                            requestWriteSettingsPermission(SET_ALARM_SOUND_PERMISSION,
                                    position);
                        }
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(SET_NOTIFICATION_SOUND_PERMISSION,
                                    position);
                        } else {
                            requestWriteSettingsPermission(SET_NOTIFICATION_SOUND_PERMISSION,
                                    position);
                        }
                    }
                    break;
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(SET_RINGTONE_PERMISSION,
                                    position);
                        } else {
                            requestWriteSettingsPermission(SET_RINGTONE_PERMISSION, position);
                        }
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    if (shareAllowed) {
                        // Stays null on either error path, so nothing is started.
                        intent = null;
                        if (playlist != null) {
                            AudioItem itemToShare = playlist.getItem(position);
                            if (itemToShare != null) {
                                String listeningTo = getListeningText(itemToShare);
                                // Falls back to the station name when the listening text comes out
                                // empty.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to,
                                            StationNames.getStationName(this, accentColorIndex));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_NO_PLAY:
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        if (itemToDownload != null && itemToDownload.isDownloadable() && !itemToDownload.type.isStream()) {
                            // Download only: direct call when the cache service is bound,
                            // otherwise a start intent with autoplay off. Streams and items that
                            // cannot be downloaded are skipped without a message.
                            if (audioCacheService == null) {
                                intent = new Intent(ACTION_DOWNLOAD,
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI,
                                        itemToDownload.uri);
                                intent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadIfMissing(itemToDownload.uri);
                            }
                        }
                    }

                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        // Streams and items that cannot be downloaded leave through the break,
                        // without any message.
                        if (itemToDownload == null || !itemToDownload.isDownloadable() ||
                                itemToDownload.type.isStream()) {
                            break;
                        }
                        // Builds the intent that plays the track once its download ends. It
                        // carries the index, the player type, the playlist id, the manager prefix
                        // and a non-empty title, plus a nested PendingIntent that reloads the
                        // stored playlist file.
                        int requestCode = RequestCodes.next();
                        Playlist currentList = playlist;
                        String currentItemTitle = itemToDownload.title;
                        Intent audioIntent = new Intent(
                                "com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null,
                                Shoutcastradio_1615206090_edf23ed23a.this,
                                AudioService.class);
                        audioIntent.putExtra(
                                EXTRA_TRACK_INDEX, position);
                        audioIntent.putExtra(
                                EXTRA_PLAYER_TYPE, 3);
                        if (currentList != null) {
                            audioIntent.putExtra(EXTRA_PLAYLIST_ID, currentList.id);
                        }
                        audioIntent.putExtra(
                                "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.getActionPrefix());
                        if (currentItemTitle != null && !currentItemTitle.isEmpty())
                            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", currentItemTitle);
                        Intent loadIntent = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILENAME);
                        // Each PendingIntent gets a fresh request code from RequestCodes.next.
                        // Matching PendingIntents ignore extras, and with flags 0 an existing
                        // match is reused with its old extras, so distinct codes keep each
                        // download's play request separate.
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent pi =  PendingIntent.getService(Shoutcastradio_1615206090_edf23ed23a.this, requestCode, audioIntent, 0);

                        // Without a PendingIntent, the download is not started and an error toast
                        // is shown.
                        if (pi != null) {
                            if (audioCacheService == null) {
                                intent = new Intent(ACTION_DOWNLOAD,
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI,
                                        itemToDownload.uri);
                                intent.putExtra(EXTRA_AUTOPLAY, true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                        pi);
                                startService(intent);
                            } else {
                                audioCacheService.download(itemToDownload.uri, false, true, pi);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                case CONTEXT_MENU_NO_OFFLINE:
                    // Cancelling needs a bound cache service; otherwise the choice is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        if (itemToDownload != null) {
                            audioCacheService.cancelDownload(itemToDownload.uri);
                        }
                    }
                    break;
                // Play and resume both start the row through playTrack.
                case CONTEXT_MENU_PLAY:
                case CONTEXT_MENU_RESUME:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case CONTEXT_MENU_DELETE:
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        if (itemToDownload != null) {
                            // Delete goes to the bound service directly, or as a start intent with
                            // the row's URI when unbound.
                            if (audioCacheService == null) {
                                intent = new Intent(ACTION_DELETE,
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI,
                                        itemToDownload.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteDownload(itemToDownload.uri);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_PAUSE:
                    // Pause and stop act only when the service holds this list and the row is its
                    // current index; other rows are ignored.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP_AND_CLEAR:
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                        boolean stopped = false;
                        // On the current row the service is stopped by a direct call, and the
                        // cached size is zeroed when the cache is bound. Another row only has its
                        // size zeroed, which needs the cache. The rows are redrawn when either
                        // happened.
                        if (sameList && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                            }
                            stopped = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
                            stopped = true;
                        }
                        if (stopped) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(position);
                        if (infoItem != null) {
                            // The item must be stored before showDialog, because onPrepareDialog
                            // reads pendingItem to start the fetch.
                            pendingItem = infoItem;
                            showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the screen. It inflates the controls, wires the buttons and the list, restores saved
     * state, then starts the playlist: a service load when the list is expandable, a direct build
     * otherwise, or nothing if a load is already running. It ends by loading the ad and tinting
     * the controls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        int titleResId = R.string.Shoutcastradio_1615206090_edf23ed23a_activity_title;
        setTitle(titleResId);

        // The controls stub is inflated once. An inflated id of View.NO_ID keeps the id of the
        // layout's own root, so lookups by R.id.music_controls return the inflated bar.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // If inflation returns nothing, the stub is hidden so no empty bar remains.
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

        // The recycler must exist in audio_main; later code such as playTrack uses it without a
        // null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set only while it still holds -1.
        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean paused = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(BUNDLE_KEY_LAST_BAD_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_KEY_PENDING_ITEM);
            // A saved pendingItem means an info fetch was running when the screen was saved.
            paused = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
            // The controls are already inflated, so the restored title reaches its view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so onCreateOptionsMenu can show progress for a load still running.
            progressActive = savedInstanceState.getBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        boolean noAutoPlay = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra(START_AUTO_PLAY_TRACK, -1);
            noAutoPlay = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto play is armed only on a fresh launch that is not from a notification; a recreated
        // screen never restarts playback.
        autoPlayPending = savedInstanceState == null && !noAutoPlay;
        // If the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist.
        boolean alreadyLoading = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.isLoadingOrExpanding(this);
        if (!alreadyLoading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615206090_edf23ed23a_track_types,
                    R.array.Shoutcastradio_1615206090_edf23ed23a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. When the info dialog was open or a fetch was pending, 0
                // is passed instead.
                long maxAge = 86400000L;
                if (showingTrackInfo || paused) {
                    maxAge = 0L;
                }

                startPlaylistLoad(maxAge);
            } else {
                // A list that needs no expanding is built synchronously from the four resource
                // arrays and shown at once; auto play waits for the service to connect if it is
                // not bound yet.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = PLAYLIST_ID;
                Playlist.PlaylistBuilder filled = builder.withResources(this,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_files,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_titles,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_descriptions,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_types);
                filled.source = Playlist.PlaylistSource.AUTOMATIC;
                filled.shuffleMode = getShuffleMode();
                filled.repeatMode = Playlist.RepeatMode.OFF;
                filled.ownerClassName = getClass().getName();
                playlist = filled.build();

                refreshList();
            }
        } else {
            // After recreation these flags came from the Bundle, so only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_types,
                        R.array.Shoutcastradio_1615206090_edf23ed23a_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion resumes its progress indicator.
            if (Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyToolbarColor use the theme color until a swatch arrives.
        applyToolbarColor(-1);
    }

    /**
     * Runs once per id until removeDialog drops the dialog; onPrepareDialog then fills it on each
     * show. The info view is kept in trackInfoView for that purpose.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK and cancel both clear the flag, so a recreated screen does
                                // not reopen a closed dialog.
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
            }
            break;
            case DIALOG_ID_GETTING_TRACK_INFO:
                ProgressDialog pDialog = new ProgressDialog(this);
                dialog = pDialog;
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and forgets the item, so its
                // later callback shows nothing. The dialog is removed only when a task was
                // running.
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When share is allowed in the menu, it always shows as an action with its own icon;
        // otherwise it is removed.
        if (shareInOptionsMenu) {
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
        // The refresh item is kept only for expandable lists and replays progress requested before
        // the menu existed. Without it, refreshMenuItem is null, so startProgress only sets the
        // flag.
        if (needRefreshAction) {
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * Cancels the info fetch and drops the service reference before the base class tears down; the
     * blink timer is stopped afterwards.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Builds the share text from the service's now-playing text and, for a remote item,
            // its URI. With the service inactive, the current list item is used instead. The
            // station name is the fallback when the text comes out empty.
            case R.id.share: {
                String listeningTo = "";
                if (audioService != null && audioService.isActive()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = getListeningText(playlist.getCurrentItem());
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to,
                            StationNames.getStationName(this, accentColorIndex));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first so refreshList can restore it after the
                // expansion.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            // The shuffle items leave handled false, so the base class also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // The repeat items count as handled only when a playlist exists.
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
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        // Anything not handled here goes to the base class.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position each time the screen leaves the foreground.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the dialogs on each show. For track info, each section is shown only when its text is
     * non-empty. For the progress dialog it starts the fetch: stream info for streams, tag reading
     * for assets or URIs, or a "when ready" message when no item is waiting.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_TRACK_INFO) {
            // Fills only while the dialog is meant to be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title shows the "track has no title" string instead.
                    tv.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }
                // Artist, album, year, station and description each hide their heading, divider
                // and text together when their string is null or empty.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The restored scroll is posted so it runs after the new text has been
                        // laid out.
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
                    if (heading != null) {
                    heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isStream()) {
                    // A stream is fetched only when its URI differs from lastBadHtml; otherwise
                    // the dialog opens with empty stream info.
                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.Callback callback = new StreamInfoTask.Callback() {
                            @Override
                            public void getStreamInfoComplete(final StreamInfo info) {
                                infoTask = null;
                                pendingItem = null;
                                // No info: lastBadHtml is reset to null and an empty dialog is
                                // shown; success sets it to the empty string.
                                if (info == null) {
                                    lastBadHtml = null;
                                    showTrackInfo(item, StreamInfo.empty());
                                } else {
                                    lastBadHtml = "";
                                    showTrackInfo(item, info);
                                }
                            }

                            @Override
                            public void getStreamInfoCancelled(String uriString) {
                                infoTask = null;
                                pendingItem = null;
                            }

                            @Override
                            public void getStreamInfoError(final String uriString,
                                                           final ParserError error,
                                                           final String message,
                                                           final TrackMetadataError typeInfo,
                                                           final String html) {
                                // A failure stores the returned HTML, then shows the dialog with
                                // empty stream info.
                                if (isNewBadHtml(html)) {
                                    lastBadHtml = html;
                                }
                                infoTask = null;
                                pendingItem = null;
                                showTrackInfo(item, StreamInfo.empty());
                            }
                        };
                        // Kept in infoTask so the progress dialog and onDestroy can cancel it.
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoTask.TrackInfoCallback callback = new TrackInfoTask.TrackInfoCallback() {
                        @Override
                        public void getTrackInfoComplete(final TrackInfo info) {
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                                        // An empty title makes onPrepareDialog show "track has no
                                        // title".
                                        trackInfoTitle = "";
                                        // Each field takes the fetched value when non-empty,
                                        // otherwise the item's own, otherwise "".
                                        trackInfoArtist =
                                                (info == null || info.artist == null || info.artist.length() == 0) ?
                                                        item.artist : info.artist;
                                        trackInfoArtist = trackInfoArtist != null ? trackInfoArtist : "";
                                        trackInfoAlbum =
                                                (info == null || info.album == null || info.album.length() == 0) ?
                                                        item.album : info.album;
                                        trackInfoAlbum = trackInfoAlbum != null ? trackInfoAlbum : "";
                                        trackInfoYear =
                                                (info == null || info.year == null || info.year.length() == 0) ?
                                                        item.year : info.year;
                                        trackInfoYear = trackInfoYear != null ? trackInfoYear : "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription =
                                                (info == null || info.description == null || info.description.length() == 0) ?
                                                        item.description : info.description;
                                        trackInfoDescription = trackInfoDescription != null ?
                                                trackInfoDescription : "";
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_ID_TRACK_INFO);
                                    }
                                });
                            }
                        }

                        @Override
                        public void getTrackInfoCancelled(String uriString) {
                            // A cancelled fetch only clears its state; the cancel listener has
                            // already removed the dialog.
                            infoTask = null;
                            pendingItem = null;
                        }

                        @Override
                        public void getTrackInfoError(final String uriString,
                                                      final ParserError error) {
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                                        // On failure the dialog opens with the URI as title and
                                        // the no_track_info text as description.
                                        trackInfoTitle = item.uri;
                                        trackInfoDescription = getString(R.string.no_track_info);
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_ID_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };

                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        infoTask = task;

                        try {
                            String assetUriString = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets live under the playlist folder. Example: folder "audio" and
                            // URI "a.mp3" open "audio/a.mp3"; a null or empty folder leaves the
                            // URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                assetUriString = folder + "/" + assetUriString;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetUriString);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the dialog still opens, with the URI
                            // as title and the track_has_no_info text.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                                        trackInfoTitle = item.uri;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription =
                                                getString(R.string.track_has_no_info);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_ID_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other tracks are read from their URI by a UriTrackInfoTask.
                        UriTrackInfoTask task = new UriTrackInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // With no item to look up, a placeholder dialog tells the user info will come
                // later.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                            trackInfoTitle = getString(R.string.track_info_when_ready);
                            trackInfoDescription = "";
                            trackInfoArtist = "";
                            trackInfoAlbum = "";
                            trackInfoYear = "";
                            trackInfoShoutcast = "";
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(DIALOG_ID_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The grant result is matched by request code, and the list position comes from
     * pendingPermissionRequest. The service starts only when the first result is granted; a denial
     * does nothing. Pending state is cleared for every code, including those passed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case SET_NOTIFICATION_SOUND_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case SET_ALARM_SOUND_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists, returning to the screen reloads according to the manager's last
        // status: EXPANDED expands again, SAVED loads with a 24-hour max age, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
                startPlaylistLoad(maxAge);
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
        // Cleared again in onPause.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null item is stored, so a restored Bundle without one reads back null.
        if (pendingItem != null) {
            outState.putParcelable(BUNDLE_KEY_PENDING_ITEM, pendingItem);
        }
        outState.putString(BUNDLE_KEY_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll is read from the live dialog so the restored dialog opens where the user left
        // it.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_KEY_START_PROGRESS_WHEN_ACTION_READY, progressActive);
        outState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
    }

    /**
     * Reads the player type, binds the audio service unless bound or a bind is in flight, binds
     * the cache service, registers the three receivers once each, and refreshes the now-playing
     * display.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The start action and player type go with the bind intent; the connection callback
            // does the rest.
            Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start; onStop unbinds it only after its connection
        // has set cacheBound.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_STATE_CHANGED);
            filter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(ACTION_POSITION_CHANGED);
            filter.addAction(ACTION_TRACK_CHANGED);
            filter.addAction(ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_RINGTONE_SET);
            filter.addAction(ACTION_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_LOADED);
            filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
            filter.addAction(ACTION_PLAYLIST_SAVED);
            filter.addAction(ACTION_PLAYLIST_EXPANDED);
            filter.addAction(ACTION_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs now for a service already bound; a new binding refreshes again in
        // onServiceConnected.
        updateNowPlaying();
    }

    /**
     * Saves the expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, unbinds both services, unregisters all receivers and stops the
     * progress indicator.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable &&
                !Shoutcastradio_1615206090_edf23ed23a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToStorage();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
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
        // Cached views are forgotten so the next updates look them up again and reload the title.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Takes the service instance from the binder's reference and then reconciles lists. An empty
     * service gets this playlist. A service holding an equal list hands its own object over, so
     * both sides share it. A service holding another list is left alone. Pending auto play is
     * handled last.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName serviceComponentName,
                                       IBinder iBinder) {
            audioService = (AudioService) ((ServiceBinder) iBinder).reference.get();
            serviceBound = true;
            updateNowPlaying();
            if (audioService != null && isPlayingOurPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist listInService = audioService.getPlaylist();
                // An empty service list counts as no list, so this screen's playlist replaces it.
                if (listInService == null || listInService.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    boolean sameList = playlist.isSameAs(listInService);
                    if (sameList) {
                        // The screen adopts the service's object, so later changes on either side
                        // are seen by both.
                        playlist = listInService;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(listInService);
                        }
                    }
                }
                // As in refreshList, autoplay starts only when the service is stopped, or paused on
                // another list; both paths clear the request, so it fires at most once.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
		@Override
		public void onServiceDisconnected(
                ComponentName serviceComponentName) {
            // Only the bound flag is reset here.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Selects the shared cache named audio_cache.dat, then sets this screen's own cache
            // file, in that order.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).reference.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615206090_edf23ed23a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheHolder = null;
        }
    };
    /**
     * Updates the bar and time once per second. While the service plays, it posts itself again
     * after 1000 ms, on the seek bar if present, otherwise on the time view. Once playback stops,
     * the chain ends. A position of -1 shows "0:00".
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    boolean playing = audioService.isPlaying();
                    if (playing) {
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            }
        }
    };
    /**
     * Each tick sets the time text to the current flag and then flips it; the flag starts false,
     * so ticks hide, show, hide and so on.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(progressBlinkVisible ?
                        View.VISIBLE : View.INVISIBLE);
                progressBlinkVisible = !progressBlinkVisible;
            }
        }
    });

    /**
     * Static entry point that forwards to showTrackInfo, which clears the fetch state and posts
     * the dialog.
     */
    static void showStreamInfo(Shoutcastradio_1615206090_edf23ed23a page, AudioItem item, StreamInfo info) {
        page.showTrackInfo(item, info);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    static void clearInfoTask(Shoutcastradio_1615206090_edf23ed23a page) {
        page.infoTask = null;
    }

    /**
     * The next description shown in the info dialog scrolls back to the top.
     */
    static void resetTrackInfoScroll(Shoutcastradio_1615206090_edf23ed23a page) {
        page.trackInfoScrollY = 0;
    }

    /**
     * With no pending item, onSaveInstanceState stores none, so a recreated screen does not
     * restart the fetch or force a fresh playlist load.
     */
    static void clearPendingItem(Shoutcastradio_1615206090_edf23ed23a page) {
        page.pendingItem = null;
    }
}
