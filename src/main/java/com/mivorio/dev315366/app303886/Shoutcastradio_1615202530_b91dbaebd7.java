/*
 * Runs an Android screen that lists radio tracks in a RecyclerView and drives playback through a
 * bound AudioService, with a bound AudioCacheService for downloads. The list is either built from
 * resource arrays in onCreate or loaded and expanded by the playlist manager service, whose local
 * broadcasts replace the shown list and hand it to the audio service. onStart binds both services
 * and registers three broadcast receivers, and onStop saves, unbinds and unregisters them. Service
 * state broadcasts update the title, the time, the seek bar and the play/pause buttons. Context
 * menu actions cover sound-setting permission flows, sharing, cache operations and a track info
 * lookup that runs as progress dialog 3 and then info dialog 2.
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
 * The activity is its own click listener for the player buttons and receives row clicks and row
 * context menus from PlaylistAdapter; layout, toolbar swatch callbacks and analytics naming come
 * through MivorioActivity hooks overridden near the end.
 */
public class Shoutcastradio_1615202530_b91dbaebd7 extends MivorioActivity implements
    View.OnClickListener,
    PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener {

    private CacheSession adController;

    private static boolean sEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable queries
     * it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * The list on screen. It is replaced wholesale by PLAYLIST_LOADED and PLAYLIST_EXPANDED
     * broadcasts, and by the service's own instance in onServiceConnected when that instance
     * isSameAs this one. It stays null until one of those paths or the resource build in onCreate
     * sets it.
     */
    private Playlist playlist;

    // permissions
    private int permissionRequestCode = -1;
    /**
     * Holds the pending sound action (menu group 1, 2 or 3) and its row across the asynchronous
     * write-settings and storage-permission steps; -1 in either field means nothing is pending,
     * and onActivityResult replays only when both are set.
     */
    private int permissionTrackIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 until onCreate fills it from AppInfo; share actions pass it to AppInfo.getStationName as
     * the fallback name.
     */
    int defaultTitleRes = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    /**
     * Before API 23 there is no runtime grant for system settings, so true is returned; from API
     * 23 the platform check decides. The context menu uses this to choose between the settings
     * screen and the storage-permission step.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * ARGB defaults kept until updateControlColors resolves colors from the toolbar theme or from
     * a swatch callback.
     */
    private int themeColor = 0xdfffffff;
    private int themeAccentColor = 0xdfffffff;
    private int toolbarSwatchColor;

    // audio service
    private AudioService audioService;
    /**
     * Set when onServiceConnected runs and cleared on disconnect or in onStop.
     */
    private boolean audioServiceBound = false;
    /**
     * Set as soon as a bind is requested, so onStart and playTrack do not issue a second bind
     * while the first is pending; onStop clears it together with audioServiceBound.
     */
    private boolean audioServiceBinding = false;

    // cache service
    private AudioCacheService audioCacheService;
    /**
     * Set only after the cache service connects; onStop unbinds only when it is true.
     */
    private boolean cacheServiceBound;

    // cache sync
    private CacheSyncTask cacheSyncTask;

    // options
    private boolean ringtoneEnabled = false;
    /**
     * These flags choose which context menu entries appear and which selections act; nothing in
     * this class reassigns them, so only share is active.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Decides in onCreateOptionsMenu whether the share item is forced onto the toolbar or removed.
     */
    private boolean showShareAction = true;
    /**
     * Visibility the blinker applies on its next tick; it flips after every tick.
     */
    private boolean titleVisible = false;

    /**
     * Created with the activity, so posted runnables run on the UI thread; the track info code
     * posts dialog removal and display through it.
     */
    private final Handler handler = new Handler();

    // receivers
    private LocalBroadcastManager broadcastManager;
    /**
     * Receivers exist only between onStart and onStop; the null checks in onStart keep a receiver
     * from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // refresh action
    private MenuItem refreshItem;
    /**
     * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
     * starts the progress once refreshItem is available.
     */
    private boolean startProgressWhenReady;
    /**
     * True for expandable lists; decides whether the refresh menu item survives
     * onCreateOptionsMenu.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe a list that the playlist manager must expand; it
     * drives the saves in onStop and the re-sync in onRestart, and survives recreation through the
     * instance state.
     */
    private boolean playlistExpandable;

    /**
     * Rotation read once in onCreate; -1 until the display is available.
     */
    private int displayRotation = -1;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause resets it.
     */
    private boolean configurationChanging;

    /**
     * Only the exact MEDIA_MOUNTED state passes, so read-only or removed storage makes
     * setTrackAsSound refuse with a toast.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // views
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;

    /**
     * The view is found lazily and cached; with no time view in the layout the call does nothing.
     */
    private void setCurrentTimeText(String timeText) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(timeText);
        }
    }

    /**
     * Found lazily in onCreate and in updatePlayPauseButtons; the null checks let layouts without
     * these buttons work.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // request a runtime permission to save to media store (for ringtones, notifications, etc.)
    private void requestSoundPermission(int which, int index) {
        // The pair is stored before any branch because the rationale dialog and the permission
        // result arrive later and read these fields, not the arguments.
        this.permissionRequestCode = which;
        this.permissionTrackIndex = index;

        // ask for permission, or set the sound right away if we already have it
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            // The platform reports that an explanation should be shown first, so the dialog comes
            // up and the request goes out only on OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                    this.getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The stored request code equals which, so
                                    // onRequestPermissionsResult can map 1, 2 or 3 back to the
                                    // ringtone, notification or alarm type.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1615202530_b91dbaebd7.this,
                                        new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, permissionRequestCode);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Cancel or any other button drops the pending action so a
                                    // later settings result does not replay it.
                                    permissionRequestCode = -1;
                                    permissionTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or an outside touch also drops the pending action.
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                        }
                    });
            } else {
                // Without a rationale the system dialog is shown directly, again using which as
                // the request code.
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, which);
            }
        } else {
            // Permission already held: the group number maps straight to a RingtoneManager type,
            // for example group 2 at row 4 sets row 4 as the notification sound.
            switch (which) {
                case 1:
                    this.setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // The action is finished, so the pending pair is cleared to keep onActivityResult from
            // repeating it.
            this.permissionRequestCode = -1;
            this.permissionTrackIndex = -1;
        }
    }

    // result of the write settings screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code that requestWriteSettingsPermission passes to the settings
        // screen; the result code is not consulted, and canWriteSettings is checked again instead.
        if (requestCode == 50) {
            // check again, the user may not have granted it
            if (this.canWriteSettings()) {
                // repeat any pending permission request
                if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1) {
                    // Replaying the stored pair moves on to the storage-permission step now that
                    // settings can be written.
                    this.requestSoundPermission(this.permissionRequestCode,
                        this.permissionTrackIndex);
                }
            } else {
                // Still not allowed, so the pending sound action is abandoned.
                this.permissionRequestCode = -1;
                this.permissionTrackIndex = -1;
            }
        }

        // super runs for every request code, so the base class still sees its own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // receive ringtone set broadcasts
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // receive playlist manager actions
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // is the audio service playing the list we are showing?
                boolean playNow = false;
                // playNow ends true when the service is bound and holds either no list or a list
                // isSameAs the shown one; it stays false when no service is bound or when the
                // service plays another list.
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    if (serviceList != null && serviceList.isSameAs(playlist) == false) {
                        playNow = false;
                    } else {
                        playNow = true;
                    }
                }

                // Both modes are read before playlist is replaced, because getPlaylistMode falls
                // back to the current playlist's mode when no mode is saved; repeat is always OFF
                // here.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The manager keeps the loaded list in a static slot; when that slot is null the
                // broadcast changes nothing.
                Playlist loadedList = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.getCurrentPlaylist();

                if (loadedList != null) {
                    playlist = loadedList;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Gives the service the new instance while keeping the service's current
                    // track; see syncServicePlaylist.
                    syncServicePlaylist(playlist);

                    updateRecyclerAdapter();

                    // Writes the list back through the manager, which also makes this instance the
                    // manager's current list.
                    savePlaylist();

                    // should we play the newly loaded list?
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // With the list replaced, the title, time and buttons are reapplied, and the
                    // blinker restarts if this list is the one paused in the service.
                    updatePlaybackUi();

                    if (audioService != null
                        && isPlaylistActive()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {

                        // start title & time blinking...
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the list is rebuilt from the resource arrays, which
                // also shows refresh progress.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // is the audio service playing the list we are showing?
                boolean playNow = false;
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    if (serviceList != null && serviceList.isSameAs(playlist) == false) {
                        playNow = false;
                    } else {
                        playNow = true;
                    }
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // Same replacement as for a loaded list but without saving here; the expand
                // request already asks the manager to save once expansion finishes.
                Playlist loadedList = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.getCurrentPlaylist();

                if (loadedList != null) {
                    playlist = loadedList;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateRecyclerAdapter();

                    // should we play the newly expanded list?
                    if (playNow) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // done refreshing
                stopRefreshProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra carries a PlaylistStatus constant name; valueOf throws
                // IllegalArgumentException for any other text.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            // done refreshing
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }

            }
        }
    }

    // hand a newly loaded list to the audio service, keeping its current track
    private void syncServicePlaylist(Playlist newList) {
        // Nothing happens without a service or a list. If the service's list is neither the shown
        // instance nor isSameAs the new list, the service keeps its own list untouched. Otherwise
        // the service's current track is located in the new list, the playback state is copied,
        // and the new list is handed over; with no service list the new list is handed over
        // directly.
        if (this.audioService != null && newList != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.ensureInitialized();
                if (!serviceList.isSameInstance((Object) this.playlist)) {
                    if (!serviceList.isSameAs(newList)) {
                        return;
                    }

                    // find the service's current track in the new list
                    int currentIndex = serviceList.getCurrentIndex();
                    // The service list's own index is reused when it still points at the service's
                    // current item. Example: index 4 whose item areSame as the current item keeps
                    // 4 for the new list, while -1 or a mismatch falls through to searching the
                    // new list.
                    if (currentIndex == -1
                        || !AudioItem.areSame(serviceList.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // by item first, then by uri
                            currentIndex = newList.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newList.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // A search that found nothing leaves -1, which fails isValidIndex, so the new
                    // list keeps its own current index.
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }

                // copy the current player state to the new list
                newList.playbackState = this.audioService.getState();
            }

            this.audioService.setPlaylist(newList);
            this.audioService.playerType = 3;
        }
    }

    // receive audio cache actions.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // receive audio service actions
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every broadcast is ignored unless the shown list isSameAs the service's list, so
         * playback of another list never changes this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (isPlaylistActive() == false) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra holds an AudioService.PlaybackState constant name, which valueOf
                // turns back into the enum.
                final String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Stopped:
                        // The seek bar is looked up lazily because onStop drops the cached
                        // reference.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        // Stopped resets position and time and shows the play button; the blinker
                        // is stopped and the time forced visible because a paused blink may have
                        // left it INVISIBLE.
                        updatePlayPauseButtons(false);

                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The "no track" message is kept, any other title is cleared; a null title
                        // is left alone.
                        if (!(statusText == null || statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }

                        break;

                    case Preparing:
                        if (audioService != null) {
                            // Preparing shows the now-playing text and the pause button before
                            // audio starts, and zeroes the position.
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    case Playing:
                        // Playing goes through updatePlaybackUi, which also restarts the
                        // once-per-second position polling.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);

                        if (titleBlinker != null && timeCurrentView != null) {
                            titleBlinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;

                    case Paused:
                        // Paused shows the play button and starts blinking the time.
                        updatePlayPauseButtons(false);

                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }

                        break;

                    default:
                        break;
                }
                // refresh the now playing icons in the list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // SEEK_POSITION defaults to 0 and is both the seek bar progress and the value
                    // TimeFormatter formats; without a seek bar only the time text moves.
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the "no track" string. While the service is
                // stopped and the title shows anything other than that string, new text is
                // replaced by an empty title, so a stopped player does not show stale track names.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // Service errors replace the title; a missing message leaves the title as it is.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // bring the cache state of the listed audio items in line with the cache and the player
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Shoutcastradio_1615202530_b91dbaebd7 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean needsRefresh = false;
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                boolean partialDownload;
                boolean autoDownload;

                // With the cache disabled, the file-existence test below is never reached, so
                // every completed download is marked not downloaded.
                partialDownload = CacheSettings.isCacheEnabled();
                autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (this.activity.audioService != null) {
                    // Play states are only matched against the service's current item when the
                    // service plays this list; otherwise AudioItem.empty() takes its place.
                    boolean playlistIsActive = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistIsActive ? this.activity.audioService.getCurrentItem()
                        : AudioItem.empty();

                    int count = this.activity.playlist.size();
                    // The loop checks for cancellation before each item; a cancelled pass still
                    // returns the changes made so far, but onPostExecute ignores them.
                    for (int ii = 0; ii < count && isCancelled() == false; ii++) {
                        AudioItem item = this.activity.playlist.getItem(ii);
                        if (item != null) {
                            String audioUri = item.uri;
                            boolean currentTrack = item.isSameTrack(currentItem);

                            // Items without a cache record skip the file checks and go straight to
                            // the play-state step.
                            if (this.activity.audioCacheService.contains(audioUri)) {

                                CacheItem cacheItem = this.activity.audioCacheService.getItem(audioUri);
                                boolean downloadComplete = cacheItem.downloadComplete;

                                if (downloadComplete) {
                                    // the cached file may be gone
                                    if (!(partialDownload && this.activity.cacheFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setDownloaded(audioUri, false);
                                        needsRefresh = true;
                                    }
                                } else {
                                    // A record that claims DOWNLOADED without the completion flag
                                    // is settled either way: the flag is set when the file exists
                                    // and the cache is on, otherwise the state drops to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (partialDownload && this.activity.cacheFileExists(cacheItem.fileName)) {
                                            this.activity.audioCacheService.setDownloaded(audioUri, true);
                                        } else {
                                            this.activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                        }
                                        needsRefresh = true;
                                    }
                                }

                                // The state is read from the cacheItem fetched above.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    // Queued items are only fetched when auto-download is on and
                                    // the item is a downloadable non-stream track.
                                    if (item.isDownloadable() && !item.sourceType.isStream()) {
                                        // queue track for download
                                        this.activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on any row that is not the
                                    // service's current track on this list is reset to STOPPED.
                                    if (!playlistIsActive || !currentTrack) {
                                        this.activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STOPPED);
                                        needsRefresh = true;
                                    }
                                }
                            }

                            // The current track of the active list mirrors the service, STREAMING
                            // or PLAYING while playing and PAUSED while paused; this runs whether
                            // or not a cache record was found.
                            if (playlistIsActive && currentTrack) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(audioUri,
                                            CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setState(audioUri,
                                            CacheItem.CacheState.PLAYING);
                                    }
                                    needsRefresh = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(audioUri,
                                        CacheItem.CacheState.PAUSED);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file consistency checks run; play states are left
                    // as they are.
                    int count = this.activity.playlist.size();
                    for (int ii = 0; ii < count && isCancelled() == false; ii++) {
                        AudioItem item = this.activity.playlist.getItem(ii);
                        if (item != null) {
                            String audioUri = item.uri;

                            if (this.activity.audioCacheService.contains(audioUri)) {

                                CacheItem cacheItem = this.activity.audioCacheService.getItem(audioUri);
                                boolean downloadComplete = cacheItem.downloadComplete;

                                if (downloadComplete) {
                                    // the cached file may be gone
                                    if (!(partialDownload && this.activity.cacheFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setDownloaded(audioUri, false);
                                        needsRefresh = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (partialDownload && this.activity.cacheFileExists(cacheItem.fileName)) {
                                            this.activity.audioCacheService.setDownloaded(audioUri, true);
                                        } else {
                                            this.activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                        }
                                        needsRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            return needsRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The redraw is skipped when the task was cancelled, nothing changed, or the list view
            // is gone.
            if (isCancelled() == false && result && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private boolean cacheFileExists(String fileName) {
        // False without a bound cache service or with a null or empty name; otherwise the file at
        // the cache service's path for that name is checked.
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
            && new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // blinks the current time while paused
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    // track info
    private String statusText;

    /**
     * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info ScrollView, saved across recreation and reapplied after
     * layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Texts that dialog 2 shows; they are saved and restored so a recreated activity can refill
     * the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The in-flight info fetch, cancelled by the progress dialog's cancel and in onDestroy and
     * cleared when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while dialog 2 is open; its OK and cancel handlers clear it, and it decides whether
     * onPrepareDialog fills the view.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It must be set before showDialog(3), because
     * onPrepareDialog(3) reads it to start the fetch; it is cleared when the result is shown.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Uri of the last stream whose fetch returned no info; it is volatile and is written from the
     * stream-info callback.
     */
    volatile String lastBadHtml;

    // true unless this stream's status page already failed
    private boolean hasNewHtml(String htmlString) {
        // The argument is a stream uri. Example: after a fetch for uri U returned null,
        // lastBadHtml is U, so a second request for U skips the network and shows the item's own
        // details; a null uri also returns false.
        return htmlString != null && htmlString.equals(this.lastBadHtml) == false;
    }

    // poll the service for the playback position while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // if still playing, schedule self to pick up changes
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    // if still playing, schedule self to pick up changes
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Always OFF; the REPEAT_MODE value saved by setRepeatMode is not read here.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // A saved name that is not a ShuffleMode constant makes valueOf throw. Example: nothing
        // saved, playlist null, service bound in SHUFFLE gives SHUFFLE; a non-null playlist whose
        // shuffleMode is null returns null.
        String savedMode = this.getPlayerPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    // reflect the audio service state in the UI
    private void updatePlaybackUi() {
        // Returns early without a service or when the service plays another list. Otherwise it
        // sets the title, time and polling when the service is active, shows "0:00" when it is
        // not, and then sets the buttons.
        if (this.audioService == null) {
            // no service, nothing to reflect in UI
            return;
        }

        if (this.isPlaylistActive() == false) {
            // the service is not playing this playlist
            return;
        }

        if (this.audioService.isActive()) {
            // The title is written only when the cached view reference is null, which happens
            // after playTrack or onStop drop it; later updates come from NOW_PLAYING_TEXT_CHANGED.
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            final int progress = audioService.getPosition();
            String positionText = (progress != -1) ? TimeFormatter.format(progress) : "0:00";
            setCurrentTimeText(positionText);
            if (audioService.isPlaying() && timeCurrentView != null) {
                // Removing pending callbacks first keeps repeated calls from starting a second
                // polling loop.
                timeCurrentView.removeCallbacks(progressUpdater);
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setCurrentTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    private boolean isPlaylistActive() {
        // Compares with isSameAs rather than identity, so a freshly loaded copy of the list still
        // counts as the one the service is playing.
        return this.audioService != null
            && this.playlist != null
            && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private boolean hasPhoneRadio() {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE returns false,
        // which hides the ringtone entry and refuses ringtone setting.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private String getSoundTypeName(int soundType) {
        // The cases are the RingtoneManager type values (TYPE_RINGTONE 1, TYPE_NOTIFICATION 2,
        // TYPE_ALARM 4); any other value throws IllegalArgumentException.
        int nameResId = 0;
        switch (soundType) {
            case 1:
                nameResId = R.string.ringtone;
                break;
            case 2:
                nameResId = R.string.notification_sound;
                break;
            case 4:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return this.getString(nameResId);
    }

    // ServiceConnection callbacks
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder baseBinder) {
            // cast binder to the binder class used
            ServiceBinder binder = (ServiceBinder) baseBinder;
            // serviceRef.get() can yield null; every later step checks audioService.
            audioService = (AudioService) binder.serviceRef.get();
            audioServiceBound = true;

            // The UI is synced first, so a service that is already playing this list shows its
            // state at once.
            updatePlaybackUi();

            if (audioService != null
                && isPlaylistActive()
                && audioService.getState() == AudioService.PlaybackState.Paused) {

                // start title & time blinking...
                if (titleBlinker != null) {
                    titleBlinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // If the service holds a non-empty list isSameAs ours, that instance is adopted so
                // both sides share one current index and state. If the service holds no list or an
                // empty one, ours is handed over. A different non-empty list is left playing.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSameAs(serviceList)) {
                        // use the service's instance of this list
                        playlist = serviceList;

                        audioService.playerType = 3;
                        // Auto-play is switched off so that only the autoPlayTrack and
                        // refreshOnStart handling below can start playback.
                        audioService.setAutoPlay(false);

                        // The adapter must show the adopted instance, otherwise row state would
                        // follow the discarded copy.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // A track requested through the launch intent wins over the refresh auto-play, and
                // both flags are cleared, so the auto-play runs once.
                // As in updateRecyclerAdapter, auto-play starts only when the service is stopped,
                // or paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 2 while the service is stopped, track 2
                // plays; if the service is playing another list, nothing plays but both flags are
                // still cleared.
                if (autoPlayTrack >= 0) {
                    // a track was requested to play on start
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1; // done. clear it

                    refreshOnStart = false;
                    return;
                }
                if (refreshOnStart) {
                    if (canAutoPlay) {
                        playTrack(0); // new playlist, start from beginning
                    }

                    // consumed, clear it
                    refreshOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder baseBinder) {
            // cast binder to the binder class used
            ServiceBinder binder = (ServiceBinder) baseBinder;
            // The cache file is set before the merge so the screen's own cache file is merged into
            // the shared one.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            audioCacheService.setCacheFile("audio_cache.dat");

            audioCacheService.mergeCache("Shoutcastradio_1615202530_b91dbaebd7_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            adController = null;
        }
    };

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text survives into the
        // instance state.
        this.statusText = title;

        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * True only on a fresh start that did not come from a notification; onServiceConnected or
     * updateRecyclerAdapter consumes it, whichever first finds both a list and a service.
     */
    private boolean refreshOnStart;
    /**
     * Row index from the launch intent's AutoPlayTrack extra; -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * The list's index is set first, even when nothing plays. Playback needs an adapter item at
     * that index and a service reference. The list is handed to the service and a play intent with
     * TRACK_INDEX goes through startService, so the service keeps running beyond the binding; an
     * unbound service is then bound, a bound one refreshes the UI.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null) {
            if (this.audioService != null) {
                // make our list the service's list and play the track
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                this.audioService.setAutoPlay(false);

                Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService
                    .getClass());

                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(startIntent);

                // Dropping the cached view makes the next updatePlaybackUi look it up again and
                // write the new now-playing text.
                trackTitleView = null;

                // bind the service if it is not bound yet
                if (!this.audioServiceBound) {
                    // The flag is set before bindService so onStart does not request a second bind
                    // while this one is pending.
                    this.audioServiceBinding = true;
                    bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // show the current playlist in the list
    private void updateRecyclerAdapter() {
        // Creates the adapter the first time and swaps the list afterwards, restores the scroll
        // row, then consumes pending auto-play. Both flags stay set when the list or service is
        // missing, so onServiceConnected can consume them later.
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this,
                this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615202530_b91dbaebd7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        // consume any pending autoplay
        if (this.playlist != null && this.audioService != null) {
            // a requested track takes priority over the after-refresh auto-play
            if (this.autoPlayTrack >= 0) {
                boolean playlistActive = this.playlist.isSameAs(this.audioService.getPlaylist());
                // && binds tighter than ||, so this reads stopped, or paused on another list; a
                // service playing any list is never interrupted.
                if (this.audioService.isStopped() || this.audioService.isPaused() && playlistActive == false) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.refreshOnStart) {
                    // Nothing pending, so the method returns before refreshOnStart is cleared.
                    return;
                }
                boolean playlistActive = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && playlistActive == false) {
                    playTrack(0); // new playlist, start from beginning
                }
            }

            this.refreshOnStart = false;
        }
    }

    private void savePlaylist() {
        // Puts this list into the manager's static slot before starting the SAVE action, so the
        // manager writes this instance to the JSON file; the PLAYLIST_SAVED reply is not used.
        Intent startIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.action.SAVE", null, this,
            Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.class);
        startIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202530_b91dbaebd7_playlist.json");

        Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.setCurrentPlaylist(this.playlist);

        startService(startIntent);
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled by
     * PlaylistManagerReceiver. Callers pass 86400000 ms, which is 24 hours, or 0 when track info
     * is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1615202530_b91dbaebd7_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * A Playlist carrying the path, modes and owner class is placed in the manager's slot before
     * the EXPAND request, which names the four resource arrays and asks for a save afterwards.
     * Refresh progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.path = "Shoutcastradio_1615202530_b91dbaebd7/radio_playlist_38";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
            R.array.Shoutcastradio_1615202530_b91dbaebd7_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Shoutcastradio_1615202530_b91dbaebd7_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Shoutcastradio_1615202530_b91dbaebd7_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Shoutcastradio_1615202530_b91dbaebd7_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1615202530_b91dbaebd7_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    private void restoreScrollPosition() {
        // Reads the row that saveListState stored in this activity's private preferences; the
        // default 0 scrolls to the top.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example with an empty list, and is saved as 0.
            // The player state and current index are written beside it, and commit writes
            // synchronously.
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        // playbackState must be non-null here, because name() is called on it.
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void startRefreshProgress() {
        // Expands the refresh item's action view. If the menu has not been created yet, the flag
        // makes onCreateOptionsMenu start it later.
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.startProgressWhenReady = false;
        } else {
            // the action is not there yet, start when the menu is created
            this.startProgressWhenReady = true;
        }
    }

    private void stopRefreshProgress() {
        // The flag is cleared too, so a menu created later does not restart progress that already
        // ended.
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    private static String getAnalyticsEventName() {
        // Lower-casing "Radio" yields "radio", so the result is "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    // handle click on playlist item
    @Override
    public final void onItemClick(int pos) {
        // Negative positions, such as an unbound holder's position, are ignored.
        if (pos < 0) {
            return;
        }

        // start playing the track and update UI
        playTrack(pos);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // handle long click on playlist item
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int pos) {
        // The group id encodes the action and the item id carries the row, which
        // onContextItemSelected decodes: 6 track info, 1 ringtone (only with a phone radio), 2
        // notification, 3 alarm, 4 share. Example: a long press on row 5 with share enabled adds
        // an item with group 4 and id 5.
        if (this.playlist != null && this.playlist.isValidIndex(pos)) {

            AudioItem item = this.playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.title);

                // track info
                menu.add(6, pos, 0, R.string.audio_context_menu_track_info);
            } else {
                // A row without an item still gets a generic header and the enabled sound and
                // share entries, but no track info.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.hasPhoneRadio()) {
                menu.add(1, pos, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, pos, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, pos, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // handle context menu item for the above
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position; -1 means the item did not come from this class's row
        // menu and goes to super.
        final int pos = item.getItemId();
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        Intent startIntent = null;

        // Handle item selection
        switch (groupId) {
            case 1: // ringtone
                if (this.ringtoneEnabled) {
                    // Write-settings access comes first, then storage permission. Example: on API
                    // 23 or later without settings access, group 1 on row 3 stores (1, 3), opens
                    // the settings screen, and onActivityResult replays the pair.
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(1, pos);
                    } else {
                        this.requestWriteSettingsPermission(1, pos);
                    }
                }
                return true;

            case 2: // notification
                if (this.notificationEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(2, pos);
                    } else {
                        this.requestWriteSettingsPermission(2, pos);
                    }
                }
                return true;

            case 3: // alarm
                if (this.alarmEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(3, pos);
                    } else {
                        this.requestWriteSettingsPermission(3, pos);
                    }
                }
                return true;

            case 4: // share
                if (this.shareEnabled) {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            // If the built text is empty, the station name is shared instead.
                            String listeningTo = buildNowPlayingText(audioItem);
                            if (listeningTo.length() == 0) {
                                listeningTo = this.getString(R.string.listening_to,
                                    AppInfo.getStationName(this, this.defaultTitleRes));
                            }

                            startIntent = new Intent(Intent.ACTION_SEND);
                            startIntent.setType("text/plain");
                            startIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                                .LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (startIntent != null) {
                        this.startActivity(startIntent);
                    }
                }
                return true;

            // After the download, the cache service fires a PendingIntent that starts AudioService
            // with PLAY, the row index, the player type, the list id and title, the manager prefix
            // and a second PendingIntent for reloading the saved list. Only downloadable
            // non-stream items qualify.
            case 11: // play and download
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.sourceType.isStream()) {

                            // request id of the pending intent that starts playback
                            int requestId = DownloadRequests.nextRequestId();

                            Playlist playlist = this.playlist;
                            String title = audioItem.title;

                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this,
                                AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", pos);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (playlist != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
                            }

                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.getActionPrefix());

                            if (title != null && title.isEmpty() == false) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }

                            Intent loadIntent = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.createLoadIntent(
                                this, "Shoutcastradio_1615202530_b91dbaebd7_playlist.json");

                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, DownloadRequests.nextRequestId(), loadIntent, 0));

                            PendingIntent downloadIntent = PendingIntent.getService(this,
                                requestId, playIntent, 0);
                            if (downloadIntent != null) {

                                // use cache service if running
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true,
                                        downloadIntent);
                                } else {
                                    startIntent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);

                                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        audioItem.uri);
                                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                        downloadIntent);
                                    this.startService(startIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                // A null PendingIntent means playback cannot be scheduled, which
                                // the user sees as a toast.
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                return true;

            case 12: // download
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.sourceType.isStream()) {
                            // Plain download without autoplay: an intent when the cache service is
                            // not bound, downloadIfMissing when it is.
                            if (this.audioCacheService == null) {
                                startIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);

                                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                                    audioItem.uri);
                                startIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                this.startService(startIntent);
                            } else {
                                this.audioCacheService.downloadIfMissing(audioItem.uri);
                            }
                        }
                    }
                }
                return true;

            case 13: // resume
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                return true;

            // Groups 14 and 15 both play the row immediately.
            case 14:
            case 15: // play now
                playTrack(pos);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                return true;

            case 16: // pause
                // Pause and stop act only when the row is the current track of the list the
                // service is playing; other rows are ignored silently but still reported as
                // handled.
                if (this.audioService != null && this.playlist != null) {
                    boolean playlistActive = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (playlistActive && this.playlist.isCurrentIndex(pos)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);

                        startIntent = new Intent(this.audioService.getPauseAction(), null, this,
                            this.audioService.getClass());
                        startService(startIntent);
                    }
                }
                return true;

            case 17: // stop
                if (this.audioService != null && this.playlist != null) {
                    boolean playlistActive = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (playlistActive && this.playlist.isCurrentIndex(pos)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);

                        startIntent = new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                        startService(startIntent);
                    }
                }
                return true;

            case 18: // cancel
                // The service is stopped only when the row is its current track on this list. The
                // row's cached size is reset to 0 whenever the cache service is bound, and the
                // list redraws after any change.
                if (this.audioService != null && this.playlist != null) {
                    boolean playlistActive = this.playlist.isSameAs(this.audioService.getPlaylist());
                    boolean refresh = false;
                    if (playlistActive && this.playlist.isCurrentIndex(pos)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);

                        this.audioService.stop();

                        if (this.audioCacheService != null) {
                            this.audioCacheService.setDownloadedSize(this.playlist.getUri(pos), 0);
                        }
                        refresh = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setDownloadedSize(this.playlist.getUri(pos), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;

            case 19: // remove from cache
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null) {
                        // Removal goes through a DELETE intent when the cache service is not
                        // bound, otherwise through deleteDownload.
                        if (this.audioCacheService == null) {
                            startIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                this.getApplicationContext(),
                                AudioCacheService.class);
                            startIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            this.startService(startIntent);
                        } else {
                            this.audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }
                return true;

            case 6: // track info
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(pos);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog(3)
                        // reads it to start the fetch.
                        this.pendingTrackInfoItem = audioItem;
                        this.showDialog(3);
                    }
                }
                return true;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and list, restores saved state, reads the launch intent, then starts
        // or resumes obtaining the list. Services are bound later in onStart, so any auto-play
        // requested here waits for onServiceConnected or updateRecyclerAdapter.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202530_b91dbaebd7_activity_title);

        // The stub inflates the radio controls layout; with NO_ID the inflated root keeps the id
        // from its own layout instead of taking one from the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The list view is required by the layout; unlike the buttons it is not null-checked.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        if (this.defaultTitleRes == -1) {
            this.defaultTitleRes = AppInfo.getTitleResId(this);
        }

        boolean trackInfoWanted;
        if (savedInstanceState != null) {
            trackInfoWanted = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoWanted;
            // The keys read here must match those written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was still pending at save time also counts as wanting track info, so
            // the saved list is loaded without the one-day limit.
            if (this.pendingTrackInfoItem != null) {
                trackInfoWanted = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                // The saved title is shown again before any service broadcast arrives.
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoWanted = false;
        }

        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Example: after a rotation the saved state is non-null, so nothing auto-plays; a launch
        // from a notification also skips it.
        this.refreshOnStart = savedInstanceState == null && !fromNotification;

        if (!Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.isLoading(this)) {
            // The resource arrays decide whether the list must be expanded by the manager or can
            // be built here.
            this.playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1615202530_b91dbaebd7_track_types,
                R.array.Shoutcastradio_1615202530_b91dbaebd7_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // don't reuse a saved list older than a day unless track info is being shown
                loadPlaylist(!this.showingTrackInfo && !trackInfoWanted ? 86400000L : 0L);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays and
                // shown at once.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.path = "Shoutcastradio_1615202530_b91dbaebd7/radio_playlist_38";
                Playlist.Builder resourceBuilder = builder.withResources(this,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_files,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_titles,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_descriptions,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_types);
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                this.playlist = resourceBuilder.build();
                updateRecyclerAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // The manager is already busy. A fresh instance recomputes both flags; a recreated
                // one restored them above.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_types,
                    R.array.Shoutcastradio_1615202530_b91dbaebd7_track_files);
            }
            // If the manager is mid-expansion, refresh progress is shown again.
            if (Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        // -1 asks for the toolbar theme's text color.
        updateControlColors(-1);
    }

    // tint the player controls; -1 takes the color from the toolbar theme
    private void updateControlColors(int color) {
        // -1 is a sentinel for using the toolbar theme's text color; when the theme attribute is
        // missing, the previous themeColor is kept. Opaque white is also the int -1, so it is
        // always treated as the sentinel.
        if (color == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeResId));
                this.themeColor = color;
            }
        } else {
            this.themeColor = color;
        }
        // The accent starts as the control color and is replaced by the theme accent when the
        // toolbar theme resolves.
        this.themeAccentColor = this.themeColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeResId),
                this.themeColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps each icon's shape and replaces its pixels with the control color.
            playView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.themeColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.themeColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    // "Listening to" text for sharing an item
    private String buildNowPlayingText(AudioItem item) {
        // Appends whatever of artist, album and year is present in parentheses. Examples: "Song"
        // with artist "A" and year "1999" gives "Song (A, 1999)"; album "B" and year "1999"
        // without an artist gives "Song (B, 1999)"; a remote item then gets " " and its uri
        // appended. With no title the uri alone is used, and with a null item the empty text.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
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
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: // track info
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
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

            case 3: { // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling kills the running fetch and removes the managed dialog. When
                        // no task has been started yet, cancelling leaves pendingTrackInfoItem as
                        // it is.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The share item is forced onto the toolbar with its icon, or removed. The refresh item is
        // kept only for expandable lists, and progress requested before the menu existed starts
        // now. The result comes from the base class's own overload.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.showShareAction) {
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

        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // This entry only shows a toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll row is saved before expanding so the rebuilt list can restore it.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat entries are handled only when a list exists; otherwise they fall through
                // to super.
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.share: {
                String text = "";
                // An active service shares its now-playing text unless it is the "no track"
                // string, plus the uri when the current item is remote. Example: text "X" with
                // remote uri u gives the formatted "listening to" string, a space and u. Otherwise
                // the list's current item is used, and with nothing at all the station name.
                if (this.audioService != null && this.audioService.isActive()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                    ? getString(R.string.listening_to, AppInfo.getStationName(this, this.defaultTitleRes))
                    : text;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // handled stays false, so super also receives the shuffle selection.
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                        this.audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                        this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                        this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this,
                        this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                        this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Without a list, previous and next only show an error toast.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(this.audioService.getSkipAction(), null, this,
                        this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // A missing list or a null mode counts as OFF, so the first tap turns on
                // single-track repeat.
                Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null
                        ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys mirror those read in onCreate. The pending item is written only when present, and
        // the scroll offset only while dialog 2 is open, because the view is read at that moment.
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            // keep the track info scroll position
            View trackInfoScroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScroller != null) {
                this.trackInfoScrollY = trackInfoScroller.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // track info
                // Dialog 2 is filled only while track info is flagged as showing. Each optional
                // section hides its heading, separator and text when the value is null or empty,
                // and an empty title shows the "no title" string.
                if (this.showingTrackInfo && this.trackInfoView != null) {

                    TextView view = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        view.setText((this.trackInfoTitle != null
                            && this.trackInfoTitle.length() > 0) ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                    }

                    // artist
                    View artistHeader = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistSeparator = this.trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.VISIBLE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(this.trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeader != null) {
                            artistHeader.setVisibility(View.GONE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    // album
                    View albumHeader = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumSeparator = this.trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.VISIBLE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(this.trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeader != null) {
                            albumHeader.setVisibility(View.GONE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    // year
                    View yearHeader = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearSeparator = this.trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.VISIBLE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(this.trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeader != null) {
                            yearHeader.setVisibility(View.GONE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    // shoutcast data
                    View shoutcastHeader = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSeparator = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(this.trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeader != null) {
                            shoutcastHeader.setVisibility(View.GONE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    // description
                    View descriptionHeader = this.trackInfoView.findViewById(R.id
                        .description_heading);
                    View descriptionSeparator = this.trackInfoView.findViewById(R.id
                        .description_line);
                    view = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null
                        && this.trackInfoDescription.length() > 0) {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(this.trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a posted runnable so it runs
                            // after the text has been laid out; it is reapplied only when a
                            // description is present.
                            final ScrollView scrollView = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0,
                                            Shoutcastradio_1615202530_b91dbaebd7.this.trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeader != null) {
                            descriptionHeader.setVisibility(View.GONE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3: // getting track info
                // Starts the fetch for the pending item: streams use ShoutcastInfoTask unless
                // their uri failed before, assets use AssetInfoTask on a file descriptor, and
                // other items use RemoteInfoTask. Every path ends in showTrackInfoDialog or in
                // removal of the progress dialog.
                if (this.pendingTrackInfoItem != null) {
                    final AudioItem pending = this.pendingTrackInfoItem;
                    if (pending.sourceType.isStream()) {
                        // live stream: fetch its status page unless it failed before
                        if (this.hasNewHtml(pending.uri)) {
                            this.pendingTrackInfoItem = pending;

                            StreamInfoCallback callback = new StreamInfoCallback() {
                                @Override
                                public void onStreamInfoFetched(StreamInfo streamInfo) {
                                    // A null result records the uri as bad, so later requests for
                                    // the same stream skip the fetch.
                                    if (streamInfo == null) {
                                        Shoutcastradio_1615202530_b91dbaebd7.this.lastBadHtml = pending.uri;
                                    }
                                    showTrackInfoDialog(pending, streamInfo);
                                }
                            };

                            ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                            this.trackInfoTask = task;
                            task.execute(pending.uri);
                        } else {
                            // A stream that failed before is shown at once from its own details,
                            // through the empty-info path of showTrackInfoDialog.
                            this.showTrackInfoDialog(pending, StreamInfo.empty());
                        }

                        return;
                    }

                    // podcast or file
                    this.pendingTrackInfoItem = pending;
                    final StreamInfoCallback callback = new StreamInfoCallback() {
                        @Override
                        public void onStreamInfoFetched(StreamInfo streamInfo) {
                            showTrackInfoDialog(pending, streamInfo);
                        }
                    };

                    if (pending.isAsset()) {
                        // read the track from assets
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.trackInfoTask = task;
                        try {
                            String assetPath = pending.uri;
                            // Example: asset folder "tracks" and uri "a.mp3" open "tracks/a.mp3";
                            // a null or empty folder opens the uri as it is.
                            if (this.playlist != null && this.playlist.assetFolder != null &&
                                "".equals(this.playlist.assetFolder) == false) {
                                assetPath = this.playlist.assetFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor assetFD = this.getAssets().openFd(assetPath);
                            task.execute(assetFD);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // On an open failure the fetch state is cleared, and the progress
                            // dialog's removal is posted instead of done here, because this runs
                            // while that dialog is being prepared.
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // dismiss the dialog
                                        Shoutcastradio_1615202530_b91dbaebd7.this
                                            .removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        this.trackInfoTask = task;
                        task.execute(pending.uri);
                    }
                    return;
                }
                // With no pending item, for example after recreation without one, the progress
                // dialog is dismissed through a post.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // nothing to show: dismiss the dialog
                            Shoutcastradio_1615202530_b91dbaebd7.this.removeDialog(3);
                        }
                    });
                }
                break;

        }
    }

    /**
     * Clears the fetch state right away, then posts the dialog swap and field updates to the UI
     * thread through the handler, since fetch callbacks may call this from elsewhere. A null or
     * empty result shows only the item's title and description; otherwise the stream title and a
     * listener and bitrate summary are added.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo streamInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;

        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // dismiss the progress dialog
                    Shoutcastradio_1615202530_b91dbaebd7.this.removeDialog(3);

                    // no stream data: show the item's own info
                    if (streamInfo == null || streamInfo == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoAlbum = "";
                        trackInfoArtist = "";
                        trackInfoYear = "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;

                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        Shoutcastradio_1615202530_b91dbaebd7.this.showDialog(2);
                        Shoutcastradio_1615202530_b91dbaebd7.this.hasNewHtml(item.uri);
                        return;
                    }

                    String lineSeparator = System.getProperty("line.separator");

                    if (streamInfo.getTitle().length() > 0) {
                        // Example: item title "Station" and stream title "Song" give "Station", a
                        // blank line, then "Song".
                        trackInfoTitle = item.title + lineSeparator + lineSeparator + streamInfo.getTitle();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    // A non-zero status shows as online. Current and unique listeners share one
                    // line, followed by peak, maximum and bitrate, each on its own line.
                    trackInfoShoutcast = getString(streamInfo.status != 0 ?
                        R.string.metadata_status_online
                        : R.string.metadata_status_offline) + lineSeparator
                        + getString(R.string.metadata_current_listeners,
                        streamInfo.currentListeners, streamInfo.uniqueListeners) + lineSeparator
                        + getString(R.string.metadata_peak_listeners,
                        streamInfo.peakListeners) + lineSeparator
                        + getString(R.string.metadata_max_listeners,
                        streamInfo.maxListeners) + lineSeparator
                        + getString(R.string.metadata_bitrate,
                        streamInfo.bitrate);
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Shoutcastradio_1615202530_b91dbaebd7.this.showDialog(2);

                    Shoutcastradio_1615202530_b91dbaebd7.this.hasNewHtml(item.uri);
                }
            });
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastString) {
        // The mode goes to the service, to the shown list and to the REPEAT_MODE preference; the
        // toast appears only for non-empty text, so menu callers pass null and stay silent.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        SharedPreferences prefs = this.getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toastString) {
        // The service's list may be the same instance as the shown one; setting both covers the
        // case where they differ. The saved PLAYLIST_MODE is what getPlaylistMode reads first.
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = this.getPlayerPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            this.showToast(toastString);
        }
    }

    // use a shared toast to put up user feedback
    private void showToast(String message) {
        // A single Toast is reused, so rapid taps replace its text instead of queuing several
        // toasts.
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    // get shared preferences used by all instances (shuffle mode, repeat mode)
    private SharedPreferences getPlayerPreferences() {
        // REPEAT_MODE and PLAYLIST_MODE live here, apart from the activity-private preferences
        // that hold the scroll row.
        return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    // ask the user to allow writing system settings
    private void requestWriteSettingsPermission(int which, int index) {
        // Stores the pending pair, then offers the system write-settings screen; the screen's
        // result comes back to onActivityResult under request code 50.
        this.permissionRequestCode = which;
        this.permissionTrackIndex = index;

        this.showPermissionDialog(
            this.getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: // get permission
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package uri must name this app's package, so the settings screen
                            // opens on this app's own toggle.
                            intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                            startActivityForResult(intent, 50);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                }
            });
    }

    // set a track as ringtone, notification or alarm sound
    private void setTrackAsSound(int index, int ringtoneType) {
        // Checks run in order: storage mounted, a list present, a valid index, not a live stream,
        // and a phone radio for ringtones only. Each failure shows a toast naming the sound type.
        // An index of -1 fails isValidIndex and gives the "could not get item" toast.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(index) ? this.playlist.getItem(index) : null;
                if (item != null) {
                    if (item.sourceType.isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
                            this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if ((this.hasPhoneRadio() == false)
                            && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The work is handed to SetRingtoneService with the item, the list's asset
                    // folder and the RingtoneManager type.
                    Intent startIntent = new Intent(this, SetRingtoneService.class);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
                    startIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(startIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast
                        .LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
                this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    // show pause while playing this playlist, play otherwise
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only while the service plays this list. Example: another station playing
        // in the service still shows the play button here.
        isPlaying = isPlaying && this.isPlaylistActive();

        // update buttons
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private void showPermissionDialog(
        String message,
        DialogInterface.OnClickListener listener,
        DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons; callers tell them apart by the which argument.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615202530_b91dbaebd7_activity_title);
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
        // The possible parent activities are read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" argument.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same layout that onCreate filled.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops the service reference before super; the blinker is
        // stopped last.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
        if (titleBlinker != null) titleBlinker.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row and player state are saved every time the screen leaves the foreground.
        saveListState();
        this.configurationChanging = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 come from requestSoundPermission. A denial or an empty result array, as
        // with an interrupted request, sets nothing. The pending pair is cleared in every case,
        // including codes passed to super.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        // Only expandable lists are re-synced: an EXPANDED status expands again, SAVED reloads
        // under the one-day limit, and any other status does nothing.
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.getStatus(this);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        this.configurationChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        // Binds both services once per start, registers the three receivers, and syncs the UI with
        // whatever the service already reports.
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);

        // The cache service is bound inside the same block, so it is bound only when the audio
        // service is neither bound nor binding.
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
                AudioService.class);
            // 3 is the same player type this class assigns to the service wherever it hands over a
            // list.
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop nulls
        // the field after unregistering.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202530_b91dbaebd7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615202530_b91dbaebd7_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.audioServiceBound) {
            unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }

        if (this.cacheServiceBound) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Dropping the title and seek bar references forces fresh lookups, and the null title view
        // makes the next updatePlaybackUi rewrite the title.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int controlColor) {
        // A swatch of -1 keeps the controls' background; the control color is passed on, where -1
        // again means the toolbar theme color.
        if (swatchColor != -1) {
            this.toolbarSwatchColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarSwatchColor);
            }
        }
        updateControlColors(controlColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // Hook through which the base class sets the layout before this class looks up its views.
        setContentView(R.layout.audio_main);
    }

}
