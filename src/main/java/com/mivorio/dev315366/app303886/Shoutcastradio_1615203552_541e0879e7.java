/*
 * Drives a radio station screen: a RecyclerView list of streams and tracks with play, pause and
 * stop controls, backed by a bound AudioService for playback and a bound AudioCacheService for
 * downloads. The playlist either is built directly from string-array resources or comes from the
 * playlist manager service, whose LOAD, EXPAND and SAVE requests are answered by local broadcasts
 * that PlaylistManagerReceiver handles. Player state, position and now-playing text arrive through
 * AudioServiceReceiver, which changes the controls only while the activity's playlist is the one
 * the service is playing. onStart binds both services and registers the receivers, and onStop
 * unbinds and unregisters them; the service connections fill playerService and cacheService once
 * they connect. Menu actions start service intents, open a track-info dialog filled by background
 * info tasks, or run a two-step permission flow (write settings, then external storage) before
 * asking SetRingtoneService to set a sound.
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

public class Shoutcastradio_1615203552_541e0879e7
extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Handles the player's local broadcasts, registered in onStart and unregistered in onStop.
     * Each action updates one part of the controls: the state change switches the play/pause
     * buttons, the blink timer and the seek bar; position updates move the seek bar and time text;
     * now-playing text and error messages replace the title line.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Broadcasts about a playlist other than the one shown here are dropped, so another
            // station's playback cannot change these controls or the list rows.
            if(!isPlayingCurrentPlaylist()) return;
            if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // Enum.valueOf needs the state extra to be present and to match a PlaybackState
                // constant exactly; a missing extra gives a NullPointerException and an unknown
                // name an IllegalArgumentException.
                switch(AudioService.PlaybackState.valueOf(stateString)) {
                    case Preparing:
                        if(playerService != null) {
                            setTrackTitle(playerService.getNowPlayingText());
                        }
                        // While preparing, the pause button is already shown (true), so the user
                        // can pause during buffering; the blinking stops and the time resets to
                        // 0:00 for the new track.
                        updatePlayButtons(true);
                        if(blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if(seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the first Stopped broadcast after a restart
                        // looks the view up again before resetting it.
                        if(seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if(seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if(blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track placeholder, so the placeholder stays visible after a stop.
                        if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlayingUi();
                        updatePlayButtons(true);
                        if(blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        // A pause starts the blink timer, which toggles the time view on every
                        // tick until a Preparing, Stopped or Playing broadcast stops it and makes
                        // the view visible again.
                        if(blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // The adapter is refreshed after every state change so each row can redraw its
                // playing, paused or stopped look; recyclerView is set in onCreate and is not
                // checked for null here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same millisecond position, for example 83000 becomes
                // the time text via TimeFormatter; the seek bar moves only when it has been looked
                // up.
                if(seekBar != null) {
                    final int timeMillis = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(timeMillis);
                    setTimeText(TimeFormatter.format(timeMillis));
                } else {
                    final int timeMillis = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(timeMillis));
                }
            } else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track placeholder. Otherwise, if the
                // service is stopped and the title currently shows real text, the title is blanked
                // instead, so a late text broadcast cannot bring back a title after a stop.
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if(playerService != null && playerService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Errors reuse the title line; a broadcast without a message leaves the title
                // unchanged.
                final String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if(message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles cache entries with the playlist items and the files on disk in the background,
     * then refreshes the list on the UI thread when something changed. doInBackground reads
     * owner's playlist, cacheService and playerService directly, so owner must be assigned before
     * execute. The Boolean result reports whether any cache entry was updated.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Shoutcastradio_1615203552_541e0879e7 owner;
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            if(owner.playlist != null && owner.cacheService != null) {
                // Both settings are read once per run, so a change made while the task runs
                // applies only to the next run.
                final boolean checkFileExists = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if(owner.playerService != null) {
                    // Playing states are matched only when the service plays this same playlist;
                    // otherwise an empty item is used as the comparison target for the current
                    // item.
                    final boolean playlistIsCurrent = owner.playlist.isSameAs(owner.playerService.getPlaylist());
                    final AudioItem currentItem = (playlistIsCurrent ? owner.playerService.getCurrentItem() : AudioItem.empty());
                    final int size = owner.playlist.size();
                    // The loop checks isCancelled on each item so onStop's cancel(true) ends it
                    // early; changes already made stay and are counted in changed.
                    for(int i = 0; i < size && !isCancelled(); ++i) {
                        final AudioItem item = owner.playlist.getItem(i);
                        if(item != null) {
                            final String uri = item.uri;
                            final boolean itemIsCurrent = item.matches(currentItem);
                            if(owner.cacheService.contains(uri)) {
                                final CacheItem cacheItem = owner.cacheService.getItem(uri);
                                if(cacheItem.cached) {
                                    boolean needToDelete;
                                    // needToDelete is true unless caching is enabled, the entry
                                    // has a non-empty file name, and that file exists under the
                                    // cache path. With caching disabled every entry flagged as
                                    // cached is marked not downloaded.
                                    if(checkFileExists && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists())
                                        needToDelete = false;
                                    else
                                        needToDelete = true;
                                    if(needToDelete) {
                                        owner.cacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean manuallyCached;
                                    if(checkFileExists && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists())
                                        manuallyCached = true;
                                    else
                                        manuallyCached = false;
                                    if(manuallyCached) {
                                        owner.cacheService.setDownloaded(uri, true);
                                    } else {
                                        owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read from the same cacheItem fetched for this item
                                // before the updates above.
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued entries start downloading, but
                                // only for downloadable items that are not live streams.
                                if(autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if(item.isDownloadable() && !item.type.isStream()) {
                                        owner.cacheService.downloadIfMissing(item.uri);
                                    }
                                } else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playlistIsCurrent || !itemIsCurrent)) {
                                    owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item's entry is set from the player: playing and
                            // streaming gives STREAMING, playing a file gives PLAYING, paused
                            // gives PAUSED. Any other player state skips the update through
                            // continue. This block runs even when the cache had no entry for the
                            // URI.
                            if(playlistIsCurrent && itemIsCurrent) {
                                CacheItem.CacheState state;
                                if(owner.playerService.isPlaying()) {
                                    if(owner.playerService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if(owner.playerService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                owner.cacheService.setState(uri, state);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound player only the file-existence checks run; no play-state
                    // markers are changed and nothing is auto-downloaded.
                    final int size = owner.playlist.size();
                    for(int i = 0; i < size && !isCancelled(); ++i) {
                        final AudioItem item = owner.playlist.getItem(i);
                        if(item != null) {
                            final String uri = item.uri;
                            if(!owner.cacheService.contains(uri)) {
                                continue;
                            }
                            final CacheItem cacheItem = owner.cacheService.getItem(uri);
                            if(cacheItem.cached) {
                                boolean needToDelete;
                                if(checkFileExists && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists())
                                    needToDelete = false;
                                else
                                    needToDelete = true;
                                if(needToDelete) {
                                    owner.cacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean manuallyCached;
                                if(checkFileExists && owner.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.cacheService.getCacheFilePath(cacheItem.fileName)).exists())
                                    manuallyCached = true;
                                else
                                    manuallyCached = false;
                                if(manuallyCached) {
                                    owner.cacheService.setDownloaded(uri, true);
                                } else {
                                    owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if(owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
            return Boolean.valueOf(changed);
        }
        @Override
        protected final void onCancelled() {
        }
        @Override
        protected final void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread; the cast holds because doInBackground always
            // returns a Boolean. A cancelled run or one with no changes leaves the list as it is.
            final Boolean changedResult = (Boolean)result;
            if(!isCancelled() && changedResult.booleanValue()) {
                if(owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Receives the playlist manager's results. LOADED and EXPANDED install the manager's current
     * playlist, NOT_LOADED starts an expansion from resources, and an expansion error stops the
     * refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service was playing the old list is decided before the field is
                // replaced; afterwards the comparison would use the new instance. A service that
                // has no playlist counts as current, but a null playerService does not.
                boolean playlistIsCurrent = true;
                if(playerService == null || (playerService.getPlaylist() != null && !playerService.getPlaylist().isSameAs(playlist))) {
                    playlistIsCurrent = false;
                }
                // A loaded list always starts with repeat off, while shuffle comes from
                // getPlaylistMode, which prefers the saved preference.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The new list is taken from the manager's shared current playlist, not from the
                // broadcast intent.
                Playlist newPlaylist = Shoutcastradio_1615203552_541e0879e7_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing runs before the list is redrawn so the new instance already carries
                    // the service's current index and player state when the rows are drawn.
                    syncPlaylistWithService(playlist);
                    refreshList();
                    // The freshly loaded list is written back through the manager with the modes
                    // set above.
                    savePlaylist();
                    // The new instance is handed to the service and marked with player type 3 only
                    // when the service was playing the old version of this list.
                    if(playlistIsCurrent) {
                        playerService.setPlaylist(playlist);
                        playerService.playerType = 3;
                    }
                    updateNowPlayingUi();
                    // After a reload while paused on this list, the blinking time display resumes,
                    // since updateNowPlayingUi does not start it.
                    if(playerService != null && isPlayingCurrentPlaylist() && playerService.getState() == AudioService.PlaybackState.Paused) {
                        if(blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so the list is rebuilt from resources; the answer
                // comes back as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This matches the LOADED branch except that nothing is saved here (the EXPAND
                // request asks the manager to save) and the now-playing display is left as is. The
                // refresh animation stops whether or not a playlist came back.
                boolean playlistIsCurrent = true;
                if(playerService == null || (playerService.getPlaylist() != null && !playerService.getPlaylist().isSameAs(playlist))) {
                    playlistIsCurrent = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1615203552_541e0879e7_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);
                    refreshList();
                    if(playlistIsCurrent) {
                        playerService.setPlaylist(playlist);
                        playerService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws if the status is not a constant name; only
                // ERROR_EXPANDING is acted on, by ending the refresh animation that expandPlaylist
                // started.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if(status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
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

    public class SetRingtoneReceiver
    extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    private static boolean isFirstRun = true;

    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

    //  Dialog identifiers
    private static final int DIALOG_ID_TRACK_INFO = 2;
    /**
     * showDialog and removeDialog key the managed dialogs by these ids: 2 is the finished
     * track-info dialog, 3 the progress dialog shown while info is fetched.
     */
    private static final int DIALOG_ID_GET_TRACK_INFO = 3;

    //  Context menu groups
    private static final int CONTEXT_MENU_GROUP_LOCAL_RINGTONE_SET_AS = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE_SET_AS = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_RINGTONE_SET_AS = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE_NOW_PLAYING = 4;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_QUEUE_FOR_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_REMOVE_FROM_QUEUE = 13;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY_NOW = 14;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY_ALTERNATIVE = 15;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_MARK_AS_STOPPED = 18;
    private static final int CONTEXT_MENU_GROUP_AUDIO_ITEM_CLEAR_FROM_CACHE = 19;

    //  Permission request codes
    private static final int CONTEXT_MENU_GROUP_LOCAL_RINGTONE = 1;
    /**
     * Request codes for the storage permission request; they reuse the values 1 to 3 of the first
     * three menu groups and come back in onRequestPermissionsResult to choose the ringtone type.
     */
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_RINGTONE = 3;

    /**
     * -1 means not yet resolved; onCreate fills it from StationNames.getTitleResId, and the share
     * actions pass it to StationNames.getStationName as the fallback text.
     */
    int
    themeSwatch = -1;

    /**
     * Cancelled with interruption in onStop and then dropped.
     */
    private CacheSyncTask
    cacheTask;

    /**
     * Set by cacheConnection once the cache service binds; until then the context-menu actions
     * fall back to startService intents addressed to AudioCacheService.
     */
    private AudioCacheService
    cacheService;
    private CacheSession
    cacheBinder;

    private boolean
    cacheBound;

    /**
     * The refresh action item from the options menu, or null when that item was removed or the
     * menu has not been created yet.
     */
    private MenuItem
    refreshMenuItem;
    /**
     * autoPlayPending asks for track 0 to start once both the list and the player are ready;
     * progressRunning records a refresh animation waiting for the menu item; needRefreshAction
     * keeps the refresh item in the menu. The last two are saved across recreation.
     */
    private boolean
    autoPlayPending,
    isRetaining,
    progressRunning,
    needRefreshAction;

    /**
     * serviceBound is set by playerConnection; bindInProgress keeps onStart and playTrack from
     * issuing a second bind while one is pending. onStop clears both.
     */
    private boolean
    serviceBound = false,
    bindInProgress = false;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackMode
    playbackMode = PlaybackMode.STREAM;

    /**
     * One Toast is reused so a new message replaces the text of the one on screen instead of
     * queuing behind it.
     */
    private Toast
    toast = null;

    /**
     * Overwritten by applyToolbarTheme, which onCreate calls and onToolbarSwatchReady calls again
     * with the toolbar swatch.
     */
    private int
    textColor = -536870913,
    accentColor = -536870913;

    int themeColor;

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * The three sound flags gate both the context-menu entries and their handlers, so with these
     * values no ringtone, notification or alarm entry is added; sharing is on. timeVisible is the
     * blink timer's toggle.
     */
    private boolean
    ringtoneAllowed = false,
    notificationAllowed = false,
    alarmAllowed = false,
    shareAllowed = true,
    shareActionEnabled = true,
    timeVisible = false;

    /**
     * -1 means nothing is pending. They carry a ringtone request across the permission dialogs and
     * the system settings screen; pendingRingtoneType holds the track index passed in from the
     * context menu.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    /**
     * Created with the activity, so runnables posted from the info-task callbacks run on the
     * thread that created it.
     */
    private final Handler handler = new Handler();

    protected RecyclerView
    recyclerView;
    protected LinearLayoutManager
    layoutManager;
    private AudioServiceReceiver
    audioReceiver;
    private LocalBroadcastManager
    localBroadcastManager;
    private PlaylistManagerReceiver
    playlistReceiver;
    private SetRingtoneReceiver
    ringtoneReceiver;
    private Playlist
    playlist;

    private ImageButton
    pauseButton,
    playButton,
    stopButton;
    private TextView
    timeCurrentView,
    trackTitleView;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 when absent; consumed once by
     * refreshList or playerConnection.
     */
    private int
    autoPlayTrack = -1;
    private AudioService
    playerService;
    private SeekBar
    seekBar;

    /**
     * Mirrors the text last passed to setTrackTitle; it is saved with the instance state and
     * compared with the no_track placeholder.
     */
    private String
    statusText;

    /**
     * Whether the track resources need expanding by the playlist manager; it decides between the
     * manager path and building the list directly.
     */
    private boolean
    playlistExpandable;

    /**
     * True while the track-info dialog should be shown; cleared by its OK button or by cancelling
     * it, and saved across recreation.
     */
    boolean
    showingTrackInfo;

    private View
    trackInfoView;

    /**
     * Vertical scroll of the info dialog, read from the live view in onSaveInstanceState and
     * applied again in onPrepareDialog.
     */
    int
    trackInfoScrollY;

    /**
     * The track-info texts are filled before the dialog is shown, read by onPrepareDialog, and
     * saved and restored with the instance state so a recreated dialog shows the same content.
     */
    String
    trackInfoTitle;
    String
    trackInfoAlbum;
    String
    trackInfoArtist;
    String
    trackInfoYear;
    String
    trackInfoShoutcast;
    String
    trackInfoDescription;

    /**
     * The item whose info is being fetched; while non-null it is saved, and a restored value
     * counts as an unfinished request.
     */
    AudioItem
    pendingItem;

    /**
     * The running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask
    trackInfoTask;

    /**
     * A stream URI for which stream info is skipped; canFetchInfo compares against it. volatile
     * makes writes from other threads visible to the UI thread.
     */
    volatile String
    lastBadHtml;

    /**
     * Applies the mode to the service, to the activity's playlist and to the REPEAT_MODE
     * preference, then shows the notification if one was given; the menu actions pass null so no
     * toast appears.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String notification) {
        if(playerService != null) {
            playerService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
            }
        }
        if(notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * The activity's list and the service's list may be separate instances, so both get the mode;
     * PLAYLIST_MODE is what getPlaylistMode reads first later on.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String notification) {
        if(playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist currentPlaylist = (playerService != null ? playerService.getPlaylist() : null);
        if(currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(notification != null && notification.length() > 0) {
            showToast(notification);
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the shared toast is created on first use and
     * its text replaced.
     */
    private void showToast(String message) {
        if(message == null || message.length() <= 0) {
            return;
        }
        if(toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if(toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Builds the share text for an item. A title gains a bracketed detail list: artist "B", album
     * "C" and year "1999" give "A (B, C, 1999)"; album and year alone give "A (C, 1999)"; only a
     * year gives "A (1999)". Remote items get their URI appended after a space, and an item with
     * no title falls back to its URI.
     */
    private String describeNowPlaying(AudioItem item) {
        String text = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if(hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if(hasArtist) {
                        details = details + artist;
                        if(hasAlbum) {
                            details = details + ", " + album;
                        }
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    } else if(!hasAlbum) {
                        if(hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if(hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // title is non-empty here, so a remote item gives "title uri", for example "A (B)
                // http-uri".
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if(uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The text, possibly empty, is inserted into the listening_to string resource.
        return getString(R.string.listening_to, text);
    }

    /**
     * Called from the info-task callbacks. The task fields are cleared at once so a later cancel
     * finds nothing to cancel, while the dialog work is posted: the progress dialog is removed
     * before the info dialog is filled and shown, with its scroll reset to the top.
     */
    void showTrackInfo(final AudioItem selectedItem, final StreamInfo info) {
        trackInfoTask = null;
        pendingItem = null;
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_ID_GET_TRACK_INFO);
                    fillTrackInfo(selectedItem, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);
                    canFetchInfo(selectedItem.uri);
                }
            });
        }
    }

    /**
     * With real stream info, the title gains a blank line and the current song, and the shoutcast
     * text lists status, listeners, peak, maximum and bitrate on separate lines. Without info only
     * title and description remain. Artist, album and year are cleared, so onPrepareDialog hides
     * those rows for streams.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcastText;
        // StreamInfo.empty() is compared by reference, so only that instance itself counts as no
        // info.
        if(info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = info.getCurrentSong().length() > 0
                ? item.title + lineSeparator + lineSeparator + info.getCurrentSong()
                : item.title;
            // A status of 0 reads as offline, any other value as online.
            shoutcastText = new StringBuilder()
                .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate)))
                .toString();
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

    //  Stream info is only fetched for a stream that did not fail before
    private boolean canFetchInfo(String uri) {
        // A null URI never qualifies; any other URI qualifies unless it equals lastBadHtml
        // exactly.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Hands newPlaylist to the service while keeping its position. When the service holds a
     * different instance of the same list, the new instance gets the index of the track the
     * service is playing; when the service holds a different list, the method returns and the
     * service keeps it. A service without a playlist simply receives the new one.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if(playerService != null && newPlaylist != null) {
            Playlist currentPlaylist = playerService.getPlaylist();
            if(currentPlaylist != null) {
                Playlist.ensureInitialized();
                // The sameness check compares against the activity's playlist field, not against
                // newPlaylist.
                if(!currentPlaylist.isSameInstance(playlist)) {
                    if(!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // A stored index of -1, or one whose item is not the service's current item,
                    // is rebuilt: the current item is looked up in the new list by item and then
                    // by URI. For example a track moved from index 4 to index 6 is found at 6; a
                    // missing track gives -1.
                    if(index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), playerService.getCurrentItem())) {
                        //  Look the playing track up in the new playlist
                        AudioItem currentItem = playerService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // is.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, which saveListState later
                // stores.
                newPlaylist.playerState = playerService.getState();
            }
            playerService.setPlaylist(newPlaylist);
            playerService.playerType = 3;
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resourceId = 0;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and a phone for the phone ringtone type; each failure shows its own toast. Only when
     * all pass does it start SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setRingtoneForItem(int index, int ringtoneType) {
        if(!isExternalStorageMounted()) {
            Toast t = Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG
            );
            t.show();
            return;
        }
        Playlist p = playlist;
        if(p != null) {
            AudioItem item = null;
            if(p.isValidIndex(index)) {
                item = p.getItem(index);
            }
            if(item != null) {
                if(item.type.isStream()) {
                    Toast t = Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG
                    );
                    t.show();
                } else if(!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast t = Toast.makeText(
                        this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG
                    );
                    t.show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", p.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * The index is set on the playlist first so the row is selected even without a player. The
     * item comes from the adapter, the service gets this playlist, and a play intent carries the
     * index. Clearing trackTitleView makes the next updateNowPlayingUi reload the title from the
     * service.
     */
    private void playTrack(int selectedIndex) {
        if(playlist != null) {
            playlist.setCurrentIndex(selectedIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        final AudioItem item = (adapter != null ? adapter.getItem(selectedIndex) : null);
        if(item == null || playerService == null) {
            return;
        }
        final AudioService player = playerService;
        player.setPlaylist(playlist);
        player.playerType = 3;
        player.setAutoPlay(false);
        Intent intent = new Intent(player.getPlayAction(), null, this, player.getClass());
        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", selectedIndex);
        startService(intent);
        trackTitleView = null;
        // Without a bound service the same play intent is used to bind; playerConnection then
        // refreshes the controls. When bound, the refresh happens now.
        if(!serviceBound) {
            bindInProgress = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateNowPlayingUi();
        }
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist is the
     * same list as the one shown.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (
            playerService != null
                && playlist != null
                && playlist.isSameAs(playerService.getPlaylist())
        );
    }

    @Override
    public void onTrackSelected(int selectedIndex)
    {
        // Negative positions, such as a row no longer in the adapter, are ignored.
        if(selectedIndex < 0) {
            return;
        }
        playTrack(selectedIndex);
        sendAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    // Timer to blink the "current time" view.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the time view between visible and invisible; timeVisible holds the
            // state the next tick applies.
            if(timeCurrentView != null) {
                if(timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Context-menu items carry the track index as their item id and the action as their group id;
     * an id of -1 is not a track item and goes to the superclass. Every handled group returns true
     * even when its checks stop it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if(trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case CONTEXT_MENU_GROUP_LOCAL_RINGTONE_SET_AS:
                // Setting a sound first needs write-settings permission, then storage permission;
                // the track index travels as the second argument through both steps.
                if(ringtoneAllowed) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_GROUP_LOCAL_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_GROUP_LOCAL_RINGTONE, trackIndex);
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE_SET_AS:
                if(notificationAllowed) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE, trackIndex);
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_ALARM_RINGTONE_SET_AS:
                if(alarmAllowed) {
                    if(canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_GROUP_ALARM_RINGTONE, trackIndex);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_GROUP_ALARM_RINGTONE, trackIndex);
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_SHARE_NOW_PLAYING:
                // Shares the selected row's description as plain text, falling back to the station
                // name when the description is empty.
                if(shareAllowed) {
                    Intent intent = null;
                    if(playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if(selectedItem != null) {
                            String message = describeNowPlaying(selectedItem);
                            if(message.length() == 0) {
                                message = getString(
                                    R.string.listening_to,
                                    StationNames.getStationName(this, themeSwatch)
                                );
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            t.show();
                        }
                    } else {
                        Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        t.show();
                    }
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            // Storing pendingItem before showDialog matters: onPrepareDialog for the progress
            // dialog reads it to pick and start the info task.
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_TRACK_INFO:
                if(playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if(selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(DIALOG_ID_GET_TRACK_INFO);
                    }
                }
                return true;
            // For downloadable non-stream items the file is fetched through the cache and played
            // afterwards: the play intent carries index, player type 3, playlist id, the manager's
            // action prefix, the title and a second PendingIntent that reloads the playlist file.
            // Both PendingIntents get fresh request codes so they do not match earlier ones.
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY:
                if(playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if(selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist playlistToPlay = playlist;
                        String selectedName = selectedItem.title;
                        Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                        audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if(playlistToPlay != null) {
                            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlistToPlay.id);
                        }
                        audioIntent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1615203552_541e0879e7_PlaylistManager.getActionPrefix()
                        );
                        if(selectedName != null && !selectedName.isEmpty()) {
                            audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", selectedName);
                        }
                        Intent playlistLoadIntent = Shoutcastradio_1615203552_541e0879e7_PlaylistManager.getLoadIntent(
                            this,
                            "Shoutcastradio_1615203552_541e0879e7_playlist.json"
                        );
                        audioIntent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                        //  The player is started once the cache has the file
                        PendingIntent playIntent = PendingIntent.getService(
                            this,
                            requestCode, audioIntent, 0
                        );
                        if(playIntent == null) {
                            Toast.makeText(
                                this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG
                            ).show();
                        } else {
                            // With the cache bound the download is requested directly; otherwise a
                            // DOWNLOAD intent carries the same URI, auto-play flag and
                            // PendingIntent.
                            if(cacheService != null) {
                                cacheService.download(selectedItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                    "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            sendAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                    }
                }
                return true;
            // Same download path without auto-play; the fallback intent sets AUTOPLAY to false and
            // carries no play intent.
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_QUEUE_FOR_DOWNLOAD:
                if(playlist != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if(selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
                        if(cacheService != null) {
                            cacheService.downloadIfMissing(selectedItem.uri);
                        } else {
                            Intent downloadIntent = new Intent(
                                "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class
                            );
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_REMOVE_FROM_QUEUE:
                // Cancelling a queued download needs the bound cache service; there is no intent
                // fallback.
                if(playlist != null && cacheService != null) {
                    final AudioItem selectedItem = playlist.getItem(trackIndex);
                    if(selectedItem != null) {
                        cacheService.cancelDownload(selectedItem.uri);
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY_NOW:
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_PLAY_ALTERNATIVE:
                playTrack(trackIndex);
                sendAnalyticsEventName();
                getActivityTitleForAnalytics();
                return true;
            // Pause and stop act only when this row is the current track of the list the service
            // is playing.
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_PAUSE:
                if(playerService != null && playlist != null
                        && playlist.isSameAs(playerService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    playerService.playerType = 3;
                    playerService.setAutoPlay(false);
                    startService(new Intent(playerService.getPauseAction(), null, this, playerService.getClass()));
                }
                return true;
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_STOP:
                if(playerService != null && playlist != null
                        && playlist.isSameAs(playerService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    playerService.playerType = 3;
                    playerService.setAutoPlay(false);
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
                return true;
            // For the playing row the player is stopped directly before the downloaded size is
            // reset to 0; for any other row only the size is reset, and only when the cache is
            // bound. The list is redrawn only if something was done.
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_MARK_AS_STOPPED:
                if(playerService != null && playlist != null) {
                    boolean playlistChanged = false;
                    if(playlist.isSameAs(playerService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        playerService.playerType = 3;
                        playerService.setAutoPlay(false);
                        playerService.stop();
                        if(cacheService != null) {
                            cacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        }
                        playlistChanged = true;
                    } else if(cacheService != null) {
                        cacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        playlistChanged = true;
                    }
                    if(playlistChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case CONTEXT_MENU_GROUP_AUDIO_ITEM_CLEAR_FROM_CACHE:
                // Deleting a cached file goes to the bound service or, without it, to a DELETE
                // intent with the URI.
                if(playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if(selectedItem != null) {
                        if(cacheService != null) {
                            cacheService.deleteDownload(selectedItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                "com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class
                            );
                            deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the long-press menu for a row, using the row index as every item's id. The track-info
     * entry needs an item; the sound entries need their flags (and a phone for the ringtone);
     * sharing needs shareAllowed. Invalid indexes get no menu items at all.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int selectedIndex) {
        if(playlist == null || !playlist.isValidIndex(selectedIndex)) {
            return;
        }
        AudioItem selectedItem = playlist.getItem(selectedIndex);
        if(selectedItem != null) {
            menu.setHeaderTitle(selectedItem.title);
            menu.add(
                CONTEXT_MENU_GROUP_AUDIO_ITEM_TRACK_INFO,
                selectedIndex,
                0,
                R.string.audio_context_menu_track_info
            );
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if(ringtoneAllowed && hasCellularPhone()) {
            menu.add(
                CONTEXT_MENU_GROUP_LOCAL_RINGTONE_SET_AS,
                selectedIndex,
                0,
                R.string.audio_context_menu_ringtone
            );
        }
        if(notificationAllowed) {
            menu.add(
                CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE_SET_AS,
                selectedIndex,
                0,
                R.string.audio_context_menu_notification_sound
            );
        }
        if(alarmAllowed) {
            menu.add(
                CONTEXT_MENU_GROUP_ALARM_RINGTONE_SET_AS,
                selectedIndex,
                0,
                R.string.audio_context_menu_alarm_sound
            );
        }
        if(shareAllowed) {
            menu.add(
                CONTEXT_MENU_GROUP_SHARE_NOW_PLAYING,
                selectedIndex,
                0,
                R.string.audio_context_menu_share
            );
        }
    }

    /**
     * On connect the cache service is taken from the binder and switched to this screen's cache
     * files. A disconnect clears cacheBound and cacheBinder.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            AudioCacheService theService = (AudioCacheService)(((ServiceBinder)service).serviceReference.get());
            Shoutcastradio_1615203552_541e0879e7.this.cacheService = theService;
            Shoutcastradio_1615203552_541e0879e7.this.cacheBound = true;
            theService.selectCache("audio_cache.dat");
            theService.setCacheFile("Shoutcastradio_1615203552_541e0879e7_cache.dat");
        }
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheBinder = null;
        }
    };

    /**
     * On connect the controls are refreshed and the blink resumes if the service is paused on this
     * list. Then the playlists are reconciled: if the service holds a non-empty copy of the same
     * list, the activity adopts that instance so both share one state; an empty or missing service
     * list is replaced by the activity's; a different non-empty list is left alone. Last, any
     * pending auto-play runs.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            playerService = (AudioService)(((ServiceBinder)service).serviceReference.get());
            serviceBound = true;
            updateNowPlayingUi();
            if(playerService != null && isPlayingCurrentPlaylist() && playerService.getState() == AudioService.PlaybackState.Paused) {
                if(blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if(playlist != null) {
                if(playerService != null) {
                    Playlist serviceList = playerService.getPlaylist();
                    // Adopting the service's instance keeps the current index and state in one
                    // object; the adapter is pointed at it too.
                    if(serviceList != null && serviceList.size() != 0) {
                        if(playlist.isSameAs(serviceList)) {
                            playlist = serviceList;
                            playerService.playerType = 3;
                            playerService.setAutoPlay(false);
                            PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
                            if(playlistAdapter != null) {
                                playlistAdapter.setPlaylist(serviceList);
                            }
                        }
                    } else {
                        playerService.setPlaylist(playlist);
                        playerService.playerType = 3;
                        playerService.setAutoPlay(false);
                    }
                    // An explicit track from the launch intent takes priority over the plain
                    // auto-play of track 0.
                    // As in refreshList, auto-play starts only when the service is stopped, or
                    // paused on another list.
                    boolean canAutoPlay = playerService.isStopped()
                            || (playerService.isPaused() && !playlist.isSameAs(playerService.getPlaylist()));
                    // An explicit track is tried once and both requests are cleared whether or not
                    // it started, so a later reconnect does not replay it.
                    if(autoPlayTrack >= 0) {
                        if(canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if(autoPlayPending) {
                        if(canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }
        }
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Asks the manager to load the saved playlist file, passing the maximum age; the answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1615203552_541e0879e7_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203552_541e0879e7_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }
        int id = view.getId();
        // Play restarts the playlist's current index, or index 0 without a playlist, and always
        // hands this playlist to the service first.
        if(id == R.id.play) {
            if(playerService != null) {
                playerService.setPlaylist(playlist);
                playerService.playerType = 3;
                Intent intent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                sendAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
            return;
        }
        if(id == R.id.pause) {
            if(playerService != null) {
                Intent intent = new Intent(playerService.getPauseAction(), null, this, playerService.getClass());
                startService(intent);
            }
            return;
        }
        if(id == R.id.stop) {
            if(playerService != null) {
                Intent intent = new Intent(playerService.getStopAction(), null, this, playerService.getClass());
                startService(intent);
            }
            return;
        }
        // While the service plays this list it moves to the previous track itself; otherwise only
        // the list's selection moves and the rows are redrawn.
        if(id == R.id.prev) {
            if(isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(playerService.getPreviousAction(), null, this, playerService.getClass());
                startService(intent);
                return;
            }
            if(playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
            return;
        }
        // Same as previous, with a manual advance when the list is not playing.
        if(id == R.id.next) {
            if(isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(playerService.getSkipAction(), null, this, playerService.getClass());
                startService(intent);
                return;
            }
            if(playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
            return;
        }
        if(id == R.id.indicator_shuffle) {
            // The current mode comes from getPlaylistMode, so the saved preference decides; the
            // toggle writes the opposite mode back.
            if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            return;
        }
        if(id == R.id.indicator_repeat) {
            // The mode starts from the playlist's current mode and moves to the next one.
            Playlist.RepeatMode mode = (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF);
            // Cycle order: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to OFF.
            switch(mode) {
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
     * Registers an empty playlist with the chosen modes as the manager's current one, then sends
     * EXPAND with the four resource arrays and the file to save to. The manager answers by
     * broadcast, and the refresh animation runs until the answer arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1615203552_541e0879e7_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615203552_541e0879e7/radio_playlist_50";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        // The skeleton is in place before the EXPAND request is sent.
        Shoutcastradio_1615203552_541e0879e7_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203552_541e0879e7_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203552_541e0879e7_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203552_541e0879e7_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203552_541e0879e7_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203552_541e0879e7_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use, otherwise points it at the current playlist, then restores
     * the saved scroll. With a bound player it also tries pending auto-play under the same rule as
     * playerConnection: the player must be stopped, or paused on another list.
     */
    private void refreshList() {
        if(recyclerView == null) {
            return;
        }
        if(recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                this,
                this,
                this,
                playlist,
                R.layout.audio_list_row_shoutcastradio_1615203552_541e0879e7
            );
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if(playlist != null && playerService != null) {
            //  Start the pending auto-play once the playlist is shown
            if(autoPlayTrack >= 0) {
                boolean playlistIsSame = playlist.isSameAs(playerService.getPlaylist());
                if(playerService.isStopped() || (playerService.isPaused() && !playlistIsSame)) {
                    playTrack(autoPlayTrack);
                }
                // The explicit track is cleared after one attempt; for plain auto-play the flag is
                // cleared after the attempt, and with nothing pending the method returns early.
                autoPlayTrack = -1;
            } else if(autoPlayPending) {
                boolean playlistIsSame = playlist.isSameAs(playerService.getPlaylist());
                if(playerService.isStopped() || (playerService.isPaused() && !playlistIsSame)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Saves the dialog and fetch state plus the loading flags; onCreate reads them back. The
     * dialog's scroll is read from its live view only while it is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key must match the one onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Called once per id until removeDialog discards the dialog. The info dialog's inflated view
     * is kept in trackInfoView so onPrepareDialog can fill it on every show; OK and cancel both
     * end showingTrackInfo. The progress dialog's cancel stops the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_ID_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            }
            case DIALOG_ID_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(
                    Shoutcastradio_1615203552_541e0879e7.this
                );
                dialog = progressDialog;
                progressDialog.setMessage(
                    getString(R.string.getting_track_info)
                );
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling with no task running does nothing; otherwise the dialog is
                        // removed so the next fetch creates a fresh one.
                        if(trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_ID_GET_TRACK_INFO);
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
     * Runs before every show of a managed dialog. For the info dialog it fills the texts; for the
     * progress dialog it starts the fetch that will replace it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_ID_TRACK_INFO) {
            // Each section's heading, divider and text are shown only when its text is non-empty
            // and set to GONE otherwise, so a stream with no artist shows no artist row at all.
            if(showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll is applied only when a description is present, since
                        // that is the part that scrolls.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            //  Restore the saved scroll position once laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == DIALOG_ID_GET_TRACK_INFO) {
            // The fetch path depends on the item: streams use ShoutcastInfoTask unless the URI is
            // in lastBadHtml, assets use AssetInfoTask on a file descriptor, and anything else
            // uses MediaInfoTask on the URI. Each stores its task so the dialog's cancel can stop
            // it.
            final AudioItem item = pendingItem;
            if(item != null) {
                if(item.type.isStream()) {
                    if(canFetchInfo(item.uri)) {
                        pendingItem = item;
                        ShoutcastInfoTask streamTask = new ShoutcastInfoTask(new ShoutcastInfoTask.Callback() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        });
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] {item.uri});
                        return;
                    }
                    // A skipped stream is shown at once with only its title and description.
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                // Shared by the asset and media tasks. A null result falls back to the list item's
                // own fields; the description always comes from the list item and the shoutcast
                // section is cleared.
                TrackInfoTask.Callback infoCallback = new TrackInfoTask.Callback() {
                    @Override
                    public void onTrackInfo(final AudioItem info) {
                        trackInfoTask = null;
                        pendingItem = null;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_ID_GET_TRACK_INFO);
                                AudioItem source = (info != null ? info : item);
                                trackInfoTitle = source.title;
                                trackInfoArtist = source.artist;
                                trackInfoAlbum = source.album;
                                trackInfoYear = source.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_ID_TRACK_INFO);
                            }
                        });
                    }
                };
                if(item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                    trackInfoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist.folder;
                        // Assets live under the playlist folder when one is set: folder "radio"
                        // and URI "a.mp3" give "radio/a.mp3". This reads playlist.folder, so the
                        // playlist must exist here.
                        String path = (folder != null && !"".equals(folder) ? folder + "/" + uri : uri);
                        // openFd throws IOException when the asset cannot be opened as a
                        // descriptor.
                        assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        return;
                    } catch(IOException ex) {
                        // On failure the fetch state is cleared and the item is shown with what
                        // the list already knows.
                        ex.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if(handler != null) {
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
                MediaInfoTask mediaTask = new MediaInfoTask(infoCallback);
                trackInfoTask = mediaTask;
                mediaTask.execute(new String[] {item.uri});
                return;
            }
            // With no pending item, for example after a restore with nothing to fetch, the
            // progress dialog is removed by a posted runnable, which runs after the current show
            // has finished.
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_ID_GET_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * The share item is pinned to the toolbar or removed, and the refresh item is kept only when
     * the list is expandable. A refresh that started before the menu existed (progressRunning) is
     * started again now that the item is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressRunning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Stores the scroll position first, since the expanded list redraws and
            // restoreListPosition reads it back.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                sendAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // The repeat items count as handled only when a playlist exists; otherwise they
                // fall through to the superclass.
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                String message = "";
                // With an active player the share text is the now-playing text (unless it is the
                // placeholder) plus the URI of a remote item; without one it describes the list's
                // current item; if everything is empty the station name is used.
                if((playerService != null) && playerService.isActive()) {
                    String trackName = playerService.getNowPlayingText();
                    if(trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackName);
                    }
                    AudioItem nowPlaying = playerService.getCurrentItem();
                    if(nowPlaying != null && nowPlaying.isRemote()) {
                        if(message.length() > 0) {
                            message = message + " ";
                        }
                        message += nowPlaying.uri;
                    }
                } else if(playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeNowPlaying(playlist.getCurrentItem());
                }
                if(message.length() == 0) {
                    message = getString(R.string.listening_to, StationNames.getStationName(this, themeSwatch));
                }
                Intent musicShareIntent = new Intent(Intent.ACTION_SEND);
                musicShareIntent.setType("text/plain");
                musicShareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(musicShareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if(playerService != null) {
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * A color of -1 means derive it: the contrast color of the toolbar theme's background. If that
     * theme is not found the previous textColor stays. The accent blends the toolbar background
     * with the text color. Play, pause and stop icons and both texts are tinted with the text
     * color.
     */
    private void applyToolbarTheme(int color) {
        if(color == -1) {
            final int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if(theme != 0) {
                color = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, theme));
                textColor = color;
            }
        } else {
            textColor = color;
        }
        accentColor = textColor;
        {
            final int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if(theme != 0) {
                accentColor = ThemeUtils.blendColors(ThemeUtils.getThemeBackgroundColor(this, theme), textColor);
            }
        }
        ImageView playImage = (ImageView)findViewById(R.id.play);
        if(playImage != null) {
            playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if(pauseImage != null) {
            pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)findViewById(R.id.track_title);
        if(titleText != null) {
            titleText.setTextColor(textColor);
        }
        TextView timeText = (TextView)findViewById(R.id.time_current);
        if(timeText != null) {
            timeText.setTextColor(textColor);
        }
        ImageView stopImage = (ImageView)findViewById(R.id.stop);
        if(stopImage != null) {
            stopImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Stores the request, then checks storage permission. If permission is missing, the user sees
     * a confirm dialog first when a rationale is due, otherwise the system request directly. If it
     * is already granted the sound is set now. The second argument is the track index from the
     * menu and becomes setRingtoneForItem's index.
     */
    private void requestRingtonePermission(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener yesNoCallback = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored code is used because this runs later, when the user
                                // confirms.
                                ActivityCompat.requestPermissions(
                                    Shoutcastradio_1615203552_541e0879e7.this,
                                    new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                    pendingRequestCode
                                );
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                };
                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    yesNoCallback,
                    cancelListener
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Request code 1 maps to the phone ringtone, 2 to the notification sound, 3 to the
            // alarm; any other code does nothing.
            switch(requestCode) {
                case CONTEXT_MENU_GROUP_LOCAL_RINGTONE:
                    setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE:
                    setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_GROUP_ALARM_RINGTONE:
                    setRingtoneForItem(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Both buttons share one callback, which tells them apart by the which argument; cancelling by
     * back or outside touch goes to the cancel listener.
     */
    private void showConfirmDialog(
        String message,
        DialogInterface.OnClickListener yesNoCallback,
        DialogInterface.OnCancelListener cancelListener
    )
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, yesNoCallback)
        .setNegativeButton(android.R.string.cancel, yesNoCallback)
        .setOnCancelListener(cancelListener)
        .create();
        dialog.show();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated with retained state; onPause clears the flag.
        isRetaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same container onCreate uses.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return activityHelper.isParentReachable(this, "material");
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
        // Candidate parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615203552_541e0879e7_activity_title);
    }

    private static String sendAnalyticsEventName() {
        // Gives "radio_event": "Radio" lower-cased plus the suffix.
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Acts only while the service plays this list. An active player gets its title reloaded when
     * trackTitleView was cleared, the time set from the position (-1 shows 0:00), and, while
     * playing, a progress update one second later; any earlier scheduled update is removed first
     * so only one chain of updates runs. The buttons always follow isPlaying.
     */
    private void updateNowPlayingUi() {
        if(playerService != null && isPlayingCurrentPlaylist()) {
            if(playerService.isActive()) {
                if(trackTitleView == null) {
                    setTrackTitle(playerService.getNowPlayingText());
                }
                final int timeMillis = playerService.getPosition();
                String timeText;
                if(timeMillis != -1) {
                    timeText = TimeFormatter.format(timeMillis);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);
                if(playerService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(playerService.isPlaying());
        }
    }
    /**
     * The time view is looked up lazily, since it lives in the inflated controls.
     */
    private void setTimeText(String timeText) {
        if(timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if(timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }
    /**
     * statusText is updated even when the view is missing, so saved state and the placeholder
     * checks still see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * Refreshes the seek bar and time text from the service and reschedules itself every second
     * while the service is playing; it stops on its own once playback ends. It posts on the seek
     * bar when present, otherwise on the time view.
     */
    private Runnable
    progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(playerService != null) {
                if(seekBar != null) {
                    final int progress = playerService.getPosition();
                    if(progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeText(TimeFormatter.format(progress));
                    } else {
                        // A position of -1 is passed on as is; SeekBar clamps it to the bottom of
                        // its range, while the text shows 0:00.
                        seekBar.setProgress(progress);
                        setTimeText("0:00");
                    }
                    if(playerService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                } else {
                    final int progress = playerService.getPosition();
                    if(progress != -1) {
                        setTimeText(TimeFormatter.format(progress));
                    } else {
                        setTimeText("0:00");
                    }
                    if(playerService.isPlaying()) {
                        timeCurrentView.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Exactly one of play and pause is visible: pause while the service plays this list, play
     * otherwise, so playing another station still shows play here.
     */
    private void updatePlayButtons(boolean playing) {
        final boolean playState = (playing && isPlayingCurrentPlaylist());
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(playState) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(playState) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the controls, wires the buttons, sets up the list, restores saved fields and reads
     * the launch extras. If the manager is not already loading, an expandable list is loaded
     * through it and any other list is built straight from resources; if it is loading, the screen
     * waits for the manager's broadcast and only restarts the refresh animation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615203552_541e0879e7_activity_title);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id the controls layout gives its own root.
            controlsStub.setInflatedId(View.NO_ID);
            View inflatedView = controlsStub.inflate();
            if(inflatedView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        //  Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once; a value already set is kept.
        if(themeSwatch == -1) {
            themeSwatch = StationNames.getTitleResId(this);
        }
        boolean isRestartWithRequest = false;
        // isRestartWithRequest becomes true when the info dialog was open or a fetch was pending,
        // so the load below does not apply the one-day age limit.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            isRestartWithRequest = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingItem != null) {
                isRestartWithRequest = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        boolean fromNotification = false;
        if(intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play runs only on a fresh start that did not come from the notification: a rotation
        // restores state and a notification tap returns to running playback, and neither restarts
        // it.
        autoPlayPending = (savedInstanceState == null && !fromNotification);
        if(!Shoutcastradio_1615203552_541e0879e7_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1615203552_541e0879e7_track_types,
                R.array.Shoutcastradio_1615203552_541e0879e7_track_files
            );
            if(playlistExpandable) {
                needRefreshAction = true;
                long intervalMillis = 0;
                if(!showingTrackInfo && !isRestartWithRequest) {
                    // 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; with a dialog being restored
                    // the age passed is 0.
                    intervalMillis = 1000L * 60L * 60L * 24L;
                }
                loadPlaylist(intervalMillis);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615203552_541e0879e7/radio_playlist_50";
                builder = builder.withResources(
                    this,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_files,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_titles,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_descriptions,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_types
                );
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.ownerClassName = getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // A fresh start computes the flags here; a restored start already has them from the
            // saved state.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_types,
                    R.array.Shoutcastradio_1615203552_541e0879e7_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            if(Shoutcastradio_1615203552_541e0879e7_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
        // The colors come from the theme until onToolbarSwatchReady supplies the real swatch.
        applyToolbarTheme(-1);
    }

    /**
     * Binds the player with player type 3 and the cache service, registers the three local
     * receivers once each, and refreshes the controls from whatever service is already known.
     */
    @Override
    public void onStart() {
        super.onStart();
        playbackMode = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !bindInProgress) {
            bindInProgress = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            // The cache bind shares the player's guard, so it happens only when a player bind is
            // issued too.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if(ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if(playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlayingUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The list position is stored on every pause so a later refreshList can scroll back to it.
        super.onPause();
        saveListState();
        isRetaining = false;
    }

    /**
     * Saves an expandable list unless a save is already running, cancels the cache task, unbinds
     * the services, unregisters every receiver, and clears view fields so they are looked up again
     * after restart. The refresh animation stops since the menu may be rebuilt.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(playlistExpandable && !Shoutcastradio_1615203552_541e0879e7_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if(cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if(serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindInProgress = false;
        }
        if(cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if(audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clearing trackTitleView also makes the next updateNowPlayingUi reload the title from the
        // service.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists the ad state is reset and the manager's status decides: a list left
        // EXPANDED is expanded again, a SAVED one is reloaded with a one-day age limit, and any
        // other status does nothing.
        if(playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203552_541e0879e7_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The running info task is cancelled and fetch state cleared; the blink timer is stopped
        // last so no tick touches the time view afterwards.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        playerService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int color) {
        // A background of -1 means no swatch color: the controls keep their background but the
        // text colors are still applied.
        if(backgroundColor != -1) {
            themeColor = backgroundColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if(controls != null) {
                controls.setBackgroundColor(themeColor);
            }
        }
        applyToolbarTheme(color);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the user to grant write-settings access through the system screen for this package,
     * started with request code 50. onActivityResult then checks the permission again and
     * continues to the storage step; declining or cancelling clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        final DialogInterface.OnClickListener yesNoCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            yesNoCallback,
            cancelListener
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted code sets the sound for the stored track index. An empty grantResults array,
        // as when the request is interrupted, sets nothing. The pending request is cleared in
        // every case, including codes handed to the superclass.
        switch(requestCode) {
            case CONTEXT_MENU_GROUP_LOCAL_RINGTONE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_GROUP_NOTIFICATION_RINGTONE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_GROUP_ALARM_RINGTONE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Settings.System.canWrite exists from Android 6.0 on; older versions need no runtime grant,
     * so true is returned.
     */
    private boolean canWriteSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //  Not required < 6.0
            return Settings.System.canWrite(this);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings screen, a granted permission continues to the storage step
        // with the stored request; a refusal drops it.
        if(requestCode == 50) {
            if(canWriteSettings()) {
                if(pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setContentView()
    {
        // The views looked up in onCreate, such as the controls stub, the recycler and the ad
        // container, come from this layout.
        setContentView(R.layout.audio_main);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only or shared storage is treated as unavailable.
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean hasCellularPhone() {
        final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no
        // cellular phone.
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Registers the activity's list as the manager's current playlist, then sends SAVE with the
     * file name; the PLAYLIST_SAVED broadcast is not acted on.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615203552_541e0879e7.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1615203552_541e0879e7_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203552_541e0879e7_playlist.json");
        Shoutcastradio_1615203552_541e0879e7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private SharedPreferences getPrefs() {
        // A private preferences file shared by name, separate from the per-activity getPreferences
        // file used for the list position.
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved PLAYLIST_MODE wins; valueOf throws if the stored name is not a ShuffleMode
     * constant. Without one, the playlist's mode is used, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        String saved = (prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null);
        if(saved != null) {
            mode = Playlist.ShuffleMode.valueOf(saved);
        }
        // Without a saved mode, the playlist or the player decides.
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.shuffleMode;
            } else if(playerService != null) {
                mode = playerService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void restoreListPosition() {
        // Uses the activity's own preferences; a first run scrolls to position 0.
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if(layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if(layoutManager != null) {
            // -1 means no row is fully visible, for example a single tall row, and is stored as 0.
            // The playlist's player state and current index go into the same commit, and
            // playerState must be non-null for name().
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(itemIndex == -1) {
                itemIndex = 0;
            }
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if(editor != null) {
                    editor.putInt("listIndex", itemIndex);
                    if(playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * With the refresh item present its action view is expanded and progressRunning is false;
     * without it, progressRunning is set so onCreateOptionsMenu starts the animation once the item
     * exists.
     */
    private void startRefreshAnimation() {
        boolean fallback = false;
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            fallback = true;
        }
        progressRunning = fallback;
    }

    private void stopRefreshAnimation() {
        // Clearing progressRunning also keeps a later onCreateOptionsMenu from restarting the
        // animation.
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

}
