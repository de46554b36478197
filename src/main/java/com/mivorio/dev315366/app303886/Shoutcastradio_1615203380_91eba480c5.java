/*
 * Shows a list of radio or audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with an AudioCacheService bound beside it for downloads and cache state. The
 * playlist is either built at once from resource arrays or fetched through the PlaylistManager
 * service, which answers with local broadcasts; each playlist that arrives is handed to the audio
 * service through syncServicePlaylist and shown through setupPlaylistAdapter. Binding and receiver
 * registration happen in onStart and are undone in onStop, so service state and broadcasts reach
 * the screen only while the activity is started. Context menu items lead to track info dialogs, to
 * ringtone, notification and alarm setting behind the write-settings and storage permission steps,
 * and to download, cache and playback actions. The fields pendingPermissionType and
 * pendingPermissionRequest, pendingItem and infoTask carry a request across the asynchronous
 * dialog, permission and task callbacks that finish it.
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
 * Listens for clicks on the player buttons and for item clicks and context menu requests from
 * PlaylistAdapter, so the adapter reports a row's position and this class turns it into a
 * playback, info, download or ringtone action.
 */
public class Shoutcastradio_1615203380_91eba480c5 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
     * passing the fixed key "material".
     */
    private static ParentResolver parentChecker = new ParentResolver();

    /**
     * Dialog ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog switch
     * on these same values, so a new dialog needs a case in both.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone, notification or alarm request.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Sentinel that applyToolbarColor reads as "derive the color from the toolbar theme" and
     * onToolbarSwatchReady reads as "leave the controls background alone". As an ARGB int, -1 is
     * opaque white, so that exact color cannot be passed in as a real color.
     */
    private static final int DEFAULT_TOOLBAR_COLOR = -1;

    // Player type passed to the audio service.
    private static final int AUDIO_PLAYER_TYPE = 3;

    // Context menu group ids. The first three also serve as permission request codes.
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int AUDIO_INFO_GROUP_ID = 6;
    /**
     * onCreateContextMenu in this class adds only the ringtone, notification, alarm, share and
     * info groups; the ids from here down are handled in onContextItemSelected whenever a menu
     * item carries one of them.
     */
    private static final int DOWNLOAD_AUDIO_ITEM_GROUP_ID = 11;
    private static final int CACHE_GROUP_ID = 12;
    private static final int RESTART_GROUP_ID = 13;
    private static final int PLAY_GROUP_ID = 14;
    private static final int DETAIL_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int RESET_GROUP_ID = 18;
    private static final int UNCACHE_GROUP_ID = 19;

    // Intent receivers
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // A loaded playlist replaces the current one. The sync flag on the next lines is taken
            // from the old playlist, before the replacement, so it records whether the service was
            // following this screen's list.
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Get adapter of main list view and replace the items.
                final boolean synchAudioService = (audioService != null) &&
                        (null == audioService.getPlaylist() || audioService.getPlaylist().isSameAs(playlist));

                // Repeat always resets to OFF on load; the shuffle mode comes from
                // defaultShuffleMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = defaultShuffleMode();

                // The loaded list is read from the manager's static holder rather than from the
                // intent; a null holder leaves the current playlist and the adapter unchanged.
                Playlist tempPlaylist = Shoutcastradio_1615203380_91eba480c5_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    // Repeat is forced to OFF and shuffle comes from the saved preference, so a
                    // loaded list never keeps the modes stored in its file.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The hand-over runs before the adapter is set up, so the current index
                    // carried over from the service is already in place when the rows are drawn
                    // and when setupPlaylistAdapter checks for auto-play.
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();

                    // Writes the freshly loaded list back through the manager, placing it in the
                    // manager's static holder first.
                    savePlaylistToFile();

                    if (synchAudioService) {
                        // Synchronize audio service so that when it is
                        // restarted we don't restore the old list.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                    }

                    // Refreshes title, time and buttons for the new list; when the service sits
                    // paused on this same list the time display starts blinking, as it does on a
                    // Paused state broadcast.
                    updateNowPlaying();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null)
                            blinkController.start();
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start expanding again.
                expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Get adapter of main list view and replace the items.
                final boolean synchAudioService = (audioService != null) &&
                        (null == audioService.getPlaylist() || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = defaultShuffleMode();

                Playlist tempPlaylist = Shoutcastradio_1615203380_91eba480c5_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();

                    if (synchAudioService) {
                        // Synchronize audio service so that when it is
                        // restarted we don't restore the old list.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                    }
                }

                // Stops the refresh indicator even when the manager holds no playlist, so an
                // expansion that produced nothing does not leave it spinning.
                stopRefreshProgress();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException for a name that is not a constant.
                final String statusStr = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    // Only ERROR_EXPANDING ends the refresh indicator; any other error status
                    // leaves it as it is.
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the audio service's state, position, title and error broadcasts while the activity
     * is started, and mirrors them into the play and pause buttons, the seek bar, the time text,
     * the title and the list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Ignore the broadcasts if some other activity's service is playing.
            if (!isPlayingCurrentPlaylist())
                return;

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold a PlaybackState constant name; a missing extra or an
                // unknown name makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    // Preparing shows the pause button, stops any pause blinking and resets the
                    // seek bar and time to the start before playback begins.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // onStop clears the seekBar field, so it is looked up again here to make sure
                    // the stopped display does not keep the old position.
                    case Stopped: {
                        // Ensure that we don't have stale seekbar or current time display.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        // Prepare for playing again.
                        updatePlayPauseButtons(false);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Blanks the title on stop, unless it already shows the no-track
                        // placeholder, which is left in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // updateNowPlaying also restarts the one-second position ticker, so the time
                    // keeps moving after a resume without a position broadcast.
                    case Playing: {
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // A paused track makes the current time blink through blinkController until
                    // the next Preparing, Stopped or Playing state stops it.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Every state change redraws all rows, so per-row playing or paused markers follow
                // the service. recyclerView is assumed set, as onCreate assigns it before any
                // receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the seek bar and the time text to the reported position, defaulting to 0
                // when the extra is missing; without a seek bar only the time text is updated.
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing title shows the no-track placeholder; while the service is
                // stopped any other title is replaced by an empty string unless the placeholder is
                // already showing, so a stopped player shows no stale title.
                String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    trackTitle = "";
                }
                setTrackTitle(trackTitle);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title line; setTrackTitle also stores the text in
                // statusText, so the message survives a configuration change through
                // onSaveInstanceState.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Registered for the ringtone service's success and error broadcasts; both branches take no
     * action, so the result of a set request is not shown on this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }

    /**
     * Has no handler body, and onStart here does not register it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * True while the track info dialog is meant to be on screen; it is saved in instance state and
     * cleared by the dialog's OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Item whose info is being fetched; it is saved as a parcelable so that after recreation
     * onPrepareDialog can start the lookup again, and it is cleared once showTrackInfo runs or the
     * progress dialog is cancelled.
     */
    AudioItem pendingItem;
    /**
     * URI of the last stream whose info lookup came back empty; onPrepareDialog skips a new lookup
     * for that same URI and shows empty info at once. It is saved and restored with the instance
     * state.
     */
    volatile String lastBadHtml;
    /**
     * The running info task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask infoTask;

    /**
     * Filled in onCreate from StationNames.getTitleResId and later passed to
     * StationNames.getStationName for the fallback share text; -1 marks it as not yet set.
     */
    int accentColorIndex = -1;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied when
     * the description is shown, so the dialog reopens at the same place after rotation.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog, filled by showTrackInfo and saved and restored with the
     * instance state; an empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True when the playlist must be loaded or expanded through the playlist manager instead of
     * being built from local resources. It decides loading in onCreate, resuming in onRestart and
     * saving in onStop.
     */
    private boolean playlistExpandable;

    // Pending runtime permission request: the context menu group and the adapter position.
    private int pendingPermissionType = -1;
    /**
     * The value -1 means nothing is pending, and every path that finishes or abandons a request
     * sets both fields back to -1.
     */
    private int pendingPermissionRequest = -1;

    /**
     * Read from PodcastPreferences each time the activity starts.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Set only for a fresh launch that did not come from a notification; whichever of
     * onServiceConnected or setupPlaylistAdapter first runs with both a playlist and a service
     * consumes it, so it takes effect at most once.
     */
    private boolean autoPlayPending;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set when a configuration change retains state and cleared in onPause.
     */
    private boolean configRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, or null before the menu is built or when the menu has no refresh
     * action; the progress helpers expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh indicator should be running before the menu exists;
     * onCreateOptionsMenu starts it once the refresh item is found.
     */
    private boolean progressActive;
    /**
     * Keeps the refresh item in the options menu; true when the playlist can be expanded,
     * otherwise onCreateOptionsMenu removes the item.
     */
    private boolean needRefreshAction;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSession cacheHolder;
    /**
     * A single Toast reused by showToast, so a new message replaces the text on screen instead of
     * queueing another toast behind it.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * Overwritten by applyToolbarColor and used to tint the player icons and texts; themeAccent
     * holds the accent blended with the toolbar background.
     */
    private int accentColor = 0xdfffffff;
    private int themeAccent = 0xdfffffff;
    /**
     * serviceBound turns true in onServiceConnected, while bindRequested turns true when
     * bindService is called, so onStart and playTrack do not bind a second time while a connection
     * is still pending; onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gate both the context menu entries and their handlers; the ringtone entry also needs
     * isPhoneDevice, and share is the only one on by default.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionVisible = true;
    private boolean cacheBound;

    /**
     * Taken from the binder's serviceRef when the connection is made and dropped in onDestroy;
     * most callers check it for null, since it can be missing before binding completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Flipped on each blink tick, so the current time view alternates between visible and
     * invisible.
     */
    private boolean progressBlinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread that constructs it, which
     * is the main thread for an activity.
     */
    private final Handler handler = new Handler();
    /**
     * Mirrors the last title set through setTrackTitle, so receivers can compare against the
     * placeholder and the text survives recreation.
     */
    private String statusText;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    // The value -1 means not yet initialized.
    private int displayRotation = -1;
    /**
     * Track requested by the AutoPlayTrack intent extra; consumed once by onServiceConnected or
     * setupPlaylistAdapter and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Builds the share text for one item. Artist, album and year go in parentheses after the
     * title, joined by ", " and skipping empty parts; for example title Morning with artist Ann,
     * no album and year 1999 gives "Morning (Ann, 1999)". A remote item gets its URI appended
     * after a space, and an item without a title falls back to its URI alone.
     */
    private String describeItem(AudioItem item) {
        String trackName = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses are added only when at least one of artist, album or year is
                // present; a bare title stays unchanged.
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
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else {
                        details = details + year;
                    }

                    title = details + ")";
                }

                // The title is non-empty in this branch, so a remote item's URI always follows a
                // space.
                if (item.isRemote()) {
                    trackName = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    trackName = title;
                }
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    trackName = item.uri;
                }
            }
        }

        // The name is always wrapped in the listening_to format, even when it is empty because the
        // item is null or has neither title nor URI.
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Starts ringtone, notification or alarm setting once the storage write permission is granted.
     * The group and position are stored first, because the grant can arrive later through the
     * rationale dialog and onRequestPermissionsResult; the group id doubles as the permission
     * request code, which is why only groups 1 to 3 work here.
     */
    private void setAudioWithPermission(int groupId, int adapterPosition) {
        pendingPermissionType = groupId;
        pendingPermissionRequest = adapterPosition;

        final int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, a dialog explains the request first; OK
            // requests the permission with the stored group as request code, and any other button
            // or a cancel drops the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Shoutcastradio_1615203380_91eba480c5.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionType);
                                break;
                            }
                            // Any button other than OK lands here with the negative button, so an
                            // unexpected button also abandons the request.
                            default:
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                                break;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                };

                showPermissionDialog(getString(R.string.file_save_permission_request), listener, cancelListener);
            } else {
                // No rationale needed: request directly, and onRequestPermissionsResult finishes
                // the job with the stored position.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        groupId);
            }
        }
        else {
            // With the permission already granted, the matching ringtone type is set at once; a
            // group id outside 1 to 3 sets nothing.
            switch (groupId) {
                case RINGTONE_GROUP_ID: {
                    startSetAudioService(adapterPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case NOTIFICATION_GROUP_ID: {
                    startSetAudioService(adapterPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case ALARM_GROUP_ID: {
                    startSetAudioService(adapterPosition, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            // The request finished synchronously, so the pending pair is cleared here rather than
            // in a callback.
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file; maxage is in milliseconds, so the
     * 86400000 passed from onCreate and onRestart is 24 hours. The result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void startLoadPlaylist(long maxage) {
        Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.action.LOAD",
                null,
                this,
                Shoutcastradio_1615203380_91eba480c5_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615203380_91eba480c5_playlist.json");
        loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
        startService(loadIntent);
    }

    /**
     * Receives the result of a track info lookup. The task and pending item are cleared at once,
     * so cancelling the progress dialog no longer does anything; the dialog work is posted to the
     * handler so it runs on the main thread after the current callback returns.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        // Once we have the info, we're not getting it anymore.
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismiss the "getting track info" dialog.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // info is compared by reference with the StreamInfo.empty() value that the
                    // lookup paths in this class use for "no info"; only real info fills the
                    // status block.
                    if (info != null && info != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");

                        // A non-empty stream title is shown under the item title, separated by a
                        // blank line.
                        if (info.getStreamTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // The status block holds five lines: online or offline from status, where
                        // nonzero counts as online, then current and unique listeners, peak,
                        // maximum and bitrate.
                        trackInfoShoutcast =
                                getString(info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + lineSeparator +
                                        getString(R.string.metadata_current_listeners,
                                                info.currentListeners,
                                                info.uniqueListeners) + lineSeparator +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                        // Artist, album and year are blanked on both branches, so those dialog
                        // sections are hidden and only title, status block and description can
                        // show.
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoDescription = item.description;
                    }

                    // A new result always opens the dialog scrolled to the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showDialog calls onPrepareDialog with DIALOG_TRACK_INFO, which copies the
                    // fields set above into the views; showingTrackInfo must be true before this
                    // or the views are left unfilled.
                    showDialog(DIALOG_TRACK_INFO);

                    differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to both this screen's playlist and the service's, which can be
     * different instances, and saves it as PLAYLIST_MODE. defaultShuffleMode reads that key first,
     * so the choice also carries over to later loads and expansions; commit writes synchronously.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;

        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null)
                audioServicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences prefs = preferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Applies the repeat mode to the service and to this screen's playlist and saves it as
     * REPEAT_MODE; a non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences prefs = preferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the button code; the
     * cancel listener covers the back key and touches outside the dialog.
     */
    private void showPermissionDialog(String reason, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(reason)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause. Playing counts only when the service is on this
     * screen's list, so a track playing from another screen leaves the play button visible;
     * buttons are looked up lazily because the fields can still be null.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean currentPlaying = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (currentPlaying) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (currentPlaying) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    // True if the cached file exists in the audio cache.
    private boolean isCachedFileAvailable(String fileName) {
        // An unbound cache service, a null name or an empty name all count as unavailable.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * A null value never counts as different, so a null URI reads the same as a known failure.
     */
    private boolean differsFromLastBad(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Before Android M no separate grant is needed, so this is always true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Sends the user to the system screen for modifying system settings. The group and position
     * are stored first, because onActivityResult resumes the request through
     * setAudioWithPermission once the user returns with the grant.
     */
    private void requestWriteSettingsPermission(final int groupId, final int adapterPosition) {
        pendingPermissionType = groupId;
        pendingPermissionRequest = adapterPosition;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the settings screen open at this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    }
                    default:
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                        break;
                    }
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request), listener, cancelListener);
    }

    // Hands the playlist to the audio service, keeping the current track when it is the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // The index carry-over runs whenever the service holds a different instance of
                // the list being handed over.
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the
                    // service's current item; otherwise the current item is searched in the new
                    // list, and a service with no current item gives -1.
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
                    // An index that is not found or is out of range leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the list, so saveListState records what
                // the service is actually doing.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = AUDIO_PLAYER_TYPE;
        }
    }

    /**
     * Empty and null messages are ignored; the same Toast is reused, so rapid changes replace the
     * shown text instead of stacking toasts.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * With the sentinel, the accent becomes the contrast color of the toolbar theme background; if
     * the theme attribute does not resolve, the previous accent is kept. themeAccent is then the
     * accent blended over that background, and the accent tints the play, pause and stop icons and
     * the title and time texts.
     */
    private void applyToolbarColor(int color) {
        if (color == DEFAULT_TOOLBAR_COLOR) {
            int toolbarsTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarsTheme != 0) {
                color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, toolbarsTheme));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }

        themeAccent = accentColor;

        int toolbarsTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarsTheme != 0) {
            themeAccent = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, toolbarsTheme), accentColor);
        }

        // Make the play and pause icons match the toolbar's text color.
        ImageView icon = (ImageView) findViewById(R.id.play);
        if (icon != null) {
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        icon = (ImageView) findViewById(R.id.pause);
        if (icon != null) {
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null)
            text.setTextColor(accentColor);

        text = (TextView) findViewById(R.id.time_current);
        if (text != null)
            text.setTextColor(accentColor);

        icon = (ImageView) findViewById(R.id.stop);
        if (icon != null)
            icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Label used in the "unable to set" toasts; any type other than alarm, notification or
     * ringtone throws IllegalArgumentException.
     */
    private String typeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            }
        }
    }

    /**
     * Runs its checks in this order: external storage mounted, a playlist, a valid item, not a
     * live stream, and for ringtones only a phone device. Each failure shows a long toast and
     * returns; when all pass, SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void startSetAudioService(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this,
                    getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (item != null) {
                if (item.type.isStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // Devices without a phone radio can still set notification and alarm sounds; only
                // the ringtone is refused.
                if (!isPhoneDevice()) {
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                }

                // Start the service to actually perform the set.
                Intent intent = new Intent(Shoutcastradio_1615203380_91eba480c5.this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up lazily, because onCreate does not fetch it and the view may not exist at
     * all.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Plays a track by index. The index goes into this screen's playlist first, and the item is
     * read through the adapter, so recyclerView must be set. The whole playlist is handed to the
     * service with auto-play off, then a play intent carries the index; when not yet bound the
     * activity binds and onServiceConnected refreshes the display.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = AUDIO_PLAYER_TYPE;
                audioService.setAutoPlay(false);

                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(startIntent);

                // Clearing the cached title view makes the next updateNowPlaying call set the
                // title again, since it writes the title only when this field is null.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so receivers and saved state still
     * see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Each tick flips the current time view between visible and invisible; it is started when
     * playback pauses and stopped on every other state, which then sets the view visible.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        @Override
        public void run() {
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

    //-------------------------------------------------------------
    // Position ticker
    //-------------------------------------------------------------

    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressTicker, 1000);
                }
                else {
                    final int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        currentTimeView.postDelayed(progressTicker, 1000);
                }
            }
        }
    };

    //-------------------------------------------------------------
    // Service binding
    //-------------------------------------------------------------

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // serviceRef.get() can return null, which is why the steps below check the reference
            // again.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            updateNowPlaying();

            if (audioService != null) {
                final boolean isPlayingCurrent = isPlayingCurrentPlaylist();
                if (isPlayingCurrent && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null)
                        blinkController.start();
                }
            }

            if (playlist != null && audioService != null) {
                // Adopt the service's playlist if it is the same list; otherwise
                // give the service our playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service list with no items counts as no list, so this screen's playlist
                // replaces it.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's own instance means this screen and the service share
                    // the current index and mode changes from then on; a different non-empty list
                    // in the service is left as it is.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);

                        // Reconnect the adapter to the service's playlist.
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = AUDIO_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                }

                // A specific requested track wins over default auto-play; both are cleared so they
                // run once per start.
                // As in setupPlaylistAdapter, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // For example, launched with AutoPlayTrack 2 while the service is stopped, track 2
                // plays; if the service is busy on this same list nothing plays, but the request
                // is still dropped.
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
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Called when the cache service binding completes: it points the service at the shared cache
     * file and then merges in this screen's own cache file, in that order.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            // Set the filenames for the persistent caches
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203380_91eba480c5_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheHolder = null;
        }
    };

    //-------------------------------------------------------------
    // Playlist
    //-------------------------------------------------------------

    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1615203380_91eba480c5 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;

            // Synchronize the cache entries with the playlist.
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Both cache preferences are read once per run, so a change during the pass
                // applies from the next run.
                final boolean persistDownloads = CachePrefs.isCacheEnabled();
                final boolean runQueues = CachePrefs.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    final boolean playlistMatches = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another list, AudioItem.empty() is used as the
                    // comparison item in place of the service's current item.
                    AudioItem audioServiceAudioItem = playlistMatches ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    for (int i=0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String key = item.uri;
                        boolean audioServiceAudioItemMatches = item.matches(audioServiceAudioItem);

                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);

                            // A saved entry loses its downloaded flag when caching is off or its
                            // file is no longer in the cache folder.
                            if (cacheItem.saved) {
                                boolean valid = persistDownloads && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (!valid) {
                                    activity.audioCacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean valid = persistDownloads && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (valid) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            final CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries start downloading only when auto-download is on, and
                            // never for streams or items that cannot be downloaded.
                            if (runQueues && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!playlistMatches || !audioServiceAudioItemMatches)) {

                                activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The service's current item on this list gets STREAMING or PLAYING while
                        // playing, or PAUSED while paused, whether or not it already had a cache
                        // entry.
                        if (playlistMatches && audioServiceAudioItemMatches) {
                            if (activity.audioService.isPlaying()) {
                                CacheItem.CacheState newState = activity.audioService.isStreaming()
                                    ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                                activity.audioCacheService.setState(key, newState);
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                CacheItem.CacheState newState = CacheItem.CacheState.PAUSED;
                                activity.audioCacheService.setState(key, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the download flags are checked.
                    int count = activity.playlist.size();

                    // Without an audio service only the saved and downloaded flags are reconciled;
                    // play states are left alone.
                    for (int i=0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;

                        String key = item.uri;

                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);

                            if (cacheItem.saved) {
                                boolean valid = persistDownloads && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (!valid) {
                                    activity.audioCacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean valid = persistDownloads && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (valid) {
                                    activity.audioCacheService.setDownloaded(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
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
        protected void onPostExecute(Object result) {
            // The result is always the Boolean returned by doInBackground, boxed because the task
            // is a raw AsyncTask.
            boolean changed = (Boolean) result;

            if (isCancelled() || !changed)
                return;

            if (activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Lowercases the fixed type name, giving "radio_event".
     */
    private static String analyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * One private preferences file holds the shuffle and repeat modes; restoreScrollPosition and
     * saveListState use the activity's own getPreferences file instead.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode defaultShuffleMode() {
        String savedMode = preferences().getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant.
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

    /**
     * Scrolls to the list position saved by saveListState, or to the top when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollTo = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollTo);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's player state and current track; it runs in onPause and before a refresh.
     */
    private void saveListState() {
        if (layoutManager == null) {
            return;
        }

        int scrollTo = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (scrollTo == RecyclerView.NO_POSITION) {
            scrollTo = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", scrollTo);

                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    // Are we playing the current playlist?
    private boolean isPlayingCurrentPlaylist() {
        // Uses the playlist's isSameAs check, so two different instances of the same list still
        // count as the current playlist.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    // True if there is no telephony manager or the device has a phone radio.
    private boolean isPhoneDevice() {
        // A missing telephony service is treated as a phone device, so the ringtone option stays
        // available.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Utility method to determine if external storage is available.
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu is not built yet, only the flag is set and onCreateOptionsMenu starts the
     * indicator once the refresh item exists.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        }
        else {
            // The next time this gets called by onCreateOptionsMenu,
            // we'll start up the progress indicator.
            progressActive = true;
        }
    }

    /**
     * Clears the deferred flag too, so a menu built later does not start the indicator.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressActive = false;
    }

    /**
     * Refreshes title, time and buttons only while the service is on this screen's list. The title
     * is set only when the cached view is null, which happens after onStop or playTrack; removing
     * the ticker before reposting keeps a single one-second chain.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPos = audioService.getPosition();
                if (currentPos != -1) {
                    setCurrentTime(TimeFormatter.format(currentPos));
                } else {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The list is placed in the manager's static holder before the service starts, because the
     * SAVE intent carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.action.SAVE",
                null, this,
                Shoutcastradio_1615203380_91eba480c5_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615203380_91eba480c5_playlist.json");
        Shoutcastradio_1615203380_91eba480c5_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Negative positions, such as a row with no adapter position, are ignored.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0)
            return;

        playTrack(index);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int index) {
        // The menu item id is the row's position, which onContextItemSelected reads back with
        // getItemId.
        if (playlist == null || !playlist.isValidIndex(index))
            return;

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            // Set the menu title
            menu.setHeaderTitle(item.title);

            // The info entry needs an item, but the permission and share entries below are added
            // even when the row has no item.
            menu.add(AUDIO_INFO_GROUP_ID, index, 0, R.string.audio_context_menu_track_info);
        }
        else {
            // No track so just set a menu title
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed && isPhoneDevice()) {
            menu.add(RINGTONE_GROUP_ID, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(NOTIFICATION_GROUP_ID, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(ALARM_GROUP_ID, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(SHARE_GROUP_ID, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203380_91eba480c5_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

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
        // Asks the shared resolver whether the parent screen can be reached under the key
        // "material".
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * On return from the write-settings screen, a pending ringtone, notification or alarm request
     * is resumed only if the grant now holds and both pending values are set; a refusal drops it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS_PERMISSION: {
                // Check whether the user let us write settings
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionRequest != -1)
                        setAudioWithPermission(pendingPermissionType, pendingPermissionRequest);
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands the service this screen's playlist and starts the current track, or index 0 with
     * no playlist. Prev and next go through the service only while it is on this list; otherwise
     * they just move this screen's current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = AUDIO_PLAYER_TYPE;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", currentTrack);

                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", AUDIO_PLAYER_TYPE);

                    startService(playIntent);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles based on defaultShuffleMode, which reads the saved preference first, so
                // the toggle follows the last saved mode.
                if (defaultShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The state is the playlist's current repeat mode, or OFF without one.
                Playlist.RepeatMode state = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (state) {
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
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the row position set in onCreateContextMenu; -1 means the menu item was
        // not made for a row, so the superclass handles it.
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Storing the item and showing the progress dialog is enough: onPrepareDialog picks up
            // pendingItem and starts the lookup that ends in showTrackInfo.
            case AUDIO_INFO_GROUP_ID: {
                if (playlist != null) {
                    AudioItem menuItem = playlist.getItem(index);
                    if (menuItem != null) {
                        pendingItem = menuItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case SHARE_GROUP_ID: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // Share text comes from describeItem, with the station name as a
                            // fallback if the text is empty.
                            String msg = describeItem(audioItem);
                            if (msg.length() == 0)
                                msg = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Shoutcastradio_1615203380_91eba480c5.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            }
            case RINGTONE_GROUP_ID: {
                // Each set action first needs the write-settings grant; without it the user is
                // sent to the system screen, and the request resumes in onActivityResult.
                if (ringtoneAllowed) {
                    if (canWriteSettings())
                        setAudioWithPermission(RINGTONE_GROUP_ID, index);
                    else
                        requestWriteSettingsPermission(RINGTONE_GROUP_ID, index);
                }

                break;
            }
            case NOTIFICATION_GROUP_ID: {
                if (notificationAllowed) {
                    if (canWriteSettings())
                        setAudioWithPermission(NOTIFICATION_GROUP_ID, index);
                    else
                        requestWriteSettingsPermission(NOTIFICATION_GROUP_ID, index);
                }
                break;
            }
            case ALARM_GROUP_ID: {
                if (alarmAllowed) {
                    if (canWriteSettings())
                        setAudioWithPermission(ALARM_GROUP_ID, index);
                    else
                        requestWriteSettingsPermission(ALARM_GROUP_ID, index);
                }
                break;
            }
            // Downloads the item and plays it afterwards. The play intent is wrapped in a
            // PendingIntent that the cache service fires when done; it carries the index, the
            // player type, the playlist id, the manager's action prefix and a second PendingIntent
            // that reloads the playlist file. Each PendingIntent gets its own request code from
            // RequestCodes.next.
            case DOWNLOAD_AUDIO_ITEM_GROUP_ID: {
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = downloadItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", AUDIO_PLAYER_TYPE);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615203380_91eba480c5_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615203380_91eba480c5_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1615203380_91eba480c5_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts it with the same autoplay PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Queues a download without autoplay, either through the bound cache service or by
            // starting it with an intent.
            case CACHE_GROUP_ID: {
                if (playlist != null) {
                    AudioItem cacheAudioItem = playlist.getItem(index);
                    if (cacheAudioItem != null && cacheAudioItem.isDownloadable() && !cacheAudioItem.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent audioCacheIntent = new Intent(
                                    "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            audioCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", cacheAudioItem.uri);
                            audioCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(audioCacheIntent);
                        }
                        else {
                            audioCacheService.downloadIfMissing(cacheAudioItem.uri);
                        }
                    }
                }
                break;
            }
            case RESTART_GROUP_ID: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem restartAudioItem = playlist.getItem(index);
                    if (restartAudioItem != null) {
                        audioCacheService.cancelDownload(restartAudioItem.uri);
                    }
                }
                break;
            }
            case PLAY_GROUP_ID:
            case DETAIL_GROUP_ID: {
                playTrack(index);
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Pause and stop act only when the row is the current track of the list the service is
            // on, so these items on another row do nothing.
            case PAUSE_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if (playlist.isSameAs(audioServicePlaylist) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            }
            case STOP_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if (playlist.isSameAs(audioServicePlaylist) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            }
            // Clearing the current row stops playback before its downloaded size is set to zero;
            // another row is only cleared, and only when the cache service is bound. The list is
            // redrawn when anything changed.
            case RESET_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = AUDIO_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case UNCACHE_GROUP_ID: {
                if (playlist != null) {
                    AudioItem uncacheAudioItem = playlist.getItem(index);
                    if (uncacheAudioItem != null) {
                        if (audioCacheService == null) {
                            Intent audioCacheIntent = new Intent(
                                    "com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            audioCacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", uncacheAudioItem.uri);
                            startService(audioCacheIntent);
                        }
                        else {
                            audioCacheService.deleteDownload(uncacheAudioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every handled group returns true, so the superclass never sees those menu items.
        return true;
    }

    /**
     * The steps run in order: inflate the player controls, wire their buttons, set up the list,
     * restore saved state, read the launch extras, then load, expand or build the playlist, and
     * finally set volume, ad, rotation and toolbar color. Buttons are found only after the stub is
     * inflated, because they live in the inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203380_91eba480c5_activity_title);

        // Do work for audio player panel.

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout.
            viewStub.setInflatedId(View.NO_ID);
            View v = viewStub.inflate();
            if (v == null)
                viewStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColorIndex == -1)
            accentColorIndex = StationNames.getTitleResId(this);

        boolean trackInfoRequested = false;

        // Restores the dialog texts and flags saved in onSaveInstanceState; a non-null pending
        // item means a lookup was interrupted, and onPrepareDialog starts it again when the dialog
        // is re-shown.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoRequested = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoRequested = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // the actual dialog gets preserved by the framework

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        boolean fromNotification = false;
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);

            // Remember whether to auto-play the first track.
            fromNotification = startIntent.getBooleanExtra("fromNotification", false);
        }

        // A restored activity or a launch from the notification does not auto-play the first
        // track.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // With the manager idle, an expandable list is loaded from its file, accepting a copy up
        // to 24 hours old, or with maxage 0 when a track info dialog is showing or pending. A
        // local-only list is built at once.
        if (!Shoutcastradio_1615203380_91eba480c5_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615203380_91eba480c5_track_types,
                    R.array.Shoutcastradio_1615203380_91eba480c5_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxage = !showingTrackInfo && !trackInfoRequested ? 86400000L : 0L;
                startLoadPlaylist(maxage);
            }
            else {
                // All the tracks are in the local file system.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The name is the playlist identity used by isSameAs and must match
                // expandPlaylist.
                expander.name = "Shoutcastradio_1615203380_91eba480c5/radio_playlist_43";
                // The four resource arrays give the files, titles, descriptions and types of the
                // tracks.
                expander = expander.withResources(this, R.array.Shoutcastradio_1615203380_91eba480c5_track_files,
                        R.array.Shoutcastradio_1615203380_91eba480c5_track_titles,
                        R.array.Shoutcastradio_1615203380_91eba480c5_track_descriptions,
                        R.array.Shoutcastradio_1615203380_91eba480c5_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                // The built list takes the saved shuffle mode and starts with repeat off.
                expander.shuffleMode = defaultShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClass = this.getClass().getName();

                playlist = expander.build();
                setupPlaylistAdapter();
            }
        }
        else {
            // While the manager is busy its result arrives by broadcast. Only a fresh start
            // recomputes whether the list is expandable, because a restored activity already has
            // these flags from its saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615203380_91eba480c5_track_types,
                        R.array.Shoutcastradio_1615203380_91eba480c5_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615203380_91eba480c5_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load the content ad.
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        ContentAds.loadContentAd(this, ll);

        // Remember the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Starts with the theme-derived accent; onToolbarSwatchReady may apply another color
        // later.
        applyToolbarColor(DEFAULT_TOOLBAR_COLOR);
    }

    /**
     * Called once per dialog id until removeDialog; onPrepareDialog runs on every showing, so
     * content is filled there and not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                return new AlertDialog.Builder(this)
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
            }

            case DIALOG_GETTING_TRACK_INFO: {
                // Cancelling the progress dialog cancels a running lookup and forgets the pending
                // item; with no task running the cancel does nothing more.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingItem = null;

                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            }
                        });

                return progress;
            }

            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * The refresh item is found only when the playlist can be refreshed, and a progress start
     * deferred before the menu existed is carried out here. The share item is kept always visible
     * as an action, or removed when shareActionVisible is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionVisible) {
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
            // Only worry about the progress indicator if we might have an explicit refresh option.
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Start the progress indicator if necessary.
            if (progressActive)
                startRefreshProgress();
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    // For delayed loading of ads
    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same layout once the delayed ad load fires.
        super.onDelayedAdLoad();
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        ContentAds.loadContentAd(this, ll);
    }

    /**
     * Cancels an info lookup so it cannot post a dialog into a dead activity, drops the service
     * reference and stops the blink.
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
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        // Repeat choices are only recorded in the switch and applied together after it; shuffle
        // choices are applied in their own cases and also passed on to the superclass.
        Playlist.RepeatMode repeatMode = null;
        Playlist.ShuffleMode shuffleMode = null;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                String toastText = getString(R.string.no_current_track);
                Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    handled = true;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    handled = true;
                }

                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    handled = true;
                }

                break;
            }

            // Prefers the service's now-playing text while the service is active, whichever list
            // it plays, and appends the URI of a remote item. Otherwise it describes this screen's
            // current item, and the station name is the last fallback.
            case R.id.share: {
                String msg = "";

                if (audioService != null && audioService.isActive()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (msg.length() > 0) {
                                msg += ' ';
                            }
                            msg += currentItem.uri;
                        }
                    }
                }
                else if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        msg = describeItem(audioItem);
                    }
                }

                if (msg.length() == 0)
                    msg = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.shuffle_mode_on: {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                handled = false;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
        }

        if (repeatMode != null) {
            setRepeatMode(repeatMode, null);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and current track each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        configRetained = false;
    }

    /**
     * Runs before each showing of a dialog. For the progress dialog it starts the lookup that
     * suits the pending item: a stream goes to StreamInfoTask2 and remembers failures, an asset
     * goes to AssetInfoTask with a file descriptor, and any other item goes to StreamInfoTask. All
     * of them finish in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                // Get the track info

                final AudioItem pending = pendingItem;

                if (pending != null) {
                    if (pending.type.isStream()) {
                        // The same stream failed last time, so empty info is shown at once without
                        // another lookup.
                        if (!differsFromLastBad(pending.uri)) {
                            showTrackInfo(pending, StreamInfo.empty());
                            return;
                        }

                        pendingItem = pending;
                        StreamInfoTask2 streamTask = new StreamInfoTask2(new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfo(StreamInfo info) {
                                // An empty or missing result records this stream as failed, so the
                                // next request for it skips the lookup.
                                if (info == null || info == StreamInfo.empty()) {
                                    lastBadHtml = pending.uri;
                                }
                                showTrackInfo(pending, info);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[] { pending.uri });
                        return;
                    }

                    pendingItem = pending;
                    TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                        @Override
                        public void onTrackInfo(StreamInfo info) {
                            showTrackInfo(pending, info);
                        }
                    };

                    if (pending.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;

                        try {
                            String fromUri = pending.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            final String assetName;

                            // The asset path is the playlist folder and the URI joined by "/", for
                            // example folder audio and URI a.mp3 give audio/a.mp3; with no folder
                            // the URI is used as it is.
                            if (folder != null && !"".equals(folder))
                                assetName = folder + "/" + fromUri;
                            else
                                assetName = fromUri;

                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Show the item without any info.
                                        showTrackInfo(pending, StreamInfo.empty());
                                    }
                                });
                            }
                        }
                        return;
                    }

                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    infoTask = streamTask;
                    streamTask.execute(new String[] { pending.uri });
                    return;
                }
                else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }

            // Fills the track info views from the saved fields while showingTrackInfo is set; each
            // section's heading, divider and text are shown for a non-empty value and hidden
            // otherwise.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null)
                            titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                    ? trackInfoTitle
                                    : getString(R.string.track_has_no_title));

                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (text != null) {
                                text.setText(trackInfoArtist);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (text != null)
                                text.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        text = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (text != null) {
                                text.setText(trackInfoAlbum);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (text != null)
                                text.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        text = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (text != null) {
                                text.setText(trackInfoYear);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (text != null)
                                text.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (text != null) {
                                text.setText(trackInfoShoutcast);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (text != null)
                                text.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        text = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (text != null) {
                                text.setText(trackInfoDescription);
                                text.setVisibility(View.VISIBLE);

                                // Scrolling is posted so it runs after the dialog is laid out,
                                // restoring the offset saved across rotation.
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
                            if (text != null)
                                text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the context menu group id from setAudioWithPermission; a grant starts
     * the matching set with the stored position. The pending pair is cleared afterwards in every
     * case, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case NOTIFICATION_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ALARM_GROUP_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    /**
     * Resumes manager work after the activity comes back: an EXPANDED status expands again and a
     * SAVED status reloads the file, accepting a copy up to 24 hours old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Start any necessary expansions that were aborted
        // when they went away.
        if (playlistExpandable) {
            ContentAds.reset();

            final PlaylistStatus status = Shoutcastradio_1615203380_91eba480c5_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxage = 86400000;
                startLoadPlaylist(maxage);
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
        // Marks that state is being retained across a configuration change.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate reads back; the scroll offset is read live from
     * the dialog only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AudioItem pending = pendingItem;
        if (pending != null)
            outState.putParcelable("GettingTrackInfo", pending);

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
     * Binds the audio and cache services once per start and registers each receiver once, then
     * refreshes the display with whatever is already connected. The cache service bind shares the
     * audio service's guard, so both are bound together.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            // Bind to the audio service, creating it if necessary.
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", AUDIO_PLAYER_TYPE);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services and unregisters every receiver. Cached views are cleared
     * so they are looked up again after the next start.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save the expandable playlist.
        if (playlistExpandable && !Shoutcastradio_1615203380_91eba480c5_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        // Stop synchronizing the cache entries with the playlist state.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            // Unbind from the audio service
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

        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int primary, int stable) {
        // The sentinel color leaves the controls background as it is, while the stable color is
        // always applied as the accent.
        if (primary != DEFAULT_TOOLBAR_COLOR) {
            toolbarColor = primary;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }

        applyToolbarColor(stable);
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally empty.
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Seeds the manager with an empty list that carries the playlist identity and modes, then asks
     * the manager to expand it from the four resource arrays and save it afterwards. The name must
     * match the one in onCreate so isSameAs treats both as one list; the result arrives as a
     * PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent launchIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203380_91eba480c5.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Shoutcastradio_1615203380_91eba480c5_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Shoutcastradio_1615203380_91eba480c5/radio_playlist_43";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = defaultShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClass = this.getClass().getName();
        Shoutcastradio_1615203380_91eba480c5_PlaylistManager.setCurrentPlaylist(expander.build());
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203380_91eba480c5_track_files);
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203380_91eba480c5_track_titles);
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203380_91eba480c5_track_descriptions);
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203380_91eba480c5_track_types);
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203380_91eba480c5_playlist.json");
        launchIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start the service to load the list
        startService(launchIntent);
        // Show the refresh indicator
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use and later just swaps its playlist, then restores the scroll
     * position. Auto-play follows the same rule as onServiceConnected: it starts only when the
     * service is stopped, or paused on another list, and the request is dropped either way.
     */
    private void setupPlaylistAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615203380_91eba480c5);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /** The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo. */
    static void showStreamInfo(Shoutcastradio_1615203380_91eba480c5 page, AudioItem item, StreamInfo info) {
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as in showTrackInfo): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615203380_91eba480c5 page) {
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615203380_91eba480c5 page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615203380_91eba480c5 page) {
        page.pendingItem = null;
    }
}
