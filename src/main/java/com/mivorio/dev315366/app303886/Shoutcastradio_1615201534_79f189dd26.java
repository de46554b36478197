/*
 * Runs a radio playlist screen. It gets its Playlist either from a playlist manager service or,
 * when the track arrays can't be expanded, straight from resource arrays. It shows the list in a
 * RecyclerView and binds to AudioService and AudioCacheService to play and cache tracks. Local
 * broadcasts from the audio service and the playlist manager drive the play/pause buttons, seek
 * bar, title line and refresh spinner. Bindings and receivers are set up in onStart and released
 * in onStop, so code that uses audioService checks it for null. Context-menu actions use two sets
 * of shared fields: pendingRequestCode/pendingTrackIndex carry a sound request across permission
 * prompts, and the trackInfo fields carry a track-info dialog across recreation.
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
import android.text.format.DateUtils;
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
 * The adapter reports row taps to onItemClick and context-menu creation to
 * onCreateTrackContextMenu through the two adapter interfaces; the View.OnClickListener half
 * serves the play, pause and stop buttons wired in onCreate.
 */
public class Shoutcastradio_1615201534_79f189dd26 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean isFirstLaunch = true;

    /**
     * Holds the last text passed to setTrackTitle, even when the title view was missing. The
     * Stopped and now-playing handlers compare it against the no_track string to decide whether to
     * blank the title, and onSaveInstanceState keeps it.
     */
    private String statusText;
    /**
     * Cancelled and cleared in onStop; its work reads this activity's playlist and services from a
     * worker thread.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Toggles the current-time view on and off while playback is paused; started on the Paused
     * state and stopped on Playing, Preparing and Stopped.
     */
    private BlinkTimer blinkController;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    /**
     * Set when cacheServiceConnection connects. cacheBound decides whether onStop unbinds it.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioService audioService;
    /**
     * serviceBound turns true only in onServiceConnected. bindRequested covers the gap between
     * calling bindService and the connection arriving, so onStart does not bind twice. onStop
     * resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu. onCreateTrackContextMenu adds an entry only when its
     * flag is set, and onContextItemSelected checks the same flag again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Flipped by the blink runnable on each tick, so the time view alternates between visible and
     * invisible.
     */
    private boolean timeVisible = false;
    /**
     * Records that the refresh spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can show it once the item is created. It is also saved as
     * StartProgressWhenActionReady.
     */
    private boolean progressActive;
    /**
     * The item whose info lookup is in progress. Set by the track-info menu entry, read by
     * onPrepareDialog, and parcelled into the saved state so a recreated activity can restart the
     * lookup.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Tint colors for the control bar; applyToolbarTheme replaces both with theme-derived values.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    private CacheSession pendingSetup;
    /**
     * Created when the activity is constructed, so its posts run on the main thread. showTrackInfo
     * and onPrepareDialog use it to run dialog work after the current call returns.
     */
    private final Handler handler = new Handler();
    private Playlist playlist;
    protected RecyclerView recyclerView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set by showTrackInfo and cleared by the dialog's OK and cancel listeners. onCreate restores
     * it, and a true value suppresses the cached playlist age when loading.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * The track-info fields below are filled by showTrackInfo, rendered by onPrepareDialog, and
     * carried through onSaveInstanceState and onCreate so a rotated dialog shows the same content
     * and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean autoPlayPending;
    /**
     * Holds the uri of the last stream whose info lookup returned nothing, so the same stream is
     * not queried again. It is volatile because the lookup callback writes it and the dialog code
     * reads it.
     */
    volatile String lastBadHtml;
    private int toolbarColor;
    /**
     * playlistExpandable says the track arrays need expanding by the playlist manager.
     * needRefreshAction keeps the refresh menu entry. Both are saved with the instance state.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private PlayerType playerType = PlayerType.STREAM;
    private boolean shareInActionBar = true;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    private MenuItem refreshMenuItem;
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 meaning none.
     * refreshPlaylistView or onServiceConnected consumes it once, and it takes precedence over
     * autoPlayPending.
     */
    private int autoPlayTrackIndex = -1;
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    /**
     * While a sound request waits on a permission, pendingRequestCode holds 1 (ringtone), 2
     * (notification) or 3 (alarm) and pendingTrackIndex holds the track. Both return to -1 once
     * the request finishes or is declined.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private static MivorioActivity.ParentChecker helper = new MivorioActivity.ParentChecker();
    /**
     * Resolved in onCreate from StationNames when still -1. The share actions use it for the
     * fallback text when nothing is playing.
     */
    int stationNameId = -1;
    /**
     * Created once by showToast and reused, so a new message replaces the text shown instead of
     * queueing another toast.
     */
    private Toast toast = null;

    /**
     * Request code 50 comes from requestWriteSettingsPermission. If the user granted
     * write-settings access, the stored sound request resumes and moves on to the storage
     * permission check. Otherwise the pending pair is cleared so a later result cannot act on a
     * stale track.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) { // WRITE_SETTINGS
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestSetAsSound(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 are the codes requestSetAsSound passes to requestPermissions. An empty
     * grantResults, which an interrupted request produces, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Cleared after every code, including ones handed to the superclass, so a finished prompt
        // leaves nothing pending.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Shoutcastradio_1615201534_79f189dd26_activity_title);
    }

    /**
     * Builds "Title (artist, album, year)" with only the parts that are present, and appends the
     * uri for remote items. Example: title "Song", artist "A", no album, year "1999" gives "Song
     * (A, 1999)"; if remote, " " plus the uri follows. With no title it uses the bare uri. A null
     * item gives an empty string, which is still wrapped in the listening_to format.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                nowPlayingText = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * The pending pair is stored first because the permission answer arrives later in
     * onRequestPermissionsResult. Without storage permission, it shows a rationale dialog or
     * requests the permission directly. With permission, it sets the sound at once and clears the
     * pair.
     */
    private void requestSetAsSound(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog uses the same listener for OK and Cancel. Only the positive
                // button requests the permission, reusing the stored code so the answer maps back
                // to the same sound type.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615201534_79f189dd26.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Same code-to-type mapping as onRequestPermissionsResult: 1 is TYPE_RINGTONE, 2 is
            // TYPE_NOTIFICATION and 3 is TYPE_ALARM; any other code sets nothing.
            switch (requestCode) {
                case 1:
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file no older than maxAge
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * handled by PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615201534_79f189dd26_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201534_79f189dd26_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called by the info task callbacks and the asset-open failure path. Clearing the task and
     * pending item first means a later onSaveInstanceState stores no GettingTrackInfo entry, so
     * recreation won't restart the lookup. The dialog work is posted to the handler.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next showDialog
                    // builds a fresh one whose onPrepareDialog starts a new lookup.
                    removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                    String metadata;
                    // Compared by reference against StreamInfo.empty(), so only the instance that
                    // call returns is treated as no result.
                    if (info != null && info != StreamInfo.empty()) {
                        String newline = System.getProperty("line.separator");
                        // Example: item title "Radio X" and song title "Track Y" give "Radio X", a
                        // blank line, then "Track Y"; an empty song title leaves just "Radio X".
                        trackInfoTitle = info.getSongTitle().length() > 0
                                ? item.title + newline + newline + info.getSongTitle()
                                : item.title;
                        // Five lines joined by the platform line separator: status (online when
                        // status is non-zero), current and unique listeners, peak, maximum and
                        // bitrate.
                        metadata = getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        metadata = "";
                    }
                    trackInfoShoutcast = metadata;
                    // Emptied so that onPrepareDialog hides the artist, album and year sections
                    // for these items.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog runs onCreateDialog the first time for this id and
                    // onPrepareDialog on every call, which is where these fields reach the views.
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Writes the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects, then stores its name under PLAYLIST_MODE for getPlaylistMode to read back.
     * The commit is synchronous. Menu callers pass a null info to skip the toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String info) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (audioService != null) {
            Playlist serviceQueue = audioService.getPlaylist();
            if (serviceQueue != null) {
                serviceQueue.shuffleMode = mode;
            }
        }

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * The service receives the mode through setRepeatMode and the local playlist receives it
     * directly; the name is stored under REPEAT_MODE with a synchronous commit.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String info) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * One click listener serves both buttons, and callers tell them apart by the which argument.
     * The cancel listener handles back presses and outside touches, which fire no button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Reconciles each cached entry of the playlist with the files on disk and, when the audio
     * service is bound, with its playback state. doInBackground returns a Boolean that says
     * whether anything changed. The activity field must be set before execute, because
     * doInBackground reads it directly.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1615201534_79f189dd26 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Nothing is reconciled unless both a playlist and a bound cache service exist; the
            // result is then false.
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService cache = activity.audioCacheService;
                }
            } else {
                // When the cache is not enabled, no file is checked, so every saved or DOWNLOADED
                // entry is treated as missing its file.
                boolean cacheHasStorageAccess = CacheSettings.isCacheEnabled();
                boolean autosync = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() is used as the current
                    // track for the isSameItem test below.
                    AudioItem currentTrack = (playlistIsPlaying) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on every step so a cancel(true) from onStop ends
                    // the pass early.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameItem(currentTrack);
                            if (activity.audioCacheService.contains(uri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A saved entry whose file is gone has its downloaded mark
                                // removed; one whose file exists is left unchanged.
                                if (cacheItem.saved) {
                                    boolean autoFileExists = false;
                                    if (cacheHasStorageAccess && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String filePath = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                                        if ((new File(filePath)).exists()) {
                                            autoFileExists = true;
                                        }
                                    }
                                    if (!autoFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean autoFileExists = false;
                                    if (cacheHasStorageAccess && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String filePath = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                                        if ((new File(filePath)).exists()) {
                                            autoFileExists = true;
                                        }
                                    }
                                    if (autoFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued entries start downloading, but
                                // only for downloadable items that are not streams.
                                if (autosync && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playlistIsPlaying || !isCurrentTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's cache state copies the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
                            if (playlistIsPlaying && isCurrentTrack) {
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
                    // Without a bound audio service only the file checks run; playback states are
                    // left untouched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    boolean autoFileExists = false;
                                    if (cacheHasStorageAccess && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String filePath = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                                        if ((new File(filePath)).exists()) {
                                            autoFileExists = true;
                                        }
                                    }
                                    if (!autoFileExists) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean autoFileExists = false;
                                    if (cacheHasStorageAccess && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String filePath = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
                                        if ((new File(filePath)).exists()) {
                                            autoFileExists = true;
                                        }
                                    }
                                    if (autoFileExists) {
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

        /**
         * The adapter is redrawn only when the pass changed something and was not cancelled. The
         * result is unboxed from the Boolean that doInBackground returns.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }

    }

    /**
     * Each broadcast is dropped unless this screen's playlist is the one the service holds, so
     * playback started from another screen does not change these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistPlaying()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf requires the extra to match a PlaybackState name exactly; any other
                // value throws.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);
                switch (state) {
                    // Shows the play button and starts the blinking time display.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                    break;
                    // Refreshes the time and schedules progress ticks, then stops the blink and
                    // forces the time view visible, since the blink may have left it hidden.
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                    // A new track is starting: its title comes from the service, and the seek bar
                    // and time restart at zero.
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
                        setTimeText("0:00");
                    }
                    break;
                    // Clears the title unless it already reads no_track, so a stopped screen keeps
                    // that message instead of a blank line.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        if (blinkController != null && currentTimeView != null) {
                            blinkController.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                }
                // Redraws the rows so their per-track state matches the new playback state;
                // recyclerView is set in onCreate.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0. The time text updates even when the seek bar
                // is not available.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track message. A non-empty text is blanked while
                // the service is stopped, unless the title already reads no_track.
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }

                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // Shows the service's error message in the title line; a missing message leaves
                // the title unchanged.
                String error = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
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
     * Applies results from the playlist manager service: a loaded or expanded playlist replaces
     * the current one, a missing saved copy starts an expansion, and expansion errors hide the
     * refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed from the old playlist before it is replaced. It is true when a service
                // is bound and either holds no playlist or holds the same playlist. Example: a
                // service with no playlist gives !(false || false), so true; a service on another
                // playlist gives false.
                boolean autoPlay = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
                // Loaded playlists start with repeat OFF and the stored shuffle mode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The manager keeps its result in a static slot; expandPlaylist and savePlaylist
                // write the same slot.
                Playlist newPlaylist = Shoutcastradio_1615201534_79f189dd26_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The playlist is synced with the service before the list redraws and before
                    // it is saved, so the service's current track is already marked on the new
                    // copy.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // If the service is paused on this playlist, the time display resumes
                    // blinking.
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy exists, so the playlist is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except that it does not save here, because the expand
                // request asked the manager to save after expanding. The spinner is hidden even
                // when no playlist came back.
                boolean autoPlay = !(audioService == null
                        || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1615201534_79f189dd26_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshSpinner();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING is acted on. valueOf throws for a status name that is not
                // in PlaylistStatus.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Hands newPlaylist to the service. If the service holds a different instance of the same
     * playlist, its current track is carried over; if it holds an unrelated playlist, the method
     * returns and leaves the service alone. A service with no playlist simply receives the new
     * one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.empty();
                // Compared with the playlist field, not the argument. Callers assign the field
                // first, so when the service already holds that instance the index search is
                // skipped.
                if (!activePlaylist.isSameInstance(playlist)) {
                    if (!activePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Keep the service's current track selected in the updated playlist.
                    int activeIndex = activePlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is looked up in newPlaylist, first as an item and
                    // then by uri. Example: index 4 holding the current item stays 4; if neither
                    // lookup finds the item, the index is -1 and is not applied.
                    if (activeIndex == -1 || !AudioItem.areSame(activePlaylist.getItem(activeIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            activeIndex = newPlaylist.indexOf(item);
                            if (activeIndex == -1) {
                                activeIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            activeIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(activeIndex)) {
                        newPlaylist.setCurrentIndex(activeIndex);
                    }
                }
                // Copies the service's state so the new list shows the same playing or paused
                // state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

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
     * A value of -1 means the text color comes from the toolbar_theme attribute, and if that
     * attribute is missing primaryColor keeps its current value. The secondary color is the
     * theme's accent, with primaryColor passed as the second argument. Only primaryColor tints the
     * play, pause and stop icons and the title and time text.
     */
    private void applyToolbarTheme(int toolbarColor) {

        if (toolbarColor == -1) {
            // Store the primary color
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarTheme));
                primaryColor = toolbarColor;
            }
        } else {
            primaryColor = toolbarColor;
        }
        // By default use the primary color as the secondary color
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarTheme), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, track not
     * a stream, and telephony present when the type is a ringtone. Only when all pass does
     * SetRingtoneService receive the item, the audio folder and the type. getRingtoneTypeName
     * throws for any type other than the three sound types.
     */
    private void setRingtoneForTrack(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up on first use and cached; later calls reuse the cached reference.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * The index is used both as the playlist position and as the adapter position. Nothing starts
     * unless the service is bound. Clearing trackTitleView makes the next updatePlaybackUi fetch
     * the now-playing title again, because it sets the title only when that view is not cached.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        item = (adapter == null) ? null : (AudioItem) adapter.getItem(index);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent playerStateIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                startService(playerStateIntent);
                trackTitleView = null;
                // If the service is not yet bound, bindService is called with the same play intent
                // and the connection's onServiceConnected refreshes the UI; if it is bound, the UI
                // refreshes at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playerStateIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved state still carries
     * the title.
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
     * Precedence: the stored PLAYLIST_MODE name, then the playlist's mode, then the service's
     * mode, then SEQUENTIAL. valueOf throws if the stored name does not match a ShuffleMode
     * constant.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = this.getPrefs();
        String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) {
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        }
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
     * Creates the adapter on the first call and swaps the playlist into it afterwards, then
     * restores the scroll position. If a service is bound, it consumes a pending auto-play. An
     * explicit autoPlayTrackIndex comes before the start-from-track-0 flag. Either one starts a
     * track only when the service is stopped or is paused on another playlist.
     */
    private void refreshPlaylistView() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                        playlist, R.layout.audio_list_row_shoutcastradio_1615201534_79f189dd26));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreScrollPosition();
            // Without a bound service both auto-play flags are kept, so onServiceConnected can act
            // on them once the binding arrives.
            if (playlist != null && audioService != null) {
                if (autoPlayTrackIndex >= 0) {
                    boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playlistIsCurrent)) {
                        // Change tracks since there is no current track
                        // or we are not the current playlist.
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                } else if (autoPlayPending) {
                    boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped()
                            || (audioService.isPaused() && !playlistIsCurrent)) {
                        // Start playing
                        playTrack(0);
                    }
                } else {
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Named preferences shared by any code that opens the same file name; here they hold
     * PLAYLIST_MODE and REPEAT_MODE. Scroll position goes into the per-activity getPreferences
     * file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.mivorio.dev315366.app303886.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * Reads listIndex from the per-activity preferences, defaulting to the top row.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's player state name and current index.
     * onPause and the refresh action call it.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                // Nothing is completely visible, fall back to the top.
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * True when the service is bound and holds this same playlist, whatever its playback state.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && (playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Before API 23 (M) there is no runtime write-settings grant, so the check passes without
     * asking.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * The playing argument is combined with isPlaylistPlaying, so this screen shows play while
     * another playlist is playing. Exactly one of the two buttons is visible when both are found.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = (playing && isPlaylistPlaying());

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The seek bar is looked up again if onStop cleared it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Reports telephony unless TelephonyManager says PHONE_TYPE_NONE; a missing TelephonyManager
     * counts as having telephony.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    /**
     * Gives the display name for the three RingtoneManager types used here and throws
     * IllegalArgumentException for any other.
     */
    private String getRingtoneTypeName(int type) {
        int resId = 0;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Gives "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Puts an empty playlist with this screen's name, source, modes and owner into the manager's
     * static slot, then sends EXPAND with the ids of the four track resource arrays. The manager
     * expands them, saves to the playlist file, and answers with PLAYLIST_EXPANDED or ERROR. The
     * intent uses the application context.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615201534_79f189dd26_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.name = "Shoutcastradio_1615201534_79f189dd26/radio_playlist_14";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1615201534_79f189dd26_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201534_79f189dd26_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201534_79f189dd26_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201534_79f189dd26_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201534_79f189dd26_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201534_79f189dd26_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshSpinner();
    }
    /**
     * The SAVE intent carries only the file name, so the playlist to save is put into the
     * manager's static slot before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615201534_79f189dd26_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201534_79f189dd26_playlist.json");
        Shoutcastradio_1615201534_79f189dd26_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The progress view appears by expanding the refresh item's action view. If the menu is not
     * built yet, progressActive is set so onCreateOptionsMenu shows it later.
     */
    private void showRefreshSpinner() {
        final MenuItem refreshMenuItem = this.refreshMenuItem;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    private void hideRefreshSpinner() {
        final MenuItem refreshMenuItem = this.refreshMenuItem;
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    /**
     * Does anything only while this playlist is the service's. The title is set only when the
     * title view is not cached, and playTrack and onStop clear that cache. A position of -1 shows
     * 0:00. Callbacks are removed before re-posting so only one progress tick chain runs.
     */
    void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlaylistPlaying()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.removeCallbacks(progressRunnable);
                            currentTimeView.postDelayed(progressRunnable, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }


    /**
     * Play sends the service the current index, or 0 with no playlist, together with player type
     * 3. Pause and stop send the service's own actions. Previous and next go to the service while
     * it plays this playlist; otherwise they move the local selection and redraw the rows. Shuffle
     * toggles between its two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent playerStateIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist == null) ? 0 : playlist.getCurrentIndex();
                    playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
                    playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(playerStateIntent);

                    // Analytics
                    String eventName = getAnalyticsEventName();
                    String activityName = this.getActivityTitleForAnalytics();
                    return;
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent playerStateIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                    return;
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent playerStateIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                    return;
                }
            } else if (id == R.id.prev) {
                // Without this playlist in the service, previous only moves the highlighted track
                // and starts no playback.
                if (isPlaylistPlaying()) {
                    Intent playerStateIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent playerStateIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return;
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getPlaylistMode();
                switch (mode) {
                    case SEQUENTIAL:
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        break;
                    case SHUFFLE:
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        break;
                }
                return;
            } else if (id == R.id.indicator_repeat) {
                // A playlist with no repeat mode, or no playlist at all, is treated as OFF, so the
                // first tap turns on ONE_TRACK.
                Playlist.RepeatMode mode = (playlist != null && playlist.repeatMode != null)
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * When shareInActionBar is set, the share item is forced into the action bar with an icon;
     * otherwise it is removed. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested before the menu existed is shown now. The result comes from
     * MivorioActivity's three-argument overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareInActionBar) {
            final MenuItem item = menu.findItem(R.id.share);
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
            // Keeping this reference is what lets showRefreshSpinner and hideRefreshSpinner reach
            // the item later.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items leave handled false, so the superclass also gets the item and its
        // answer becomes the result. The repeat items count as handled only when a playlist
        // exists.
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before the expansion replaces the list, so
            // refreshPlaylistView can restore it.
            saveScrollPosition();
            expandPlaylist();

            // Analytics
            String eventName = getAnalyticsEventName();
            String activityName = this.getActivityTitleForAnalytics();
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
            setPlaylistMode(shuffleMode, null);
            handled = false;
        } else if (id == R.id.shuffle_mode_off) {
            final Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            setPlaylistMode(shuffleMode, null);
            handled = false;
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, null);
                handled = true;
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, null);
                handled = true;
            } else {
                handled = false;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                setRepeatMode(repeatMode, null);
                handled = true;
            } else {
                handled = false;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent playerStateIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(playerStateIntent);
            }
            handled = true;
        } else if (id == R.id.share) {
            String nowPlaying = "";
            // While the service is active, the text comes from the service. Example: now-playing
            // "Song" on a remote item gives the listening_to text for "Song", a space, then the
            // item's uri. Otherwise the text comes from the playlist's current item. If both give
            // nothing, it falls back to the station name.
            if (audioService != null && audioService.isActive()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
                AudioItem item1 = audioService.getCurrentItem();
                if (item1 != null && item1.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item1.uri;
                }
            } else {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item1 = playlist.getCurrentItem();
                    nowPlaying = getNowPlayingText(item1);
                }
            }
            if (nowPlaying.length() == 0) {
                nowPlaying = getString(R.string.listening_to, StationNames.getStationName(this, this.stationNameId));
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            startActivity(intent);
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Updates the time every second and re-posts itself only while the service is playing, so it
     * stops on its own once playback ends. A position of -1 shows 0:00. It posts on the seek bar
     * when one exists and on the time view otherwise.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Loads the content ad into contentAdLayout after the superclass's delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained; onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Ids for the showDialog/removeDialog calls. The info dialog shows results; the progress
     * dialog runs while a lookup is in flight.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * A background color of -1 leaves the control bar unpainted. The text color is passed on
     * either way, and applyToolbarTheme also reads -1 as "take it from the theme".
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(textColor);
    }

    /**
     * Checks whether a uri differs from the last stream that gave no info; a null uri gives false.
     */
    private boolean isDifferentFromLastBad(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Runs once per id until removeDialog discards the dialog. The inflated info view is kept in
     * trackInfoView so onPrepareDialog and onSaveInstanceState can reach it. The OK and cancel
     * listeners clear showingTrackInfo so recreation does not reopen the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface di, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            break;
            // Cancelling the progress dialog cancels the running lookup and removes the dialog, so
            // the next request builds it again and starts a fresh lookup.
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Runs on every showDialog, including the re-show after recreation. For the info dialog it
     * fills the title, falling back to track_has_no_title, and shows each section's heading,
     * divider and text only when that field is non-empty. For the progress dialog it starts the
     * lookup for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String title = trackInfoTitle;
                        titleView.setText((title != null && title.length() > 0) ? title : getString(R.string.track_has_no_title));
                    }
                    String info = "";
                    {
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            info = trackInfoArtist;
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (infoView != null) {
                                infoView.setText(info);
                                infoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (infoView != null) {
                                infoView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View heading = trackInfoView.findViewById(R.id.album_heading);
                        View line = trackInfoView.findViewById(R.id.album_line);
                        TextView infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            info = trackInfoAlbum;
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (infoView != null) {
                                infoView.setText(info);
                                infoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (infoView != null) {
                                infoView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View heading = trackInfoView.findViewById(R.id.year_heading);
                        View line = trackInfoView.findViewById(R.id.year_line);
                        TextView infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            info = trackInfoYear;
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (infoView != null) {
                                infoView.setText(info);
                                infoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (infoView != null) {
                                infoView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View line = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            info = trackInfoShoutcast;
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (infoView != null) {
                                infoView.setText(info);
                                infoView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (infoView != null) {
                                infoView.setVisibility(View.GONE);
                            }
                        }
                    }
                    {
                        View heading = trackInfoView.findViewById(R.id.description_heading);
                        View line = trackInfoView.findViewById(R.id.description_line);
                        TextView infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            info = trackInfoDescription;
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (infoView != null) {
                                infoView.setText(info);
                                infoView.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after layout; the view then has
                                // its height and can reach the saved offset.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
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
                            if (infoView != null) {
                                infoView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            // Streams are queried through StreamInfoTask2 unless the uri matches the last stream
            // that gave no info, which goes straight to an empty result. Other items use
            // AssetInfoTask for asset files or RemoteInfoTask otherwise. Each callback ends in
            // showTrackInfo.
            case DIALOG_TRACK_INFO_PROGRESS:
                final AudioItem item = this.pendingTrackItem;
                if (item != null) {
                    if (item.type.isStream()) {
                        if (isDifferentFromLastBad(item.uri)) {
                            this.pendingTrackItem = item;
                            StreamInfoTask.OnUpdateListener callback = new StreamInfoTask.OnUpdateListener() {
                                @Override
                                public void onStreamInfo(StreamInfo info) {
                                    // Recording the uri here makes the next request for the same
                                    // stream skip the network lookup.
                                    if (info == null || info == StreamInfo.empty()) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        this.pendingTrackItem = item;
                        StreamInfoTask.OnUpdateListener callback = new StreamInfoTask.OnUpdateListener() {
                            @Override
                            public void onStreamInfo(StreamInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String uri = item.uri;
                                String audioFolder = playlist.audioFolder;
                                // Example: audio folder "audio" and uri "a.mp3" give
                                // "audio/a.mp3"; a null or empty folder leaves the uri as it is.
                                String assetUri = (audioFolder == null || "".equals(audioFolder))
                                        ? uri : audioFolder + "/" + uri;
                                AssetFileDescriptor afd = this.getAssets().openFd(assetUri);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            StreamInfo dummyInfo = StreamInfo.empty();
                                            showTrackInfo(item, dummyInfo);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item, for example a recreated progress dialog whose lookup
                    // had finished, the dialog is removed. The removal is posted so it runs after
                    // this prepare call returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_TRACK_INFO_PROGRESS);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent check is delegated to the shared static ParentChecker with the "material"
        // argument.
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Once connected, the connection syncs playlists with the service and consumes pending
     * auto-play. A service with no playlist, or an empty one, takes this screen's playlist with
     * auto-play off. A service already holding the same playlist has its copy adopted here, so
     * indices and state line up with the adapter.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            // The service comes from the binder's serviceReference, and audioService stays null if
            // that reference yields nothing; the code below checks it.
            audioService = (AudioService) serviceBinder.serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();
            if ((audioService != null) && isPlaylistPlaying()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null
                    || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // Use the service's copy of the same playlist.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Like refreshPlaylistView, a track starts only if the service is stopped, or is
                // paused on another playlist.
                boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
                boolean mayStart = audioService.isStopped()
                        || (audioService.isPaused() && !playlistIsCurrent);
                // An explicit index is consumed once, and clearing autoPlayPending with it stops a
                // second start at track 0.
                if (autoPlayTrackIndex >= 0) {
                    if (mayStart) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (mayStart) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * The cache is selected before its file is set, and both calls run as soon as the binding
     * arrives.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceReference.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile("Shoutcastradio_1615201534_79f189dd26_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clears pendingSetup as the cache service disconnects.
            cacheBound = false;
            pendingSetup = null;
        }
    };

    /**
     * Builds the controls and list, restores dialog and title state, then works out how to get the
     * playlist. If the manager is idle, it loads the saved copy for expandable playlists or builds
     * the list straight from resources. If a load is already running, the receiver registered in
     * onStart picks up its result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Each tick flips the time view between visible and invisible, tracked by timeVisible.
        blinkController = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility((timeVisible) ? View.VISIBLE : View.INVISIBLE);
                    timeVisible = !timeVisible;
                }
            }
        });

        setTitle(R.string.Shoutcastradio_1615201534_79f189dd26_activity_title);

        // The control bar is a ViewStub replaced by the radio_controls layout; if inflation gives
        // nothing, the stub is hidden.
        ViewStub streamControls = (ViewStub) findViewById(R.id.music_controls);

        if (streamControls != null) {
            streamControls.setLayoutResource(R.layout.radio_controls);
            // The inflated view keeps the id from its own layout.
            streamControls.setInflatedId(View.NO_ID);
            final View inflated = streamControls.inflate();
            if (inflated == null) {
                streamControls.setVisibility(View.GONE);
            }
        }

        // The buttons live in the layout inflated above, so they are looked up only after the stub
        // is inflated.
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
        // The recycler must be in audio_main; several methods use it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (this.stationNameId == -1) {
            this.stationNameId = StationNames.getTitleResId(this);
        }

        boolean hidePlaylist = false;
        // On recreation, an open info dialog or a lookup still pending sets hidePlaylist, which
        // makes the playlist load below ask for a max age of 0 instead of a day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            hidePlaylist = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                hidePlaylist = true;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // autoPlayPending is set only on a fresh launch that did not come from the notification.
        // Example: opened from the notification, fromNotification is true, so the flag stays false
        // and current playback is not replaced with track 0.
        Intent intent = this.getIntent();
        boolean playOnStart = false;
        if (intent != null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            playOnStart = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (savedInstanceState == null && !playOnStart);

        // An expandable playlist turns on the refresh action and loads the saved file. A fixed
        // playlist is built here from the four resource arrays with repeat OFF and the stored
        // shuffle mode.
        if (!Shoutcastradio_1615201534_79f189dd26_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615201534_79f189dd26_track_types,
                    R.array.Shoutcastradio_1615201534_79f189dd26_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = (showingTrackInfo || hidePlaylist) ? 0 : DateUtils.DAY_IN_MILLIS;
                startPlaylistLoad(maxAge);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.name = "Shoutcastradio_1615201534_79f189dd26/radio_playlist_14";
                Playlist.Builder trackBuilder = builder.withResources(this, R.array.Shoutcastradio_1615201534_79f189dd26_track_files,
                        R.array.Shoutcastradio_1615201534_79f189dd26_track_titles,
                        R.array.Shoutcastradio_1615201534_79f189dd26_track_descriptions,
                        R.array.Shoutcastradio_1615201534_79f189dd26_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerClassName = getClass().getName();
                playlist = trackBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // While a load is running, the flags are recomputed only on a fresh start; after
            // recreation the restored values are kept. A running expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615201534_79f189dd26_track_types,
                        R.array.Shoutcastradio_1615201534_79f189dd26_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615201534_79f189dd26_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = (Display) windowManager.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 makes the control colors come from the toolbar theme until a swatch arrives.
        applyToolbarTheme(-1);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the info dialog state, the pending lookup item, the spinner and refresh flags, and the
     * title so onCreate can rebuild the screen. The scroll offset is read from the live view only
     * while the info dialog is showing; otherwise the stored field is kept in memory.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload on restart. An EXPANDED status expands again, and a
        // SAVED status loads the file with a day's max age.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Shoutcastradio_1615201534_79f189dd26_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand it again
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load it again
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Binds the audio and cache services once per start, registers the three local receivers, and
     * refreshes the controls. The refresh does nothing until a service is bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playerStateIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(playerStateIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound inside the same guard, so it is bound again only when the
            // audio service is.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Create the receivers
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201534_79f189dd26.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        updatePlaybackUi();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position so the next refreshPlaylistView can restore it.
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache pass,
     * unbinds both services, and unregisters the receivers. Clearing trackTitleView and seekBar
     * makes them be looked up again after restart, and the title is then refreshed from the
     * service.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Shoutcastradio_1615201534_79f189dd26_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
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
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
    }

    /**
     * Cancels any running info lookup and drops the service reference before the superclass tears
     * down, then stops the blink timer.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as a row no longer in the adapter, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);

        // Analytics
        String category = getAnalyticsEventName();
        String event = getActivityTitleForAnalytics();
    }

    /**
     * Each entry uses the track index as its item id and the action as its group id;
     * onContextItemSelected reads both back. Entries appear only for a valid index, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int track) {
        // Header
        if (playlist != null) {
            if (playlist.isValidIndex(track)) {
                AudioItem item = playlist.getItem(track);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(GROUP_TRACK_INFO, track, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(GROUP_RINGTONE, track, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(GROUP_NOTIFICATION_SOUND, track, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(GROUP_ALARM_SOUND, track, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(GROUP_SHARE, track, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Menu group ids for the context actions. The ringtone, notification and alarm groups are
     * paired with request codes 1, 2 and 3, passed on explicitly in onContextItemSelected.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_CACHE = 12;
    private static final int GROUP_CANCEL_DOWNLOADING = 13;
    private static final int GROUP_PLAY_INTERNET = 14;
    private static final int GROUP_PLAY_FAVORITE = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_CACHE_CLEAR_TRACK = 18;
    private static final int GROUP_DELETE_FILE = 19;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_TRACK_INFO = 6;

    /**
     * The item id is the track index and the group picks the action; an id of -1 or an unknown
     * group goes to the superclass. Every handled group returns true even when its preconditions
     * fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case GROUP_PLAY_FAVORITE:
            case GROUP_PLAY_INTERNET:
                playTrack(itemId);
                // Analytics
                String eventName = getAnalyticsEventName();
                String activityName = this.getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the chosen track is the current track of this playlist
            // in the service.
            case GROUP_PAUSE:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent playerStateIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                }
                break;
            case GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent playerStateIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playerStateIntent);
                }
                break;
            // Clearing a track's cache stops playback first if that track is the one playing, then
            // sets its downloaded size to 0 and redraws the rows.
            case GROUP_CACHE_CLEAR_TRACK:
                if (audioService != null && playlist != null) {
                    boolean playlistIsPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    boolean needRefresh = false;
                    if (playlistIsPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stop();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        }
                        needRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Only downloadable non-stream tracks are cached, through the bound service when
            // available and otherwise through a DOWNLOAD intent with auto-play off.
            case GROUP_CACHE:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null && track.isDownloadable() && !track.type.isStream()) {
                        if (audioCacheService == null) {
                            Intent cacheStateIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(cacheStateIntent);
                        } else {
                            audioCacheService.downloadIfMissing(track.uri);
                        }
                    }
                }
                break;
            case GROUP_CANCEL_DOWNLOADING:
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            // The download is given a PendingIntent that plays the track once it is ready. That
            // play intent carries a second PendingIntent that reloads the playlist file, so the
            // service can rebuild the playlist. The two PendingIntents get separate request codes
            // from RequestCodes.next so neither replaces the other.
            case GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null
                            && track.isDownloadable() && !track.type.isStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist targetList = playlist;
                        String name = track.title;
                        Intent playerStateIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                        playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (targetList != null) {
                            playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", targetList.id);
                        }
                        playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201534_79f189dd26_PlaylistManager.getActionPrefix());
                        if (name != null && !name.isEmpty()) {
                            playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", name);
                        }
                        Intent loadIntent = Shoutcastradio_1615201534_79f189dd26_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615201534_79f189dd26_playlist.json");
                        playerStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playerStateIntent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri, false, true, pendingIntent);
                            } else {
                                Intent cacheStateIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheStateIntent);
                            }
                            // Analytics
                            String eventName2 = getAnalyticsEventName();
                            String activityName2 = this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Deletes the track's download through the bound service, or through a DELETE intent
            // when the service is not bound.
            case GROUP_DELETE_FILE:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(itemId);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(track.uri);
                        } else {
                            Intent cacheStateIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheStateIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                            startService(cacheStateIntent);
                        }
                    }
                }
                break;
            // Only the item is recorded here; onPrepareDialog for the progress dialog starts the
            // lookup.
            case GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(itemId);
                    if (item2 != null) {
                        pendingTrackItem = item2;
                        showDialog(DIALOG_TRACK_INFO_PROGRESS);
                    }
                }
                break;
            // Write-settings access is checked first and storage permission second, inside
            // requestSetAsSound. Code 1 is passed at both stages so the track ends up as a
            // ringtone.
            case GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSetAsSound(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSetAsSound(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSetAsSound(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            // Shares the chosen track's text from getNowPlayingText. A missing playlist or item
            // shows an error toast and no share sheet.
            case GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null) {
                            String nowPlaying = getNowPlayingText(item2);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, StationNames.getStationName(this, stationNameId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Stores the pending sound request, then asks the user to open the system write-settings
     * screen for this package. Its result comes back to onActivityResult as request 50, which
     * resumes the request.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingRequestCode = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(i, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );

    }

    /** The info pieces' first step (as inline in onPrepareDialog): no task, no pending item. */
    void clearTrackInfo() {
        // Same two assignments that begin showTrackInfo; after them onSaveInstanceState stores no
        // GettingTrackInfo entry.
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    /** The info pieces' step: the new dialog starts at the top. */
    void resetTrackInfoScroll() {
        // The posted scroll in onPrepareDialog reads this value, so the description then opens at
        // its top.
        trackInfoScrollY = 0;
    }
}
