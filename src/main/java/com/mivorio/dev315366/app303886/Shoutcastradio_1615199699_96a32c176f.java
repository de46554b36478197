/*
 * Runs a radio playlist screen that shows a list of stations in a RecyclerView and controls
 * playback through a bound AudioService and an AudioCacheService. onStart binds both services and
 * registers three local broadcast receivers, and onStop undoes all of it; the receivers feed
 * playback state, position, now-playing text and playlist-manager results back into the control
 * bar and the list. The playlist is built directly from resource arrays when it is not expandable.
 * Otherwise it comes from the playlist manager service, which passes its result through a static
 * shared playlist and then announces it with a broadcast. Track info is fetched asynchronously
 * while progress dialog 3 is shown, and the result is displayed in dialog 2. Setting a track as
 * ringtone, notification or alarm sound first passes through the write-settings and
 * storage-permission steps.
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
 * The activity is its own click, item-click and context-menu listener, so the control buttons and
 * the list adapter all report back to this one instance. The service connects asynchronously after
 * onStart, which is why most methods check audioService and playlist for null before using them.
 */
public class Shoutcastradio_1615199699_96a32c176f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean autoStartEnabled = true;
    /**
     * Shared by every instance of this activity; isParentReachable delegates to it with the
     * "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Starting value of both tint colors. applyToolbarColor keeps it when it is passed -1 and the
     * toolbar theme attribute does not resolve.
     */
    private static final int DEFAULT_PRIMARY_COLOR = 0xdfffffff;
    /**
     * The list shown in the RecyclerView. It is replaced by the service's own instance on connect
     * when isSameAs matches, and by the manager's shared playlist on load and expand broadcasts.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSession cacheSession;
    /**
     * Obtained in onCreate. All three receivers register and unregister through it, so they only
     * receive broadcasts sent through the same local manager inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Looked up lazily by resetProgress and nulled in onStop. Code that uses it checks it for null
     * and falls back to updating only the time text.
     */
    private SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText. It also hosts the postDelayed calls of
     * progressUpdater and is the view that the blinker hides and shows.
     */
    private TextView currentTimeView;
    /**
     * Nulled in onStop and in playTrack. updateNowPlayingUi treats null as the signal to reload
     * the title from the service.
     */
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState only while
     * that dialog is up, is reset to 0 for each new info display, and is restored after layout in
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo text fields hold the sections of dialog 2. setTrackInfo fills them, they are
     * saved and restored across recreation, and a null or empty value hides its section when the
     * dialog is prepared.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before showDialog(3), saved under
     * GettingTrackInfo, and cleared when the fetch finishes, fails or is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch. It is cancelled in onDestroy and when the user cancels progress
     * dialog 3.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream's uri by isNewHtml. A stream whose uri equals this value skips the
     * network fetch and shows empty stream info.
     */
    volatile String lastBadHtml;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * True only on a fresh launch that did not come from a notification. The first of
     * onServiceConnected and refreshPlaylistAdapter to find both a playlist and a service may
     * start track 0, and then clears this flag.
     */
    private boolean initialLoadPending;
    /**
     * The last text passed to setTrackTitle. It is saved as StatusText so the title survives
     * recreation, and compared with no_track to decide whether a stop blanks the title.
     */
    private String statusText;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item whose action view shows expand progress. It is null before the menu
     * exists and when the menu drops the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that progress was requested before refreshMenuItem existed, so that
     * onCreateOptionsMenu can start it later. It is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists.
     */
    private boolean refreshActionPending;
    /**
     * True while dialog 2 is up. The OK button and cancel clear it, and it is saved so that a
     * recreated activity knows the dialog was open.
     */
    boolean showingTrackInfo;
    /**
     * -1 means not yet resolved. onCreate fills it from StationNames, and the share actions use it
     * for the fallback station name.
     */
    int defaultTitleResId = -1;
    /**
     * Whether the playlist comes from the manager service. It controls the refresh item, the
     * reloads in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Pending sound request: the type (1 ringtone, 2 notification sound, 3 alarm sound) and the
     * track position. These carry the request across the permission dialogs and results, and -1 in
     * either field means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Kept so that showToast reuses one Toast and only changes its text for each new message.
     */
    private Toast toast = null;
    private int primaryColor = DEFAULT_PRIMARY_COLOR;
    private int secondaryColor = DEFAULT_PRIMARY_COLOR;
    /**
     * Background color for the music_controls bar, taken from onToolbarSwatchReady.
     */
    private int toolbarSwatchColor;
    /**
     * Set from the binder in onServiceConnected and nulled only in onDestroy. It stays set after
     * onStop unbinds, so a non-null value does not mean the service is bound.
     */
    private AudioService audioService;
    /**
     * serviceBound and bindingInProgress together stop onStart from binding twice.
     * bindingInProgress is set before bindService, and onStop clears both flags when the bind had
     * completed.
     */
    private boolean serviceBound = false;
    private boolean cacheServiceBound;
    private boolean bindingInProgress = false;
    private AudioCacheService audioCacheService;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * These flags decide which context-menu entries and which share action appear, and whether the
     * matching context actions run. The three sound entries start disabled and share starts
     * enabled.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = true;
    /**
     * Flipped on each blinker tick to alternate the time view between visible and invisible.
     */
    private boolean timeBlinkOn = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted by the info
     * callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Taken from the AutoPlayTrack intent extra, where -1 means none. It takes priority over
     * initialLoadPending and is consumed on its first use.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Builds the share sentence for an item: the title, then album, artist and year in parentheses
     * when any of them exists, then the uri for remote items. Without a title it uses the bare
     * uri. For example, title "News", album "Live" and artist "Band" give "News (Live, Band)". A
     * null item, or an item with neither title nor uri, formats an empty string into listening_to.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            } else {
                String text;
                boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
                boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
                boolean hasYear = (audioItem.year == null || audioItem.year.length() <= 0) ? false : true;
                // The parentheses are added only when at least one detail exists, so a title on
                // its own never gets an empty "()".
                if (hasAlbum || hasArtist || hasYear) {
                    String details = title + " (";
                    // Details are joined with ", " in the fixed order album, artist, year, each
                    // included only if it is present.
                    if (hasAlbum) {
                        String withAlbum = details + audioItem.album;
                        if (hasArtist) {
                            withAlbum = withAlbum + ", " + audioItem.artist;
                        }
                        if (hasYear) {
                            details = withAlbum + ", " + audioItem.year;
                        } else {
                            details = withAlbum;
                        }
                    } else if (hasArtist) {
                        details = details + audioItem.artist;
                        if (hasYear) {
                            details = details + ", " + audioItem.year;
                        }
                    } else if (hasYear) {
                        details = details + audioItem.year;
                    }
                    text = details + ")";
                } else {
                    text = title;
                }
                // Remote items also carry their uri after a space, so the shared text points at
                // the stream itself.
                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.uri;
                }
                nowPlayingText = text;
            }
        }
        // The result is always wrapped in the listening_to format string, with the built text as
        // its single argument.
        return getString(R.string.listening_to, new Object[]{nowPlayingText});
    }

    /**
     * Maps service broadcasts onto the control bar. Every broadcast is dropped unless the service
     * is playing this activity's playlist, so playback started from another screen leaves these
     * controls untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1615199699_96a32c176f.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateAsString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name, because valueOf throws on null or
                // on an unknown name.
                switch (AudioService.PlaybackState.valueOf(stateAsString)) {
                    // Preparing shows the service's title and the pause button, and resets the
                    // seek bar and the time to zero for the new track.
                    case Preparing:
                        if (Shoutcastradio_1615199699_96a32c176f.this.audioService != null) {
                            Shoutcastradio_1615199699_96a32c176f.this.setTrackTitle(Shoutcastradio_1615199699_96a32c176f.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1615199699_96a32c176f.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615199699_96a32c176f.this.stopBlinking();
                        if (Shoutcastradio_1615199699_96a32c176f.this.seekBar != null) {
                            Shoutcastradio_1615199699_96a32c176f.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText("0:00");
                        break;
                    // Stopped resets progress and shows the play button. The title is blanked
                    // unless it currently reads no_track, so the no-track message survives a stop.
                    case Stopped:
                        Shoutcastradio_1615199699_96a32c176f.this.resetProgress();
                        Shoutcastradio_1615199699_96a32c176f.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1615199699_96a32c176f.this.stopBlinking();
                        if (Shoutcastradio_1615199699_96a32c176f.this.statusText != null && !Shoutcastradio_1615199699_96a32c176f.this.statusText.equals(Shoutcastradio_1615199699_96a32c176f.this.getString(R.string.no_track))) {
                            Shoutcastradio_1615199699_96a32c176f.this.setTrackTitle("");
                        }
                        break;
                    // Playing goes through updateNowPlayingUi, which also restarts the
                    // once-a-second progress loop.
                    case Playing:
                        Shoutcastradio_1615199699_96a32c176f.this.updateNowPlayingUi();
                        Shoutcastradio_1615199699_96a32c176f.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1615199699_96a32c176f.this.stopBlinking();
                        break;
                    // Paused shows the play button and starts blinking the time as the paused cue.
                    case Paused:
                        Shoutcastradio_1615199699_96a32c176f.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1615199699_96a32c176f.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // After any state change the whole list is rebound, so the rows redraw with the
                // new playback state.
                RecyclerView.Adapter listAdapter = Shoutcastradio_1615199699_96a32c176f.this.recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar both the bar and the time text follow the position. Without one,
                // only the time text updates.
                if (Shoutcastradio_1615199699_96a32c176f.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1615199699_96a32c176f.this.seekBar.setProgress(seekPosition);
                    Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    return;
                }
                int seekPosition2 = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText(TimeFormatter.format(seekPosition2));
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. While the service is stopped and the title is not
                // no_track, incoming text is replaced with a blank, which keeps the title that the
                // Stopped case cleared blank.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = Shoutcastradio_1615199699_96a32c176f.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1615199699_96a32c176f.this.audioService != null && Shoutcastradio_1615199699_96a32c176f.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1615199699_96a32c176f.this.statusText != null && !Shoutcastradio_1615199699_96a32c176f.this.statusText.equals(Shoutcastradio_1615199699_96a32c176f.this.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                Shoutcastradio_1615199699_96a32c176f.this.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is excluded first and has no effect here. Only ERROR reaches this
                // point, and its message replaces the title when the message is non-null.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1615199699_96a32c176f.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * On a background thread, reconciles each playlist item's cache record with the files on
     * storage and with what the service is playing. It returns whether any record changed, and
     * onPostExecute rebinds the list only in that case. The activity field must be set before
     * execute, because every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1615199699_96a32c176f activity;

        CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean changed;
            // Without a playlist or a cache service there is nothing to reconcile, and the result
            // is false.
            if (this.activity.playlist == null || this.activity.audioCacheService == null) {
                if (this.activity.playlist != null) {
                    AudioCacheService audioCacheService = this.activity.audioCacheService;
                }
                changed = false;
            } else {
                // The two cache settings are read once, so the whole scan uses one consistent pair
                // of values.
                boolean saveToStorage = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With a service, the loop also syncs the playing item's state. Without one, the
                // simpler loop below only checks the files.
                if (this.activity.audioService != null) {
                    boolean isCurrentPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service plays another list, AudioItem.empty() stands in for the
                    // current item. isCurrentItem is then only acted on together with
                    // isCurrentPlaylist, which is false in that case.
                    AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    changed = false;
                    // isCancelled is checked on each pass, so the cancel(true) in onStop ends the
                    // scan between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.matches(currentItem);
                            if (this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A record marked as saved to storage is demoted when saving is
                                // turned off or its file is gone.
                                if (cacheItem.savedToStorage) {
                                    if (!(saveToStorage && this.activity.isSavedFileAvailable(cacheItem.storageFileName))) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (saveToStorage && this.activity.isSavedFileAvailable(cacheItem.storageFileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State cacheState = cacheItem.state;
                                // With auto-download on, queued items that are downloadable and
                                // not streams are started. Otherwise, a PLAYING or STREAMING mark
                                // left on an item that is not the service's current one becomes
                                // STOPPED.
                                if (autoDownload && cacheState == CacheItem.State.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.trackType.isStream()) {
                                        this.activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.State.PLAYING || cacheState == CacheItem.State.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item then takes its state from the service: STREAMING or
                            // PLAYING while it plays, PAUSED while it is paused. A stopped service
                            // leaves the record as it is.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    this.activity.audioCacheService.setState(uri, this.activity.audioService.isStreaming() ? CacheItem.State.STREAMING : CacheItem.State.PLAYING);
                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.State.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the storage checks run. Each continue skips an item
                    // whose record already agrees with storage, so changed is set only when a
                    // record is actually rewritten.
                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.savedToStorage) {
                                    if (saveToStorage && this.activity.isSavedFileAvailable(cacheItem.storageFileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (saveToStorage && this.activity.isSavedFileAvailable(cacheItem.storageFileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean bool) {
            // The list is rebound only if the task was not cancelled and something changed. bool
            // comes from Boolean.valueOf in doInBackground and is therefore non-null.
            if (!isCancelled() && bool.booleanValue() && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's results. LOADED and EXPANDED adopt the static shared
         * playlist with this screen's repeat and shuffle modes. NOT_LOADED falls back to expanding
         * from resources. An ERROR whose status is ERROR_EXPANDING ends the refresh progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is decided before this.playlist is replaced. The service gets the new list
                // only if it had no list or was playing the old version of this one, so playback
                // of another playlist is not switched over.
                boolean updateService = Shoutcastradio_1615199699_96a32c176f.this.audioService != null && (Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist() == null || Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615199699_96a32c176f.this.playlist));
                Playlist.RepeatMode repeatMode = Shoutcastradio_1615199699_96a32c176f.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615199699_96a32c176f.this.getPlaylistMode();
                // A null shared playlist means there is nothing to adopt, and the current list
                // stays in place.
                Playlist sharedPlaylist = Shoutcastradio_1615199699_96a32c176f_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist != null) {
                    Shoutcastradio_1615199699_96a32c176f.this.playlist = sharedPlaylist;
                    Shoutcastradio_1615199699_96a32c176f.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615199699_96a32c176f.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1615199699_96a32c176f.this.syncServicePlaylist(Shoutcastradio_1615199699_96a32c176f.this.playlist);
                    Shoutcastradio_1615199699_96a32c176f.this.refreshPlaylistAdapter();
                    // Only a loaded list is saved back here. An expanded list is saved by the
                    // manager itself, because expandPlaylist sends SAVE_AFTER_EXPANDING.
                    Shoutcastradio_1615199699_96a32c176f.this.savePlaylist();
                    if (updateService) {
                        Shoutcastradio_1615199699_96a32c176f.this.audioService.setPlaylist(Shoutcastradio_1615199699_96a32c176f.this.playlist);
                        Shoutcastradio_1615199699_96a32c176f.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1615199699_96a32c176f.this.updateNowPlayingUi();
                    // The new list object needs the paused blink restarted when the service is
                    // paused on this playlist.
                    if (Shoutcastradio_1615199699_96a32c176f.this.audioService != null && Shoutcastradio_1615199699_96a32c176f.this.isPlayingThisPlaylist() && Shoutcastradio_1615199699_96a32c176f.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1615199699_96a32c176f.this.startBlinking();
                    }
                }
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load rebuilds the list from resources, and expandPlaylist also starts
                // the refresh progress.
                Shoutcastradio_1615199699_96a32c176f.this.expandPlaylist();
                return;
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = Shoutcastradio_1615199699_96a32c176f.this.audioService != null && (Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist() == null || Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615199699_96a32c176f.this.playlist));
                Playlist.RepeatMode repeatMode2 = Shoutcastradio_1615199699_96a32c176f.getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode2 = Shoutcastradio_1615199699_96a32c176f.this.getPlaylistMode();
                Playlist sharedPlaylist2 = Shoutcastradio_1615199699_96a32c176f_PlaylistManager.getSharedPlaylist();
                if (sharedPlaylist2 != null) {
                    Shoutcastradio_1615199699_96a32c176f.this.playlist = sharedPlaylist2;
                    Shoutcastradio_1615199699_96a32c176f.this.playlist.repeatMode = repeatMode2;
                    Shoutcastradio_1615199699_96a32c176f.this.playlist.shuffleMode = shuffleMode2;
                    Shoutcastradio_1615199699_96a32c176f.this.syncServicePlaylist(Shoutcastradio_1615199699_96a32c176f.this.playlist);
                    Shoutcastradio_1615199699_96a32c176f.this.refreshPlaylistAdapter();
                    if (updateService) {
                        Shoutcastradio_1615199699_96a32c176f.this.audioService.setPlaylist(Shoutcastradio_1615199699_96a32c176f.this.playlist);
                        Shoutcastradio_1615199699_96a32c176f.this.audioService.playerType = 3;
                    }
                }
                // Progress ends after an expand result whether or not a shared playlist was
                // available.
                Shoutcastradio_1615199699_96a32c176f.this.stopRefreshProgress();
                return;
            }
            // SAVED is excluded and has no effect here. For ERROR, the STATUS extra must be a
            // PlaylistStatus name, because valueOf throws on an unknown one.
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1615199699_96a32c176f.this.stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Blinks the elapsed time view while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        // Each tick flips the time view's visibility, so it shows on one tick and hides on the
        // next. stopBlinking stops the timer and leaves the view visible.
        @Override
        public final void run() {
            if (Shoutcastradio_1615199699_96a32c176f.this.currentTimeView != null) {
                if (Shoutcastradio_1615199699_96a32c176f.this.timeBlinkOn) {
                    Shoutcastradio_1615199699_96a32c176f.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1615199699_96a32c176f.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1615199699_96a32c176f.this.timeBlinkOn = !Shoutcastradio_1615199699_96a32c176f.this.timeBlinkOn;
            }
        }
    });

    /**
     * Refreshes the seek bar and time text and reposts itself one second later only while the
     * service is playing, so a pause or stop ends the loop by itself. A position of -1 shows as
     * 0:00. It reposts on the seek bar when there is one, and on the time view otherwise.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1615199699_96a32c176f.this.audioService != null) {
                if (Shoutcastradio_1615199699_96a32c176f.this.seekBar != null) {
                    int position = Shoutcastradio_1615199699_96a32c176f.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1615199699_96a32c176f.this.seekBar.setProgress(position);
                        Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1615199699_96a32c176f.this.seekBar.setProgress(position);
                        Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText("0:00");
                    }
                    if (Shoutcastradio_1615199699_96a32c176f.this.audioService.isPlaying()) {
                        Shoutcastradio_1615199699_96a32c176f.this.seekBar.postDelayed(Shoutcastradio_1615199699_96a32c176f.this.progressUpdater, 1000);
                        return;
                    }
                    return;
                }
                int position2 = Shoutcastradio_1615199699_96a32c176f.this.audioService.getPosition();
                if (position2 != -1) {
                    Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText(TimeFormatter.format(position2));
                } else {
                    Shoutcastradio_1615199699_96a32c176f.this.setCurrentTimeText("0:00");
                }
                if (Shoutcastradio_1615199699_96a32c176f.this.audioService.isPlaying()) {
                    Shoutcastradio_1615199699_96a32c176f.this.currentTimeView.postDelayed(Shoutcastradio_1615199699_96a32c176f.this.progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Records the type and track, then handles three cases. If the storage permission is missing
     * and Android advises a rationale, it shows a confirm dialog before asking. If it is missing
     * without that advice, it asks directly. If it is already granted, it sets the sound at once.
     * The type doubles as the permission request code, which is how onRequestPermissionsResult
     * tells the three sound types apart.
     */
    private void requestStoragePermissionAndSet(int type, int track) {
        this.pendingPermissionType = type;
        this.pendingPermissionTrack = track;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK goes on to request the permission. Cancel and any other button
                        // clear the pending request, so a later result cannot act on it.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615199699_96a32c176f.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
                                return;
                            default:
                                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
                return;
            }
        }
        // The menu types 1, 2 and 3 become ringtone types 1, 2 and 4, the values
        // getRingtoneTypeName accepts. For example, the alarm entry (type 3) sets type 4, the
        // alarm sound.
        switch (type) {
            case 1:
                setAsRingtone(track, 1);
                break;
            case 2:
                setAsRingtone(track, 2);
                break;
            case 3:
                setAsRingtone(track, 4);
                break;
            default:
                break;
        }
        // In the synchronous path the request is complete, so the pending fields are cleared here.
        this.pendingPermissionType = -1;
        this.pendingPermissionTrack = -1;
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Takes the service from the binder and then reconciles playlists. A service with no list,
        // or an empty one, gets this list with autoplay off. A service already holding the same
        // list makes this activity adopt the service's instance. A different list stays on the
        // service. Finally, a pending autoplay index, or the initial track 0, is started if the
        // conditions allow it.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Shoutcastradio_1615199699_96a32c176f.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1615199699_96a32c176f.this.serviceBound = true;
            Shoutcastradio_1615199699_96a32c176f.this.updateNowPlayingUi();
            if (Shoutcastradio_1615199699_96a32c176f.this.audioService != null && Shoutcastradio_1615199699_96a32c176f.this.isPlayingThisPlaylist() && Shoutcastradio_1615199699_96a32c176f.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1615199699_96a32c176f.this.startBlinking();
            }
            if (Shoutcastradio_1615199699_96a32c176f.this.playlist != null && Shoutcastradio_1615199699_96a32c176f.this.audioService != null) {
                Playlist serviceList = Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    Shoutcastradio_1615199699_96a32c176f.this.audioService.setPlaylist(Shoutcastradio_1615199699_96a32c176f.this.playlist);
                    Shoutcastradio_1615199699_96a32c176f.this.audioService.playerType = 3;
                    Shoutcastradio_1615199699_96a32c176f.this.audioService.setAutoPlay(false);
                } else if (Shoutcastradio_1615199699_96a32c176f.this.playlist.isSameAs(serviceList)) {
                    // Adopting the service's object puts both sides on one instance, so index
                    // changes made through the service appear in this list and in the adapter.
                    Shoutcastradio_1615199699_96a32c176f.this.playlist = serviceList;
                    Shoutcastradio_1615199699_96a32c176f.this.audioService.playerType = 3;
                    Shoutcastradio_1615199699_96a32c176f.this.audioService.setAutoPlay(false);
                    PlaylistAdapter listAdapter = (PlaylistAdapter) Shoutcastradio_1615199699_96a32c176f.this.recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(serviceList);
                    }
                }
                // Autoplay is allowed only when the service is stopped, or paused on another list.
                // For example, a service paused on this same playlist stays paused when the
                // activity reopens.
                boolean canAutoPlay = Shoutcastradio_1615199699_96a32c176f.this.audioService.isStopped() || (Shoutcastradio_1615199699_96a32c176f.this.audioService.isPaused() && !Shoutcastradio_1615199699_96a32c176f.this.playlist.isSameAs(Shoutcastradio_1615199699_96a32c176f.this.audioService.getPlaylist()));
                if (Shoutcastradio_1615199699_96a32c176f.this.autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615199699_96a32c176f.this.playTrack(Shoutcastradio_1615199699_96a32c176f.this.autoPlayTrackIndex);
                    }
                    // The autoplay request is consumed even when it could not play, so it fires at
                    // most once.
                    Shoutcastradio_1615199699_96a32c176f.this.autoPlayTrackIndex = -1;
                    Shoutcastradio_1615199699_96a32c176f.this.initialLoadPending = false;
                } else if (Shoutcastradio_1615199699_96a32c176f.this.initialLoadPending) {
                    if (canAutoPlay) {
                        Shoutcastradio_1615199699_96a32c176f.this.playTrack(0);
                    }
                    Shoutcastradio_1615199699_96a32c176f.this.initialLoadPending = false;
                }
            }
        }

        // Only the bound flag drops; the audioService reference is kept.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Shoutcastradio_1615199699_96a32c176f.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Takes the cache service from the binder, selects audio_cache.dat, and then merges this
        // screen's own cache file, in that order.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Shoutcastradio_1615199699_96a32c176f.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1615199699_96a32c176f.this.cacheServiceBound = true;
            Shoutcastradio_1615199699_96a32c176f.this.audioCacheService.selectCache("audio_cache.dat");
            Shoutcastradio_1615199699_96a32c176f.this.audioCacheService.mergeCache("Shoutcastradio_1615199699_96a32c176f_cache.dat");
        }

        // The audioCacheService reference is kept, while the bound flag and cacheSession are
        // cleared.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Shoutcastradio_1615199699_96a32c176f.this.cacheServiceBound = false;
            Shoutcastradio_1615199699_96a32c176f.this.cacheSession = null;
        }
    };

    /**
     * Inflates the control bar, wires the buttons, restores the saved UI state, and then gets the
     * playlist in one of three ways. When the manager is idle and the list is expandable, it asks
     * the manager to load. When the list is not expandable, it builds the list from resource
     * arrays. When a load is already running, it waits for that load's broadcast.
     */
    @Override
    public void onCreate(Bundle savedState) {
        boolean playerStarted = false;
        super.onCreate(savedState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615199699_96a32c176f_activity_title);
        // The radio controls layout is inflated into the stub. If inflation returns null, the stub
        // is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the ids from the inflated layout rather than overriding the root's id.
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // Each control button is looked up only if not yet cached, and is wired to onClick only
        // when the layout contains it.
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
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // -1 marks the station title resource as unresolved, so it is looked up only once.
        if (this.defaultTitleResId == -1) {
            this.defaultTitleResId = StationNames.getTitleResId(this);
        }
        boolean trackInfoRequested;
        if (savedState != null) {
            // A saved pending info item counts as an open info request. That switches the load
            // below from the one-day age limit to 0.
            trackInfoRequested = savedState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoRequested;
            this.lastBadHtml = savedState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                trackInfoRequested = true;
            }
            this.trackInfoTitle = savedState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedState.getString("TrackInfoArtist");
            this.trackInfoYear = savedState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            // The restored status text is put back into the title view at once, before the service
            // has reconnected.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionPending = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }
        Intent initialIntent = getIntent();
        if (initialIntent != null) {
            this.autoPlayTrackIndex = initialIntent.getIntExtra("AutoPlayTrack", -1);
            // Launches from a notification do not autoplay, which the next line folds into
            // initialLoadPending.
            playerStarted = initialIntent.getBooleanExtra("fromNotification", false);
        }
        // For example, a fresh launcher start gives true, while recreation (savedState present) or
        // a notification tap gives false.
        this.initialLoadPending = savedState == null && !playerStarted;
        if (!Shoutcastradio_1615199699_96a32c176f_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199699_96a32c176f_track_types, R.array.Shoutcastradio_1615199699_96a32c176f_track_files);
            if (this.playlistExpandable) {
                this.refreshActionPending = true;
                // 86400000 ms is one day, the age limit passed with the load request. While track
                // info is showing or pending, 0 is passed instead.
                loadPlaylist(!this.showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                // This id must match the one in expandPlaylist; isSameAs comparisons with
                // the service depend on it.
                builder.id = "Shoutcastradio_1615199699_96a32c176f/radio_playlist_8";
                // withResources reads the file, title, description and type arrays in that order
                // to build the items.
                Playlist.Builder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615199699_96a32c176f_track_files, R.array.Shoutcastradio_1615199699_96a32c176f_track_titles, R.array.Shoutcastradio_1615199699_96a32c176f_track_descriptions, R.array.Shoutcastradio_1615199699_96a32c176f_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // A load is already running. After recreation the restored flags are kept, and on a
            // fresh start they are recomputed from the resources. Refresh progress is shown only
            // while the manager is expanding.
            if (savedState == null) {
                boolean isExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199699_96a32c176f_track_types, R.array.Shoutcastradio_1615199699_96a32c176f_track_files);
                this.playlistExpandable = isExpandable;
                this.refreshActionPending = isExpandable;
            }
            if (Shoutcastradio_1615199699_96a32c176f_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // The hardware volume keys adjust playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The rotation is read from the default display of the window service.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 asks applyToolbarColor to take the tint from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * For expandable playlists, reads the manager's last status after a restart. EXPANDED expands
     * again, SAVED reloads with the one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615199699_96a32c176f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys that onCreate reads back; the key names, including LastBad7Html, must match
     * in both places. The scroll offset is written only while the info dialog is up, so otherwise
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds both services unless a bind is done or under way, registers each receiver not already
     * registered, and then refreshes the now-playing UI. onStop reverses each of these steps.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.bindingInProgress)) {
            this.bindingInProgress = true;
            // The START action and the PLAYER_TYPE extra travel on the bind intent.
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent bindIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard as the audio service, so both are
            // bound or neither is.
            bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            // The DEFAULT category is added to each filter as well as the actions.
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
        updateNowPlayingUi();
    }

    /**
     * Hands the playlist to the manager through the static shared slot and asks it to save to the
     * named JSON file. The slot is filled before startService so the list is in place when the
     * manager runs.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615199699_96a32c176f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199699_96a32c176f_playlist.json");
        Shoutcastradio_1615199699_96a32c176f_PlaylistManager.setSharedPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync,
     * unbinds both services, unregisters the receivers and drops the cached views. The views are
     * looked up again on next use, and stopRefreshProgress collapses the refresh action.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1615199699_96a32c176f_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding also clears bindingInProgress, which lets the next onStart bind again.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindingInProgress = false;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Cancels any info fetch before the activity goes, and stops the blinker after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
        if (timeBlinker != null) timeBlinker.stop();
    }

    /**
     * Marks that a configuration change is retaining state. onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The list position and player state are saved on each pause, so they survive even if the
     * process is killed later.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.retainingConfig = false;
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) replaced by 0, in the
     * activity's private preferences, together with the playlist's player state and current index.
     * restoreListPosition reads listIndex back. commit writes synchronously.
     */
    void saveListState() {
        if (this.layoutManager != null) {
            int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i == -1) {
                i = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", i);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The share item is pinned to the toolbar or removed, depending on showShareAction. The
     * refresh item is kept only while refreshActionPending is set, and progress requested before
     * the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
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
        if (this.refreshActionPending) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(mi, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handled stays true for items fully dealt with here. The shuffle items change the mode and
     * are then also passed to the superclass, as are repeat items when there is no playlist and
     * any unknown item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getRadioEventName();
                getActivityTitleForAnalytics();
                break;
            // This entry only shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            // Builds the share text. When the service is active, it uses the service's now-playing
            // text plus the remote uri. Otherwise it uses the playlist's current item. If both
            // give nothing, it shares the station name.
            case R.id.share:
                String trackTitle = "";
                if (this.audioService == null || !this.audioService.isActive()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        trackTitle = buildNowPlayingText(this.playlist.getCurrentItem());
                    }
                } else {
                    String serviceTitle = this.audioService.getNowPlayingText();
                    // Empty text and the no_track placeholder are left out, so the station-name
                    // fallback below can apply.
                    if (!(serviceTitle == null || serviceTitle.length() <= 0 || serviceTitle.equals(getString(R.string.no_track)))) {
                        trackTitle = getString(R.string.listening_to, new Object[]{serviceTitle});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackTitle.length() > 0) {
                            trackTitle = trackTitle + " ";
                        }
                        trackTitle = trackTitle + currentItem.uri;
                    }
                }
                if (trackTitle.length() == 0) {
                    trackTitle = getString(R.string.listening_to, new Object[]{StationNames.getStationName(this, this.defaultTitleResId)});
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", trackTitle);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The group id picks the action and the item id carries the track position, matching
     * onCreateContextMenu. Groups 1 to 3 set sounds, 4 shares, 6 shows info, and 11 to 19 drive
     * downloads and playback. Every group listed returns true, even when its action did nothing,
     * and only an unknown group or item id -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    // Sounds need write-settings access first. requestWriteSettingsPermission
                    // comes back through onActivityResult with code 50, which then continues with
                    // requestStoragePermissionAndSet.
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(1, itemId);
                        break;
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                        break;
                    }
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(2, itemId);
                        break;
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                        break;
                    }
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(3, itemId);
                        break;
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                        break;
                    }
                }
                break;
            case 4:
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            // Unlike the toolbar share, this always describes the pressed row's
                            // item, whatever is playing.
                            String trackTitle = buildNowPlayingText(audioItem);
                            if (trackTitle.length() == 0) {
                                trackTitle = getString(R.string.listening_to, new Object[]{StationNames.getStationName(this, this.defaultTitleResId)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", trackTitle);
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
            case 6:
                if (this.playlist != null) {
                    AudioItem infoItem = this.playlist.getItem(itemId);
                    if (infoItem != null) {
                        // The item is stored before showDialog(3), because onPrepareDialog for
                        // that dialog reads it to start the fetch.
                        this.pendingTrackInfoItem = infoItem;
                        showDialog(3);
                    }
                }
                break;
            // Downloads the track and plays it afterwards. The play intent for this track and
            // playlist is wrapped in a PendingIntent for the cache service to fire, along with a
            // PendingIntent that loads the playlist file. Streams and items that are not
            // downloadable are skipped. Without a bound cache service, the same request is sent as
            // a DOWNLOAD intent.
            case 11:
                if (this.playlist != null) {
                    AudioItem playItem = this.playlist.getItem(itemId);
                    if (playItem != null && playItem.isDownloadable() && !playItem.trackType.isStream()) {
                        // Each PendingIntent takes its own request code from RequestCodes.next, so
                        // two requests with matching intents do not collapse into one.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = playItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615199699_96a32c176f_PlaylistManager.getKeyPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615199699_96a32c176f_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615199699_96a32c176f_playlist.json");
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pi = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pi != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(playItem.uri, false, true, pi);
                            } else {
                                Intent cacheEnqueue = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheEnqueue.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", playItem.uri);
                                cacheEnqueue.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                cacheEnqueue.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pi);
                                startService(cacheEnqueue);
                            }
                            getRadioEventName();
                            getActivityTitleForAnalytics();
                            return true;
                        }
                        // Reached only when the PendingIntent could not be created.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download without playback. It uses the bound service's downloadIfMissing when one is
            // bound, and a DOWNLOAD intent with AUTOPLAY false otherwise.
            case 12:
                if (this.playlist != null) {
                    AudioItem downloadItem = this.playlist.getItem(itemId);
                    if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.trackType.isStream()) {
                        if (this.audioCacheService == null) {
                            Intent cacheEnqueue2 = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheEnqueue2.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", downloadItem.uri);
                            cacheEnqueue2.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(cacheEnqueue2);
                            return true;
                        }
                        this.audioCacheService.downloadIfMissing(downloadItem.uri);
                    }
                }
                break;
            // Cancelling needs the bound cache service; without one this does nothing.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem cancelItem = this.playlist.getItem(itemId);
                    if (cancelItem != null) {
                        this.audioCacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getRadioEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only on the track the service is currently playing from this
            // playlist, so the menu cannot pause some other playback.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Resets the track's downloaded size to 0. If the track is the one playing from this
            // list, playback stops first. The list is rebound only when something was reset.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean updated = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stop();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                        }
                        updated = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setDownloadedSize(this.playlist.getUri(itemId), 0);
                        updated = true;
                    }
                    if (updated) {
                        RecyclerView.Adapter listAdapter2 = this.recyclerView.getAdapter();
                        if (listAdapter2 != null) {
                            listAdapter2.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the download, through the bound service or a DELETE intent when none is
            // bound.
            case 19:
                if (this.playlist != null) {
                    AudioItem deleteItem = this.playlist.getItem(itemId);
                    if (deleteItem != null) {
                        if (this.audioCacheService == null) {
                            Intent cacheDelete = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheDelete.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", deleteItem.uri);
                            startService(cacheDelete);
                            return true;
                        }
                        this.audioCacheService.deleteDownload(deleteItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Called from the fetch callbacks. It clears the task state at once, then, on the main thread,
     * replaces progress dialog 3 with info dialog 2, starting from scroll position 0.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo parsedStreamInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1615199699_96a32c176f.this.removeDialog(3);
                    Shoutcastradio_1615199699_96a32c176f.this.setTrackInfo(item, parsedStreamInfo);
                    Shoutcastradio_1615199699_96a32c176f.this.trackInfoScrollY = 0;
                    Shoutcastradio_1615199699_96a32c176f.this.showingTrackInfo = true;
                    Shoutcastradio_1615199699_96a32c176f.this.showDialog(2);
                    Shoutcastradio_1615199699_96a32c176f.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * With parsed stream info, the title gets the current song after a blank line, and the
     * Shoutcast section lists the status, current and unique listeners, peak, maximum and bitrate,
     * one per line. Without it, only the title and description are set. Artist, album and year are
     * always blanked here, so those sections of dialog 2 are hidden.
     */
    private void setTrackInfo(AudioItem item, StreamInfo parsedStreamInfo) {
        String shoutcastText;
        if (parsedStreamInfo != null && parsedStreamInfo != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // For example, item title "Station" and song "Song" give "Station", a blank line, then
            // "Song". An empty song title leaves just the item title.
            this.trackInfoTitle = parsedStreamInfo.getSongTitle().length() > 0 ? item.title + newline + newline + parsedStreamInfo.getSongTitle() : item.title;
            // A non-zero status reads as online and 0 as offline.
            shoutcastText = getString(parsedStreamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(parsedStreamInfo.currentListeners), Integer.valueOf(parsedStreamInfo.uniqueListeners)}) + newline
                    + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(parsedStreamInfo.peakListeners)}) + newline
                    + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(parsedStreamInfo.maxListeners)}) + newline
                    + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(parsedStreamInfo.bitrate)});
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * True for any non-null uri that differs from lastBadHtml, and false for null.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. Cancelling the
     * dialog goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Runs each time a managed dialog is shown, so the dialog's content is refreshed even when the
     * dialog object is reused.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        String titleText;
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is track info. Each section is hidden when its text is empty, and shown
        // otherwise.
        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be showing and its view has been
            // inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A missing title still shows the track_has_no_title text rather than hiding
                    // the title.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText = getString(R.string.track_has_no_title);
                    } else {
                        titleText = this.trackInfoTitle;
                    }
                    titleView.setText(titleText);
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog's views are laid out.
                        // It is restored only in this branch, where a description is shown.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1615199699_96a32c176f.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
            }
            return;
        }
        // Dialog 3 starts the fetch for pendingTrackInfoItem. Streams use ShoutcastInfoTask,
        // unless the uri equals lastBadHtml, which shows empty info instead. Assets are read
        // through AssetInfoTask, and other items use RemoteInfoTask. Every path ends in
        // showTrackInfo.
        if (id == 3) {
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.trackType.isStream()) {
                    if (isNewHtml(item.uri)) {
                        this.pendingTrackInfoItem = item;
                        ShoutcastInfoTask task = new ShoutcastInfoTask(new ShoutcastInfoListener() {
                            @Override
                            public final void onShoutcastInfo(StreamInfo info) {
                                Shoutcastradio_1615199699_96a32c176f.this.showTrackInfo(item, info);
                            }
                        });
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                this.pendingTrackInfoItem = item;
                final StreamInfoListener infoListener = new StreamInfoListener() {
                    @Override
                    public final void onStreamInfo(StreamInfo info) {
                        Shoutcastradio_1615199699_96a32c176f.this.showTrackInfo(item, info);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    this.trackInfoTask = assetTask;
                    try {
                        String fileName = item.uri;
                        // The asset path is prefixed with the playlist folder when there is one.
                        // For example, folder "music" and uri "a.mp3" open "music/a.mp3".
                        String basePath = this.playlist != null ? this.playlist.folder : null;
                        if (!(basePath == null || "".equals(basePath))) {
                            fileName = basePath + "/" + fileName;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.mainHandler != null) {
                            this.mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1615199699_96a32c176f.this.showTrackInfo(item, StreamInfo.empty());
                                }
                            });
                        }
                    }
                } else {
                    RemoteInfoTask streamTask = new RemoteInfoTask(infoListener);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                }
            } else if (this.mainHandler != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1615199699_96a32c176f.this.removeDialog(3);
                        Toast.makeText(Shoutcastradio_1615199699_96a32c176f.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Dialog 2 inflates the info layout into trackInfoView, which onPrepareDialog fills; its OK
     * and cancel both clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog whose
     * cancel stops the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1615199699_96a32c176f.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1615199699_96a32c176f.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // The fetch is cancelled and the dialog removed only while a task exists.
                        // Removing it makes the next showDialog(3) create a fresh dialog.
                        if (Shoutcastradio_1615199699_96a32c176f.this.trackInfoTask != null) {
                            Shoutcastradio_1615199699_96a32c176f.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1615199699_96a32c176f.this.trackInfoTask = null;
                            Shoutcastradio_1615199699_96a32c176f.this.pendingTrackInfoItem = null;
                            Shoutcastradio_1615199699_96a32c176f.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * -1 means take the primary color from the toolbar theme's text color; if that attribute does
     * not resolve, the current color is kept. The secondary color is the theme's accent, falling
     * back to the primary. The primary color then tints the play, pause and stop icons and the
     * title and time text.
     */
    private void applyToolbarColor(int primaryColor2) {
        if (primaryColor2 == -1) {
            int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryColor2 = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeResId));
                this.primaryColor = primaryColor2;
            }
        } else {
            this.primaryColor = primaryColor2;
        }
        this.secondaryColor = this.primaryColor;
        int themeResId2 = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId2 != 0) {
            this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeResId2), this.primaryColor);
        }
        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTv = (TextView) findViewById(R.id.track_title);
        if (trackTitleTv != null) {
            trackTitleTv.setTextColor(this.primaryColor);
        }
        TextView currentTimeTv = (TextView) findViewById(R.id.time_current);
        if (currentTimeTv != null) {
            currentTimeTv.setTextColor(this.primaryColor);
        }
        ImageView stopImageView = (ImageView) findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows pause instead of play only when playing is true and the service is playing this
     * playlist. 8 and 0 are View.GONE and View.VISIBLE.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isCurrent = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isCurrent ? 8 : 0);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isCurrent ? 0 : 8);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved state still holds the
     * latest title.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Sets the list's index, then, if the adapter has an item at that position and a service
     * exists, hands the service this playlist and sends the play action with the index.
     * trackTitleView is nulled so that updateNowPlayingUi reloads the title. If the service is no
     * longer bound, it is bound again with the same play intent.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter listAdapter2 = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = listAdapter2 != null ? listAdapter2.getItem(trackIndex) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindingInProgress = true;
                bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlayingUi();
        }
    }

    /**
     * The view is looked up on first use and after onStop.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Does nothing unless the service is playing this playlist. An active service gets its
     * position shown, and the progress loop is restarted while it plays; an inactive one shows
     * 0:00.
     */
    void updateNowPlayingUi() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                if (this.trackTitleView == null) {
                    // The title is reloaded only when trackTitleView has been dropped (in onStop
                    // or playTrack), so a title set by broadcasts is not overwritten on every
                    // call.
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int pos = this.audioService.getPosition();
                setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    // Starts the once-a-second progress loop, removing a pending callback first so
                    // repeated calls run one loop.
                    this.currentTimeView.removeCallbacks(this.progressUpdater);
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Both objects must exist and the activity's playlist must match the service's playlist by
     * isSameAs. Most receivers and UI updates use this check, so broadcasts about another
     * playlist are ignored here.
     */
    private boolean isPlayingThisPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * Needs the time view to exist. It stops the timer and leaves the view visible, whichever
     * blink phase it was in.
     */
    private void stopBlinking() {
        if (this.timeBlinker != null && this.currentTimeView != null) {
            this.timeBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (this.timeBlinker != null) {
            this.timeBlinker.start();
        }
    }

    /**
     * Called on Stopped: the seek bar is looked up if needed and reset, and the time is reset to
     * 0:00.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * No cache service, or a null or empty name, counts as no file. Otherwise the file is checked
     * under the cache service's path.
     */
    private boolean isSavedFileAvailable(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
    }

    // Hands the new playlist to the service, keeping the service's current track selected when it is the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service holds this activity's current list object itself, no index is
                // recomputed.
                if (!servicePlaylist.isSameInstance((Object) this.playlist)) {
                    // A service playing a different list is left alone entirely.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's index is trusted only if its item is the same as the
                    // service's current item. Otherwise the current item is searched for in the
                    // new list with indexOf and then by uri. For example, if index 2 no longer
                    // matches and the current item's uri sits at position 4 in the new list, 4 is
                    // chosen.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not found or not valid leaves the new list's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, so saveListState records
                // the right value.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Play hands the service this list and plays its current index, or 0 without a list. Previous
     * and next go through the service while it plays this list, and otherwise move the list's own
     * index. Shuffle toggles between two modes, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                        getRadioEventName();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter prevAdapter = this.recyclerView.getAdapter();
                        if (prevAdapter != null) {
                            prevAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter nextAdapter = this.recyclerView.getAdapter();
                        if (nextAdapter != null) {
                            nextAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                case R.id.indicator_repeat:
                    // A missing playlist or repeat mode counts as OFF, so the first tap selects
                    // ONE_TRACK.
                    Playlist.RepeatMode repeatMode = (this.playlist != null && this.playlist.repeatMode != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Looks first at the saved preference, then the playlist's mode, then the service's mode, and
     * finally defaults to SEQUENTIAL. A stored name that is not a ShuffleMode makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPlayerPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode playlistMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Updates the local list and the service's list, so both agree, and saves the mode under
     * PLAYLIST_MODE. getPlaylistMode reads it back from there first.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMsg) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Pushes the mode to the service and the local list, saves it under REPEAT_MODE, and shows the
     * toast if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * A preferences file shared by name, opened with mode 0 (MODE_PRIVATE).
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
    }

    /**
     * Empty messages are ignored, and a non-empty one replaces the text of the single reused
     * Toast.
     */
    private void showToast(String message) {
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

    /**
     * Checks, in order, that storage is mounted, a playlist exists, the index is valid, the track
     * is not a stream, and for type 1 that the device has a phone radio. Each failed check shows
     * its own toast. On success, SetRingtoneService receives the item, the playlist folder and the
     * type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem sourceItem = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    sourceItem = this.playlist.getItem(trackIndex);
                }
                if (sourceItem != null) {
                    if (sourceItem.trackType.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", sourceItem);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only 1, 2 and 4 have names; setAsRingtone is called only with these values from this class.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Before API 23 there is no runtime write-settings permission, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * OK opens the system write-settings screen for this package with request code 50, which
     * onActivityResult handles. Cancel or dismissal clears the pending request.
     */
    private void requestWriteSettingsPermission(final int type, final int track) {
        this.pendingPermissionType = type;
        this.pendingPermissionTrack = track;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        Shoutcastradio_1615199699_96a32c176f.this.startActivityForResult(intent, 50);
                        return;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
                        return;
                    default:
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                        Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionType = -1;
                Shoutcastradio_1615199699_96a32c176f.this.pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE marks a device
     * without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the manager to load the JSON file within the given age. The answer comes back as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615199699_96a32c176f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199699_96a32c176f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts a playlist with this screen's id and modes into the shared slot, passes the four
     * resource arrays, asks the manager to save after expanding, and shows refresh progress.
     * PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING status, ends the progress.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199699_96a32c176f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615199699_96a32c176f_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.id = "Shoutcastradio_1615199699_96a32c176f/radio_playlist_8";
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615199699_96a32c176f_PlaylistManager.setSharedPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615199699_96a32c176f_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615199699_96a32c176f_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615199699_96a32c176f_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615199699_96a32c176f_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199699_96a32c176f_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter once and later only swaps its playlist, then restores the saved scroll
     * position. The autoplay logic repeats onServiceConnected's, so whichever of the two first
     * sees both a playlist and a service starts the pending or initial track.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615199699_96a32c176f));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                }
            }
            restoreListPosition();
            if (this.playlist == null || this.audioService == null) {
                return;
            }
            if (this.autoPlayTrackIndex >= 0) {
                boolean isCurrent = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrent)) {
                    playTrack(this.autoPlayTrackIndex);
                }
                this.autoPlayTrackIndex = -1;
                this.initialLoadPending = false;
            } else if (this.initialLoadPending) {
                boolean isCurrent2 = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrent2)) {
                    playTrack(0);
                }
                this.initialLoadPending = false;
            }
        }
    }

    /**
     * Scrolls to the row stored by saveListState, or to 0 when nothing was stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int i = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(i);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns "radio_event".
     */
    private static String getRadioEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Negative positions are ignored, and any other position is played.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getRadioEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * When the menu item does not exist yet, the flag stays set and onCreateOptionsMenu starts the
     * progress later.
     */
    private void startRefreshProgress() {
        this.progressWhenReady = true;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.progressWhenReady = false;
        }
    }

    /**
     * Collapses the refresh action if it exists and always clears the deferred request.
     */
    private void stopRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.progressWhenReady = false;
    }

    /**
     * The item id is the track position and the group id is the action, matching
     * onContextItemSelected. Track info needs a non-null item, and the ringtone entry also needs a
     * phone radio.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity title string doubles as the analytics title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615199699_96a32c176f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Parent class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Request codes 1 to 3 come from requestStoragePermissionAndSet. The pending fields are
     * cleared after every result, including other request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request codes 1 to 3 are the sound types and map to ringtone types 1, 2 and 4.
                // An empty grant array, e.g. after an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingPermissionTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionTrack = -1;
    }

    /**
     * Code 50 is the return from the write-settings screen. If access was granted and a request is
     * still pending, it continues to the storage-permission step; if not, the request is dropped.
     * super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (!(this.pendingPermissionType == -1 || this.pendingPermissionTrack == -1)) {
                        requestStoragePermissionAndSet(this.pendingPermissionType, this.pendingPermissionTrack);
                        break;
                    }
                } else {
                    this.pendingPermissionType = -1;
                    this.pendingPermissionTrack = -1;
                    break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A swatch color of -1 leaves the controls background unchanged. The on-surface color then
     * re-tints the controls, where -1 again means take the color from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor2, int onSurfaceColor) {
        if (primaryColor2 != -1) {
            this.toolbarSwatchColor = primaryColor2;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarSwatchColor);
            }
        }
        applyToolbarColor(onSurfaceColor);
    }

    /** The info helpers' first step (as inline in onPrepareDialog): no task, no pending item. */
    void clearTrackInfo() {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
    }
}
