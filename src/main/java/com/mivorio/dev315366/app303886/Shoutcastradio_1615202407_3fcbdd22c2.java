/*
 * Shows a list of radio streams and audio tracks, plays them through a bound AudioService, and
 * keeps a bound AudioCacheService's per-track download marks in line with what is playing. The
 * track list is either built straight from resource arrays or loaded, expanded and saved as JSON
 * by a playlist manager service. That service's results arrive as local broadcasts, which replace
 * the activity's playlist, hand it to the audio service and redraw the RecyclerView. onStart binds
 * the services and registers the receivers, and onStop unbinds and unregisters them, so the
 * receiver fields are null between those calls. Context-menu choices open a track info dialog,
 * share text, start cache downloads, or set a track as a system sound once the write-settings and
 * storage permissions are granted.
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

/**
 * Serves as the click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener. PlaylistAdapter therefore calls back into onTrackSelected and
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1615202407_3fcbdd22c2 extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    /**
     * The list that is shown and handed to the audio service. It is replaced whenever the playlist
     * manager broadcasts a loaded or expanded list, and for an expandable list it stays null until
     * then.
     */
    private Playlist playlist;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here after
     * a background metadata fetch update dialogs on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Static, so every instance of this activity shares it; isParentReachable delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Holds the display rotation captured at the end of onCreate, or -1 when no display was
     * returned.
     */
    private int lastRotation = -1;
    private static boolean firstRun = true;
    /**
     * Lays out the list, and is also read in saveListScrollPosition and used to scroll back in
     * restoreListScrollPosition.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Dropped when the cache service disconnects, because it belongs to that connection.
     */
    private CacheSession playlistLoader;
    /**
     * Cancelled and cleared in onStop, so a sync pass does not keep running after the cache
     * service is unbound.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Inflated each time onCreateDialog builds dialog 2. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * True from the moment dialog 2 is shown until its OK button or a cancel. It is saved across
     * recreation and checked before the dialog is filled.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog. It is saved on recreation, reset to 0 for each
     * new fetch, and applied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These strings are the text fields of the track info dialog. They are set by setTrackInfo or
     * by the metadata callback, saved in onSaveInstanceState under matching keys, and read back in
     * onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while progress dialog 3 is up. It is parcelled on save,
     * so onCreate can tell that a fetch was cut off.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata or stream-info task, kept so that cancelling the progress dialog and
     * onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL compared in isDifferentFromLastHtml. A stream whose URL equals it skips the stream-info
     * request and shows the dialog with empty info.
     */
    volatile String lastBadHtml;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 when there is none. It is
     * used once, by whichever of onServiceConnected or refreshTrackList first has both the
     * playlist and the service.
     */
    private int autoPlayTrack = -1;
    /**
     * Set only on a fresh launch that did not come from the notification. It asks for track 0 to
     * play once when no explicit track was given.
     */
    private boolean autoPlayPending;
    /**
     * True when the resource arrays describe a list the playlist manager must expand. The list is
     * then loaded, saved and refreshed through that service instead of being built in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu, and is saved across recreation.
     */
    private boolean refreshNeeded;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Null before the options menu is built or once the refresh action has been removed. The
     * refresh animation expands and collapses this item's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was requested while no menu item existed, so
     * onCreateOptionsMenu can start it later. It is also saved across recreation.
     */
    private boolean progressRunning;

    /**
     * Starts at -1 and is filled once in onCreate from StationNames.getTitleResId. It is later
     * passed to StationNames.getStationName to build fallback share text.
     */
    int accentColor = -1;

    // Request type and track index kept while the needed permissions are requested
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    // Player type read from the podcast preferences
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * The last text given to setTrackTitle. onCreate restores it after recreation, and it is
     * compared with the no-track string to decide whether a stop should blank the title.
     */
    private String statusText;
    /**
     * A single toast that is reused, so repeated mode toggles replace its message instead of
     * stacking new toasts.
     */
    private Toast statusToast = null;

    // Colors for the track title, time and transport buttons
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * The last theme color other than -1 received in onToolbarSwatchReady, used as the transport
     * bar's background.
     */
    private int toolbarSwatchColor;

    // For receiving notifications about the state of the external services
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set when the connection is made and nulled only in onDestroy. It is null until the first
     * bind completes, so most UI code checks it before use.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean serviceBound = false;
    /**
     * Stops onStart from binding a second time while a bind is still pending. onStop clears it
     * together with serviceBound after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * Tells onStop whether the cache service connection has to be unbound.
     */
    private boolean cacheServiceBound;

    // Context menu and share options
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private TextView currentTimeView;
    /**
     * The blink phase: each timer tick applies it to the time label's visibility and then flips
     * it.
     */
    private boolean trackTitleToggle = false;
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * These are looked up lazily and kept. onStop nulls trackTitleView and seekBar but leaves
     * these three buttons.
     */
    private ImageButton playButton, pauseButton, stopButton;

    /**
     * Once the audio service is bound, this brings the transport bar up to date, shares the
     * playlist with the service and runs any pending one-time auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(final ComponentName name, IBinder service)
        {
            // Bound to AudioService, cast the IBinder and get AudioService instance
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Refreshes the time label, the title and the play/pause buttons now that the
            // service's state can be read.
            updateTransportState();

            // The labelled block lets the early exits below skip the remaining steps with break
            // instead of deeper nesting.
            _insertPlaylist: {
                // Blink the time display while playback is paused
                if (audioService != null && isPlaylistLoaded()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    startBlinking();
                }

                // Without a playlist nothing can be handed over yet. refreshTrackList performs the
                // auto-play later, once the playlist arrives and the service is still held.
                if (playlist == null || audioService == null) {
                    break _insertPlaylist;
                }

                // An empty service receives this list. A service already holding an equal list
                // keeps its own instance, which the activity and adapter adopt so both show the
                // same cursor and state. A service playing a different list is left untouched.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit track from the launching intent takes precedence over the default
                // autoplay of track 0. Both flags are cleared so that playback starts at most
                // once.
                // As in refreshTrackList, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // For example, if the activity was launched with AutoPlayTrack 2 while the service
                // is stopped, track 2 plays and both flags clear, so track 0 is not started
                // afterwards.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    break _insertPlaylist;
                }

                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared here; audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * When the cache service is bound, this points it at the shared cache data file and folds this
     * activity's own cache file into it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            // Selects audio_cache.dat as the active cache first, then merges the file named after
            // this activity into it.
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615202407_3fcbdd22c2_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // playlistLoader is tied to the cache service connection, so it is dropped along with
            // it.
            cacheServiceBound = false;
            playlistLoader = null;
        }
    };

    // Blink the current time in the bottom bar while playback is paused.
    private BlinkTimer blinkTimer =
            new BlinkTimer(new Runnable()
            {
                @Override
                public void run()
                {
                    // The time label stays null until setCurrentTimeText first looks it up, so
                    // ticks before that change nothing.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(trackTitleToggle
                                ? View.VISIBLE : View.INVISIBLE);
                        trackTitleToggle = !trackTitleToggle;
                    }
                }
            });

    /**
     * Polls the service for its position once a second while it plays, and stops rescheduling
     * itself as soon as it is not playing. updateTransportState starts it, after removing any copy
     * already queued.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null) {
                return;
            }

            int position;

            // When a seek bar exists it is advanced too and the next tick is posted on it.
            // Otherwise only the label changes, and the next tick is posted on currentTimeView.
            if (seekBar != null) {
                position = audioService.getPosition();
                // getPosition returns -1 when there is no position. That value still
                // reaches the seek bar, but the label shows "0:00" instead of a formatted -1.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            } else {
                position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * True only when the cache service is bound, the name is non-empty, and a file exists at the
     * path the service gives for that name. CacheSyncTask uses this to decide whether a cached
     * copy may still be played.
     */
    private boolean isCacheFileReady(String cacheFile)
    {
        return audioCacheService != null && cacheFile != null && cacheFile.length() > 0
                && new File(audioCacheService.getCacheFilePath(cacheFile)).exists();
    }

    /**
     * Lowercases "Radio" and appends "_event", giving radio_event.
     */
    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The repeat mode given to every loaded or expanded playlist. The repeat toggle also uses it
     * when the playlist has no mode of its own.
     */
    private static Playlist.RepeatMode getRepeatModeDefault()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Second step of setting a system sound: it stores the request, asks for storage write access
     * when that is missing, and otherwise sets the sound at once. The type doubles as the
     * permission request code, so onRequestPermissionsResult can resume using pendingTrackIndex.
     */
    private void requestStoragePermissionAndSet(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingTrackIndex = trackIndex;

        // When permission is missing the method returns right after asking; the sound is then set
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, the user confirms a dialog first. OK requests the
            // permission with the stored type as request code, while Cancel or back discards the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1615202407_3fcbdd22c2.this,
                                                new String[] {
                                                        Manifest.permission
                                                                .WRITE_EXTERNAL_STORAGE
                                                        },
                                                        pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                                type);
            }
            return;
        }

        // Codes 1 and 2 are RingtoneManager's ringtone and notification types. Code 3 is the value
        // this activity uses for the alarm sound, and it is translated to TYPE_ALARM here.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        // Cleared after a direct set, so a later permission or settings result does not set the
        // sound a second time.
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * of the saved copy in milliseconds. The answer comes back to PlaylistManagerReceiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylistFromFiles.
     */
    private void loadPlaylistIfStale(long maxAgeMillis)
    {
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.action.LOAD",
                null,
                Shoutcastradio_1615202407_3fcbdd22c2.this,
                Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202407_3fcbdd22c2_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Background pass over the playlist. It reconciles each track's cache entry with the cache
     * settings, the files on disk and the track the audio service is playing, then reports whether
     * anything changed so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1615202407_3fcbdd22c2 activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean listChanged = false;

            // Without a playlist or a bound cache service there is nothing to reconcile, and false
            // is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean enabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // The service's current item counts only when the service is playing this same
                    // list. Otherwise an empty item is used, so no track matches it.
                    boolean isPlaylistLoaded = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    AudioItem playingItem = isPlaylistLoaded
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    int count = activity.playlist.size();
                    // isCancelled is checked on every step, so the cancel issued in onStop ends
                    // the loop early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String originalUri = audioItem.uri;
                        boolean sameUri = audioItem.hasSameUri(playingItem);

                        if (activity.audioCacheService.contains(originalUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(originalUri);

                            if (cacheItem.useCache) {
                                // Stop using the cached file when caching is off or the file is gone
                                if (!(enabled && activity.isCacheFileReady(cacheItem.cacheFile))) {
                                    activity.audioCacheService.setDownloaded(originalUri, false);
                                    listChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (enabled && activity.isCacheFileReady(cacheItem.cacheFile)) {
                                    activity.audioCacheService.setDownloaded(originalUri, true);
                                } else {
                                    activity.audioCacheService.setState(originalUri, CacheItem.CacheState.NONE);
                                }
                                listChanged = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // Queued tracks start downloading when auto-download is on, but only
                            // if they are downloadable and not streams. A PLAYING or STREAMING
                            // mark on any track other than the service's current track of this
                            // list becomes STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!isPlaylistLoaded || !sameUri) {
                                    activity.audioCacheService.setState(originalUri, CacheItem.CacheState.STOPPED);
                                    listChanged = true;
                                }
                            }
                        }

                        // The current track's mark follows the service: STREAMING or PLAYING while
                        // it plays, PAUSED while it is paused. Other service states keep the mark
                        // set above. This step runs even when the track has no cache entry yet.
                        if (isPlaylistLoaded && sameUri) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(originalUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(originalUri, CacheItem.CacheState.PLAYING);
                                }
                                listChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(originalUri, CacheItem.CacheState.PAUSED);
                                listChanged = true;
                            }
                        }
                    }
                } else {
                    // With no audio service, only the cached-file checks run, and playback marks
                    // are left as they are.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        String originalUri = audioItem.uri;
                        if (activity.audioCacheService.contains(originalUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(originalUri);
                            if (cacheItem.useCache) {
                                if (enabled && activity.isCacheFileReady(cacheItem.cacheFile)) {
                                    continue;
                                }
                                activity.audioCacheService.setDownloaded(originalUri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (enabled && activity.isCacheFileReady(cacheItem.cacheFile)) {
                                    activity.audioCacheService.setDownloaded(originalUri, true);
                                } else {
                                    activity.audioCacheService.setState(originalUri, CacheItem.CacheState.NONE);
                                }
                            }
                            listChanged = true;
                        }
                    }
                }
            }
            return listChanged;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the UI thread, and redraws the whole list only when the pass changed
            // something and the task was not cancelled.
            boolean refreshNeeded = (Boolean)result;
            if (!isCancelled() && refreshNeeded && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled()
        {

        }
    }

    /**
     * Completion path for stream info. It clears the fetch bookkeeping, then on the main thread
     * replaces progress dialog 3 with track info dialog 2, filled from the item and the info.
     */
    private void fetchTrackInfo(final AudioItem item, final StreamInfo info)
    {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog drops the managed progress dialog, so the next showDialog(3)
                    // builds a fresh one through onCreateDialog.
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastHtml(item.uri);
                }
            });
        }
    }

    // Fill the track info fields from the item and its stream info
    private void setTrackInfo(AudioItem item, StreamInfo info)
    {
        String shoutcastText;
        // Stream info puts its song title under the item title after a blank line and adds a
        // status block; null or empty info shows the item title alone. For example, item "Jazz FM"
        // with song "Blue" gives "Jazz FM", two line separators, then "Blue".
        if (info != null && info != StreamInfo.empty()) {
            final String lineSeparator
                    = System.getProperty("line.separator");

            trackInfoTitle = (info.getSongTitle().length() > 0)
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;

            // The block has five lines: online or offline (by whether status is non-zero), current
            // and unique listeners, peak, maximum, and bitrate, each formatted by its string
            // resource.
            shoutcastText = getString(info.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)
                    + lineSeparator
                    + getString(R.string.metadata_peak_listeners,
                    info.peakListeners)
                    + lineSeparator
                    + getString(R.string.metadata_max_listeners,
                    info.maxListeners)
                    + lineSeparator
                    + getString(R.string.metadata_bitrate,
                    info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }

        // Artist, album and year are cleared because stream info does not carry them, so the
        // dialog hides those sections.
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it.
     * PLAYLIST_EXPANDED then installs the result and stops the refresh animation started at the
     * end here.
     */
    private void expandPlaylistFromFiles()
    {
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.class);

        // The manager is first given a playlist that carries this list's id, modes and activity
        // class; the intent below supplies the resources the tracks are built from.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(
                Shoutcastradio_1615202407_3fcbdd22c2.this);
        builder.id = "Shoutcastradio_1615202407_3fcbdd22c2/radio_playlist_32";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = resolvePlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = getClass().getName();

        Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.setCurrentPlaylist(builder.build());

        // Resource arrays used to generate the playlist.
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_files);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_titles);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_descriptions);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_types);

        // Save the playlist once it is expanded
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202407_3fcbdd22c2_playlist.json");
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // Starts the animation now, or records it in progressRunning if the menu has not been
        // built yet.
        startRefreshAnimation();
    }

    // Create or replace the playlist adapter
    private void refreshTrackList()
    {
        // Returns quietly before onCreate has found the RecyclerView. The first call creates the
        // adapter with this activity as all three listeners; later calls only swap in the current
        // playlist.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1615202407_3fcbdd22c2));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row saved by onPause or by the refresh action.
        restoreListScrollPosition();

        // The do-while(false) gives a block that break can leave, and it runs only once. Auto-play
        // needs both the playlist and the service, so whichever of this method or
        // onServiceConnected sees both first triggers it.
        do {
            if (playlist == null || audioService == null) {
                return;
            }
            if (autoPlayTrack >= 0) {
                boolean loaded = playlist.isSameAs(audioService.getPlaylist());
                // Plays only when the service is stopped, or is paused while holding another list.
                // Because && binds tighter than ||, a service paused on this same list stays
                // paused.
                if (audioService.isStopped()
                        || audioService.isPaused() && !loaded) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (!autoPlayPending) {
                break;
            } else {
                boolean loaded = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused() && !loaded) {
                    playTrackAt(0);
                }
            }
            // Reached after either play branch, so once an explicit track has been handled the
            // default track-0 request is dropped too.
            autoPlayPending = false;
        } while (false);
    }

    /**
     * Builds the share sentence for one item from its title, its optional album, artist and year,
     * and, for remote items, its uri. Without a title the uri is used instead, and the text is
     * then passed through the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlaying = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                // Build one of the following formats:
                // title
                // title (album)
                // title (album, artist)
                // title (album, artist, year)
                // title (album, year)
                // title (artist)
                // title (artist, year)
                // title (year)
                // followed by the uri when the item allows sharing it
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                StringBuilder builder = new StringBuilder();
                builder.append(title);

                // For example, title "Song" with no album, artist "Band" and year "1999" gives
                // "Song (Band, 1999)"; with only an album "Live" it gives "Song (Live)".
                if (hasAlbum || hasArtist || hasYear) {
                    builder.append(" (");
                    if (hasAlbum) {
                        builder.append(album);
                        if (hasArtist) {
                            builder.append(", ").append(artist);
                        }
                        if (hasYear) {
                            builder.append(", ").append(year);
                        }
                    } else {
                        if (hasArtist) {
                            builder.append(artist);
                            if (hasYear) {
                                builder.append(", ").append(year);
                            }
                        } else if (hasYear) {
                            builder.append(year);
                        }
                    }
                    builder.append(")");
                }

                // Only remote items have their uri appended after a space; other items are named
                // by the text above alone.
                if (audioItem.isRemote()) {
                    builder.append(" ").append(audioItem.uri);
                }
                nowPlaying = builder.toString();
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlaying = audioItem.uri;
                }
            }
        }
        // This line runs in every case, so even an empty description is passed as the argument of
        // listening_to.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode resolvePlaybackMode()
    {
        // valueOf throws IllegalArgumentException when the stored text is not a ShuffleMode name.
        // setPlaylistMode writes this value from mode.name().
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode pbMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (pbMode == null) {
            if (playlist != null) {
                pbMode = playlist.shuffleMode;
            } else if (audioService != null) {
                pbMode = audioService.getShuffleMode();
            } else {
                pbMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return pbMode;
    }

    /**
     * A shared store named after the audio activity, holding PLAYLIST_MODE and REPEAT_MODE. It is
     * separate from getPreferences, which belongs to this activity alone and holds the list
     * position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * True when the bound service holds a list equal to the activity's by isSameAs. Transport
     * updates and service broadcasts are applied only then.
     */
    private boolean isPlaylistLoaded()
    {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A device reporting PHONE_TYPE_NONE gets false. A missing TelephonyManager is treated as
     * having telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager
                = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The write-settings check exists only from API 23 (M); on older versions it is treated as
     * granted.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Brings the bottom bar in line with the service, but only when the service holds this list.
     * An active service sets the title if the title view was dropped, shows the position and
     * restarts the once-a-second updater while playing; an inactive service shows 0:00.
     */
    private void updateTransportState()
    {
        if (audioService != null && isPlaylistLoaded()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // -1 means the service has no position, and it is shown as 0:00.
                String timeString = position != -1
                        ? TimeFormatter.format(position)
                        : "0:00";
                setCurrentTimeText(timeString);
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Removing first keeps at most one updater queued, so repeated calls do not
                    // make the ticks faster.
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause while this list is playing, play otherwise.
     * For example, a service playing another list gives showPlay false, so play stays visible.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPlay = playing && isPlaylistLoaded();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPlay ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
        }
    }

    private void startBlinking()
    {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Also forces the label visible, because the timer may stop during its hidden phase.
     */
    private void stopBlinking()
    {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgress()
    {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * If the menu item exists, its action view expands now. Otherwise progressRunning is set, so
     * onCreateOptionsMenu starts the animation once the item exists.
     */
    private void startRefreshAnimation()
    {
        progressRunning = refreshMenuItem == null;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * Colors the play, pause and stop buttons and the title and time text. A value of -1 means
     * "use the text color of the toolbar theme attribute"; if that attribute is unset,
     * primaryColor keeps its previous value. secondaryColor comes from the theme's accent, falling
     * back to primaryColor.
     */
    private void applyThemeColors(int themeToolbarColor)
    {
        if (themeToolbarColor == -1) {
            int toolbarThemeResId = ThemeUtils.resolveThemeAttribute(
                    this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                themeToolbarColor = ThemeUtils.getTextColor(
                        ThemeUtils.obtainTheme(this, toolbarThemeResId));
                primaryColor = themeToolbarColor;
            }
        } else {
            primaryColor = themeToolbarColor;
        }

        secondaryColor = primaryColor;

        int toolbarThemeResId = ThemeUtils.resolveThemeAttribute(
                this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(
                    ThemeUtils.obtainTheme(this, toolbarThemeResId), primaryColor);
        }

        // Set the color for the transport buttons on the bottom
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(primaryColor);
        }
        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }

        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Looks the label up once and caches it; when the layout has no time view, it quietly does
     * nothing.
     */
    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text)
    {
        // Save the text so we can restore it if the activity is
        // recreated as a result of a config change.
        statusText = text;

        // The view is looked up again after playTrackAt or onStop has set it to null.
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and sends its play action with
     * TRACK_INDEX. The item comes from the adapter, so recyclerView must already exist. With no
     * adapter, no item or no service nothing starts, although the cursor has already moved.
     */
    private void playTrackAt(int trackIndex)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter
                = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? adapter.getItem(trackIndex)
                : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            // Start the service and bind it
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    Shoutcastradio_1615202407_3fcbdd22c2.this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Dropping the cached title view makes the next updateTransportState set the title
            // from the service.
            trackTitleView = null;

            // If the connection is gone, the service is bound again and onServiceConnected
            // refreshes the bar; otherwise the bar is refreshed immediately.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateTransportState();
            }
        }
    }

    @Override
    public void onTrackSelected(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Saves the list position whenever the activity leaves the foreground, and ends the retain
     * window opened by onRetainCustomNonConfigurationInstance.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListScrollPosition();

        retainingInstance = false;
    }

    /**
     * On return from the stopped state, an expandable list is refreshed. EXPANDED expands it
     * again; SAVED reloads the saved copy if it is older than 86400000 ms, that is 24 hours. Any
     * other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status
                    = Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager
                    .readStatus(Shoutcastradio_1615202407_3fcbdd22c2.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylistFromFiles();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    /**
     * The request codes are the sound types used by requestStoragePermissionAndSet, and the sound
     * is set only when the first result is granted. The pending fields are cleared in every case,
     * including codes passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case RingtoneManager.TYPE_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    // For when we need to ask for write settings before sending the set ringtone intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 50 is the request code used by requestWriteSettingsPermission. If settings can now be
        // written, the flow continues to the storage permission step with the saved type and
        // index.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermissionAndSet(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the track info dialog state, the menu flags and the title text under keys that
     * onCreate reads back, so any key renamed here must be renamed there too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is saved and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView
                    = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference, binds both services once, and registers the three local
     * receivers. Each step is guarded so that a repeated onStart without an onStop does not bind
     * or register twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerMode = PodcastPreferences.getPlayerType(this);

        // Both binds happen together under the audio flags; the cache bind has no guard of its
        // own.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev315366.app303886.audio.action.START",
                    null,
                    Shoutcastradio_1615202407_3fcbdd22c2.this,
                    AudioService.class);
            // The same player type value is written to audioService.playerType throughout this
            // activity.
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(
                        audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(
                        setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(
                        playlistManagerReceiver, filter);
            }
        }
        updateTransportState();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, then cancels the
     * cache sync, unbinds both services and unregisters the receivers from onStart. The title and
     * seek bar views are dropped so they are looked up again after a restart.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            // Passing true lets the running pass be interrupted as well as flagged.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                    audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                    setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(
                    playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * OK and Cancel share one listener that switches on which. Back or an outside tap goes to the
     * cancel listener instead.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Publishes the current playlist through setCurrentPlaylist before starting the SAVE action,
     * because the intent carries only the file name.
     */
    private void savePlaylist()
    {
        final Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.action.SAVE",
                null,
                Shoutcastradio_1615202407_3fcbdd22c2.this,
                Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615202407_3fcbdd22c2_playlist.json");
        Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int titleResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                titleResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                titleResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                titleResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
        return getString(titleResId);
    }

    /**
     * Final step of setting a system sound. It checks storage, the playlist, the index and the
     * track kind, showing a toast for each failure; otherwise it starts SetRingtoneService with
     * the item, the playlist's audio folder and the type. Live streams are refused, and so is a
     * ringtone on a device without telephony.
     */
    private void setRingtoneFromItem(int trackIndex, int ringtoneType)
    {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                // An index out of range leaves item null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(
                                Shoutcastradio_1615202407_3fcbdd22c2.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                Shoutcastradio_1615202407_3fcbdd22c2.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(
                                Shoutcastradio_1615202407_3fcbdd22c2.this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
                                playlist.audioFolder);
                        intent.putExtra(
                                "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Shoutcastradio_1615202407_3fcbdd22c2.this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Sets up, in order, the transport bar, the list, the saved dialog and menu state, the
     * auto-play flags and the playlist. The playlist step depends on showingTrackInfo having been
     * restored first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615202407_3fcbdd22c2_activity_title);

        final ViewStub transportControlStub
                = (ViewStub)findViewById(R.id.music_controls);
        if (transportControlStub != null) {
            transportControlStub.setLayoutResource(
                    R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id given in its own layout file.
            transportControlStub.setInflatedId(-1);
            if (transportControlStub.inflate() == null) {
                transportControlStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Shoutcastradio_1615202407_3fcbdd22c2.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Shoutcastradio_1615202407_3fcbdd22c2.this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(Shoutcastradio_1615202407_3fcbdd22c2.this);
        }

        // The layout must contain R.id.recycler, since it is used here without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true); // Improves perf for fixed item sizes
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = StationNames.getTitleResId(this);
        }

        // Becomes true when a metadata fetch was cut off by recreation; the playlist load then
        // uses a maximum age of 0.
        boolean wasShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem
                    = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                wasShowingTrackInfo = true;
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

            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean isFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            this.autoPlayTrack
                    = intent.getIntExtra("AutoPlayTrack", -1);
            isFromNotification
                    = intent.getBooleanExtra("fromNotification", false);
        }

        // For example, a first launch from the launcher gives true, while a launch from the
        // notification or any recreation gives false, so playback is not restarted.
        this.autoPlayPending = savedInstanceState == null
                &&  !isFromNotification;

        // When the manager is not already busy, an expandable list is loaded through it, while a
        // plain list is built from the resource arrays and shown at once.
        if (!Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_types,
                    R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                loadPlaylistIfStale(showingTrackInfo || wasShowingTrackInfo
                        ? 0
                        : 86400000L);
            } else {
                Playlist.PlaylistBuilder builder
                        = new Playlist.PlaylistBuilder(Shoutcastradio_1615202407_3fcbdd22c2.this);
                builder.id = "Shoutcastradio_1615202407_3fcbdd22c2/radio_playlist_32";
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_files,
                        R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_titles,
                        R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_descriptions,
                        R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = resolvePlaybackMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.activityClassName = getClass().getName();
                playlist = trackBuilder.build();
                refreshTrackList();
            }
        } else {
            // While the manager is busy, its broadcast will deliver the list. Only the flags are
            // recomputed on a fresh start, and an expansion in progress shows the refresh
            // animation.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable =
                        Playlist.isExpandable(Shoutcastradio_1615202407_3fcbdd22c2.this,
                                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_types,
                                R.array.Shoutcastradio_1615202407_3fcbdd22c2_track_files);
            }
            if (Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adViewWrapper
                = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adViewWrapper);

        final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Apply the default theme colors
        applyThemeColors(-1);
    }

    /**
     * A themeColor of -1 leaves the transport bar background unchanged, but the text color is
     * still applied; a text color of -1 falls back to the toolbar theme inside applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int themeColor, int textColor)
    {
        int themeToolbarColor = themeColor;
        if (themeToolbarColor != -1) {
            toolbarSwatchColor = themeToolbarColor;

            LinearLayout transportControlLayout
                    = (LinearLayout)findViewById(R.id.music_controls);
            if (transportControlLayout != null) {
                transportControlLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615202407_3fcbdd22c2_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    /**
     * Each menu item's group id selects the action and its item id carries the track index, which
     * onContextItemSelected reads back. Track info needs a non-null item, the ringtone entry also
     * needs telephony, and notification, alarm and share follow their enable flags.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex)
    {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem trackInfo = playlist.getItem(trackIndex);
            if (trackInfo != null) {
                contextMenu.setHeaderTitle(trackInfo.title);
                contextMenu.add(
                        6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(
                        1, trackIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(
                        2, trackIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(
                        3, trackIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(
                        4, trackIndex, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share action is pinned to the toolbar when visible and removed otherwise. The refresh
     * item is kept only while refreshNeeded holds, and a refresh requested before the menu existed
     * starts its animation here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // startRefreshAnimation now finds the item, expands it, and clears progressRunning.
            if (progressRunning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items. Anything else, including the shuffle items, is also passed
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Shuffle mode changes are left unhandled here
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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

            case R.id.refresh:
                saveListScrollPosition();
                expandPlaylistFromFiles();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Prefers the service's now-playing text, skipping the no_track placeholder, and
            // appends the current item's uri for remote items. With an inactive service the
            // playlist's current item is described instead; with neither, the station name fills
            // the listening_to text.
            case R.id.share:
                String nowPlaying = "";
                if (audioService != null && audioService.isActive()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlaying
                                = getString(R.string.listening_to,
                                nowPlayingText);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying
                            = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying
                            = getString(R.string.listening_to,
                            StationNames.getStationName(this, accentColor));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(sendIntent);

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(
                            audioService.getStopAction(),
                            null,
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            audioService.getClass());

                    startService(stop);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Every action that needs
     * the service is skipped while it is unbound.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                // Start the service
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        audioService.getClass());
                // Resumes at the playlist's current index, or at 0 when there is no playlist.
                intent.putExtra(
                        "com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                        playlist != null
                                ? playlist.getCurrentIndex()
                                : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stop = new Intent(
                        audioService.getStopAction(),
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        audioService.getClass());
                startService(stop);
            }
        } else if (id == R.id.prev) {
            // When the service plays this list, it moves the track itself. Otherwise only the
            // local cursor moves, and the list redraws to show it.
            if (isPlaylistLoaded()) {
                Intent prev = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        audioService.getClass());

                startService(prev);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlaylistLoaded()) {
                Intent next = new Intent(
                        audioService.getSkipAction(),
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        audioService.getClass());

                startService(next);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE starting from the resolved mode, so a saved
            // preference wins over the playlist's own mode.
            Playlist.ShuffleMode pbMode = resolvePlaybackMode();
            if (pbMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. For example, a
            // playlist with no repeat mode uses the default OFF and so moves to ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode
                    : getRepeatModeDefault();
            switch(repeatMode) {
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
            }
        }
    }

    /**
     * An item id of -1 means no track and goes to super. Otherwise the group id picks the action
     * for the track at the item id, and every listed group returns true even when its guard makes
     * it do nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent;

        switch (item.getGroupId()) {
            case 6: {
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Showing progress dialog 3 makes onPrepareDialog start the fetch for this
                        // item.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Ringtone, notification and alarm first need the write-settings permission. When it
            // is missing, the user is sent to the system screen and the flow resumes in
            // onActivityResult.
            case 1:
                if (!ringtoneEnabled) {
                    break;
                }
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(RingtoneManager.TYPE_RINGTONE, trackIndex);
                } else {
                    requestWriteSettingsPermission(RingtoneManager.TYPE_RINGTONE, trackIndex);
                }
                break;
            case 2:
                if (!notificationEnabled) {
                    break;
                }
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(RingtoneManager.TYPE_NOTIFICATION, trackIndex);
                } else {
                    requestWriteSettingsPermission(RingtoneManager.TYPE_NOTIFICATION, trackIndex);
                }
                break;
            case 3:
                if (!alarmEnabled) {
                    break;
                }
                if (canWriteSettings()) {
                    requestStoragePermissionAndSet(3, trackIndex);
                } else {
                    requestWriteSettingsPermission(3, trackIndex);
                }
                break;
            case 4:
                if (!shareEnabled) {
                    break;
                }
                intent = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String nowPlaying = buildNowPlayingText(audioItem);
                        if (nowPlaying.length() == 0) {
                            final String stationName
                                    = StationNames.getStationName(this,
                                    accentColor);
                            nowPlaying
                                    = getString(R.string.listening_to,
                                    stationName);
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    } else {
                        Toast.makeText(
                                Shoutcastradio_1615202407_3fcbdd22c2.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case 11: {
                // Play now, downloading to the cache first
                if (playlist == null) {
                    break;
                }
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isStream()) {
                    break;
                }

                // Two fresh request codes keep the play and playlist-load PendingIntents apart, so
                // neither one matches or replaces an earlier PendingIntent.
                final int requestCode = RequestCodes.next();

                final String title = audioItem.title;
                Intent audioIntent = new Intent(
                        "com.mivorio.dev315366.app303886.audio.action.PLAY",
                        null,
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        AudioService.class);
                audioIntent.putExtra(
                        "com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                audioIntent.putExtra(
                        "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                if (playlist != null) {
                    audioIntent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                            playlist.id);
                }
                audioIntent.putExtra(
                        "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty()) {
                    audioIntent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.TITLE", title);
                }

                // The play intent carries a PendingIntent that loads the saved playlist, so the
                // audio service can obtain the list when it runs the play action.
                final Intent getPlaylistIntent
                        = Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.createLoadIntent(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        "Shoutcastradio_1615202407_3fcbdd22c2_playlist.json");

                final int getPlaylistRequestCode
                        = RequestCodes.next();

                PendingIntent getPlaylistPendingIntent
                        = PendingIntent.getService(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        getPlaylistRequestCode,
                        getPlaylistIntent,
                        0);

                audioIntent.putExtra(
                        "com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                        getPlaylistPendingIntent);

                // This PendingIntent is run when the download is ready. A null result ends the
                // action with an error toast.
                PendingIntent autoPlayPendingIntent
                        = PendingIntent.getService(
                        Shoutcastradio_1615202407_3fcbdd22c2.this,
                        requestCode,
                        audioIntent,
                        0);
                if (autoPlayPendingIntent == null) {
                    Toast.makeText(
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            R.string.error_unable_to_start_audio_service,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                // A bound cache service downloads directly, with this autoplay intent attached.
                if (audioCacheService != null) {
                    audioCacheService.download(
                            audioItem.uri,
                            false,
                            true,
                            autoPlayPendingIntent);
                } else {
                    // Start the cache service and let it play the item when the download is ready.
                    intent = new Intent(
                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                            true);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                            autoPlayPendingIntent);
                    startService(intent);
                }

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 12: {
                // Download to the cache
                if (playlist == null) {
                    break;
                }
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isStream()) {
                    break;
                }

                // Uses downloadIfMissing on the bound service; the unbound path starts the service
                // with autoplay off.
                if (audioCacheService != null) {
                    audioCacheService.downloadIfMissing(audioItem.uri);
                } else {
                    intent = new Intent(
                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case 13: {
                // Pause the download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the track, just as a tap does.
            case 14:
            case 15:
                playTrackAt(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause the track when it is the current one
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    // Only the current track of the list the service is playing can be paused;
                    // other tracks are ignored.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                // Stop the track when it is the current one
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            Shoutcastradio_1615202407_3fcbdd22c2.this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case 18: {
                // Remove the track from the cache, stopping it first when it is the current one
                if (audioService != null && playlist != null) {
                    boolean removed = false;
                    // Setting the downloaded size to 0 empties the cache entry, and the current
                    // track is stopped first. A bound audio service is required even for tracks
                    // that are not current.
                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        }
                        removed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
                        removed = true;
                    }
                    if (removed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Delete the cached file
                if (playlist == null) {
                    break;
                }
                AudioItem audioItem = playlist.getItem(trackIndex);
                if (audioItem == null) {
                    break;
                }

                // Without a bound cache service, the delete is sent as a DELETE intent that starts
                // the service.
                if (audioCacheService == null) {
                    intent = new Intent(
                            "com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                    startService(intent);
                } else {
                    audioCacheService.deleteDownload(audioItem.uri);
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Remembers the request, then offers to open the system write-settings screen for this package
     * with request code 50; onActivityResult resumes from there. Declining or cancelling discards
     * the request.
     */
    private void requestWriteSettingsPermission(final int setRingtonePermission, final int trackIndex)
    {
        pendingPermissionType = setRingtonePermission;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String packageName = "com.mivorio.dev315366.app303886";
                                Intent i = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:" + packageName));
                                startActivityForResult(i, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Cancels any running metadata fetch so its callback cannot show dialogs for a destroyed
     * activity, and drops the service reference. The blink timer is stopped after super.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * Applies the mode to the activity's list and to the service's list, which may be separate
     * objects. It persists the mode as PLAYLIST_MODE, which resolvePlaybackMode reads first, then
     * shows the optional message; commit writes synchronously.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String info) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist servicePlaylist
                = audioService != null
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showToast(info);
        }
    }

    /**
     * Sets the mode on the service and the activity's list and stores it as REPEAT_MODE, then
     * shows the optional message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String info) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (info != null && info.length() > 0) {
            showToast(info);
        }
    }

    /**
     * Creates the toast on first use and afterwards only swaps its text, so a new message replaces
     * one still on screen.
     */
    private void showToast(String info) {
        if (info != null && info.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(info);
                statusToast.show();
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, in this activity's
     * own preferences, along with the playlist's player state and current index.
     */
    private void saveListScrollPosition()
    {
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION) {
            firstVisible = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                if (playlist != null) {
                    editor.putString(
                            "playerState", playlist.playerState.name());
                    editor.putInt(
                            "currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Falls back to row 0 when nothing was saved.
     */
    private void restoreListScrollPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int savedIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(savedIndex);
            }
        }
    }

    /**
     * A null URL is never counted as different. Any other URL is different unless it equals
     * lastBadHtml, so it is different whenever lastBadHtml is null.
     */
    private boolean isDifferentFromLastHtml(String url) {
        if (url == null) {
            return false;
        }
        return !url.equals(lastBadHtml);
    }

    // Sync the loaded playlist with the one the audio service is playing
    private void inlineApplyPlaylistState(Playlist loadedPlaylist)
    {
        // Needs both a service and a list. If the service's list is the activity's own instance,
        // only the player state is copied. If it is another object with different content, the
        // method returns and the service keeps it. With matching content, the loaded list takes
        // the service's current track and state. The loaded list then becomes the service's list.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when its item matches the service's
                    // current item; otherwise that item is searched for in the loaded list, first
                    // by item and then by uri. For example, index 4 with a matching item stays 4,
                    // a mismatch whose uri sits at 6 gives 6, and no match leaves the cursor where
                    // it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // Also runs when the instance is the same, so the list always carries the
                // service's state before being handed over.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Builds the two managed dialogs. Dialog 3 is an indeterminate progress dialog whose cancel
     * stops the fetch; dialog 2 is the track info dialog, built around a freshly inflated
     * trackInfoView, whose OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        ProgressDialog progress;

        switch (id) {
            case 3:
                progress = new ProgressDialog(
                        Shoutcastradio_1615202407_3fcbdd22c2.this);
                progress.setMessage(
                        getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // If a task is running, cancelling clears the fetch state and
                                // removes the dialog, so it is rebuilt the next time it is shown.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(3);
                                }
                            }
                        });

                dialog = progress;
                break;

            case 2:
                trackInfoView = LayoutInflater.from(
                        Shoutcastradio_1615202407_3fcbdd22c2.this)
                        .inflate(
                                R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(
                        Shoutcastradio_1615202407_3fcbdd22c2.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on every showDialog. For dialog 2 it fills the info view; for dialog 3 it starts the
     * fetch whose completion swaps dialog 3 for dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            case 2:
                // Set the track info in the AlertDialog
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                String value;

                TextView titleTextView = (TextView)trackInfoView.
                        findViewById(R.id.title_text);
                if (titleTextView != null) {
                    value = (trackInfoTitle != null
                            && trackInfoTitle.length() > 0)
                            ? trackInfoTitle
                            : getString(R.string.track_has_no_title);
                    titleTextView.setText(value);
                }

                final TextView artistTextView = (TextView)trackInfoView.
                        findViewById(R.id.artist_text);
                final View artistHeadingView = trackInfoView.
                        findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.
                        findViewById(R.id.artist_line);
                // Each section's heading, divider and text are shown together when its value is
                // non-empty and hidden together otherwise. The same pattern repeats for album,
                // year, stream info and description.
                if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                final TextView albumTextView = (TextView)trackInfoView.
                        findViewById(R.id.album_text);
                final View albumHeadingView = trackInfoView.
                        findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.
                        findViewById(R.id.album_line);
                if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                final TextView yearTextView = (TextView)trackInfoView.
                        findViewById(R.id.year_text);
                final View yearHeadingView = trackInfoView.
                        findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.
                        findViewById(R.id.year_line);
                if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                final TextView shoutcastTextView = (TextView)trackInfoView.
                        findViewById(R.id.shoutcast_text);
                final View shoutcastHeadingView = trackInfoView.
                        findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.
                        findViewById(R.id.shoutcast_line);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                final TextView descriptionTextView = (TextView)trackInfoView.
                        findViewById(R.id.description_text);
                final View descriptionHeadingView = trackInfoView.
                        findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.
                        findViewById(R.id.description_line);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // The saved offset is applied in a posted runnable so it runs after
                        // layout, and only when a description is present.
                        final ScrollView scrollView
                                = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3:
                final AudioItem item = pendingTrackInfoItem;
                if (item == null) {
                    // With no item to fetch, the progress dialog is removed on a later pass of the
                    // message loop rather than during preparation.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                    break;
                }

                // Live streams report their Shoutcast stream info
                if (item.type.isStream()) {
                    // A stream whose URL equals lastBadHtml skips the network request, and the
                    // dialog is shown with empty info.
                    if (isDifferentFromLastHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        StreamInfoTask2.OnTaskCompleted listener = new StreamInfoTask2.OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted(StreamInfo result) {
                                fetchTrackInfo(item, result);
                            }
                        };
                        StreamInfoTask2 streamInfoTask = new StreamInfoTask2(listener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                        break;
                    }
                    fetchTrackInfo(item, StreamInfo.empty());
                    break;
                }

                pendingTrackInfoItem = item;
                // Callback for files and non-stream URIs. It clears the fetch state and, on the
                // main thread, fills the dialog from the metadata, or from the item's title when
                // there is none, then shows dialog 2.
                AudioMetaData.OnTaskCompleted listener = new AudioMetaData.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(final MetaData result) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    removeDialog(3);
                                    if (result != null) {
                                        trackInfoTitle = result.getTitle();
                                        trackInfoArtist = result.getArtist();
                                        trackInfoAlbum = result.getAlbum();
                                        trackInfoYear = result.getYear();
                                    } else {
                                        trackInfoTitle = item.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };

                // Assets are opened as a file descriptor from the app's assets, with the
                // playlist's audio folder in front when one is set. For example, folder "audio"
                // and uri "a.mp3" open "audio/a.mp3".
                boolean isFile = item.isAsset();
                if (isFile) {
                    trackInfoTask = new AudioMetaData(listener);
                    try {
                        String audioFile = item.uri;
                        String assetFolder = playlist.audioFolder;
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            audioFile = assetFolder + "/" + audioFile;
                        }
                        ((AudioMetaData) trackInfoTask)
                                .execute(getAssets().openFd(audioFile));
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears, filled from the
                        // item alone.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                } else {
                    // Other items are handed by URI to StreamInfoTask, which reports back through
                    // the same callback.
                    trackInfoTask = new StreamInfoTask(listener);
                    ((StreamInfoTask)trackInfoTask).execute(item.uri);
                }
                break;
        }
    }

    /**
     * Updates the transport bar from the audio service's broadcasts; all of them are ignored
     * unless the service holds this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlaylistLoaded()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws if the extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    // Preparing shows the new title and resets the position before playback
                    // starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(
                                    audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateTransportState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Stopped resets progress and blanks the title, unless the title is null or
                    // already the no-track text.
                    case Stopped:
                        resetProgress();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText == null
                                || statusText.equals(getString(R.string.no_track))) {
                            break;
                        }
                        setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so each row can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no-track string. While the service is stopped, a real
                // title already on screen is blanked instead of replaced.
                String value = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (value == null || value.length() == 0) {
                    value = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() ==
                        AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(
                            getString(R.string.no_track))) {
                        value = "";
                    }
                }
                setTrackTitle(value);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; an error without a message leaves the title
                // as it was.
                String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both broadcasts are received but not acted upon
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the playlist manager's results. A loaded or expanded list replaces the activity's,
     * NOT_LOADED falls back to expanding from resources, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // previous one. It is true when the service has no list or held the old one.
                boolean loadedServicePlaylist =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode pbRepeatMode = getRepeatModeDefault();
                final Playlist.ShuffleMode pbMode = resolvePlaybackMode();

                final Playlist loadedPlaylist = Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // Update modes before refreshing the track list in case
                    // it displays them.
                    playlist = loadedPlaylist;

                    playlist.repeatMode = pbRepeatMode;
                    playlist.shuffleMode = pbMode;
                    // The service's current track and state are carried over before the list is
                    // drawn and saved.
                    inlineApplyPlaylistState(playlist);

                    refreshTrackList();

                    // The adopted list, with its modes and cursor, is written back to the JSON
                    // file.
                    savePlaylist();

                    if (loadedServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateTransportState();
                    if (audioService != null && isPlaylistLoaded()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startBlinking();
                        }
                    }
                }
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved copy to load, the list is rebuilt from the resource arrays.
                expandPlaylistFromFiles();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean loadedServicePlaylist =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode pbRepeatMode = getRepeatModeDefault();
                final Playlist.ShuffleMode pbMode = resolvePlaybackMode();

                final Playlist loadedPlaylist = Shoutcastradio_1615202407_3fcbdd22c2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // Update modes before refreshing the track list in case
                    // it displays them.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = pbRepeatMode;
                    playlist.shuffleMode = pbMode;
                    inlineApplyPlaylistState(playlist);
                    refreshTrackList();

                    if (loadedServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the animation even when no list was delivered.
                stopRefreshAnimation();
            } else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202407_3fcbdd22c2.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringStatus
                        = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (stringStatus != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus.
                    PlaylistStatus status
                            = PlaylistStatus.valueOf(stringStatus);
                    switch (status) {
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
