/*
 * Shows one station's playlist, plays it through a bound AudioService and tracks downloaded copies
 * through a bound AudioCacheService, keeping the play, pause, seek, time and title views in step
 * with the player. On create, the playlist is either built directly from resource arrays or, when
 * Playlist.isExpandable says so, requested from the PlaylistManager service; that service's local
 * broadcasts later hand back the loaded or expanded playlist. onStart binds both services and
 * registers three local broadcast receivers, and onStop unbinds and unregisters them, so player
 * state changes reach the views only while the screen is started. Context menu actions lead to
 * ringtone setting (behind a write-settings step and a storage permission step), sharing, cache
 * downloads and a track info dialog that background info tasks fill.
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
 * The activity is its own click listener, item click listener and context menu listener.
 * refreshPlaylistView passes it three times to the PlaylistAdapter constructor. Row taps arrive in
 * onItemClick, long-press menus are built in onCreateMenu, and the chosen entries come back
 * through onContextItemSelected.
 */
public class Shoutcastradio_1615199517_d15e608eda extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstStart = true;
    /**
     * -1 means not resolved yet. onCreate replaces it with StationNames.getTitleResId, and the
     * value is later passed to StationNames.getStationName to build the fallback share text when
     * no track text is available.
     */
    int stationId = -1;
    /**
     * -1 has every bit set (0xFFFFFFFF), and clearing bit 29 leaves 0xDFFFFFFF, an ARGB white with
     * alpha 0xDF. applyToolbarColor replaces it when it receives a swatch text colour or finds a
     * toolbar theme style; otherwise this starting value tints the controls.
     */
    private int primaryColor = -1 & ~0x20000000;
    private int accentColor = -1 & ~0x20000000;
    /**
     * Set only when onToolbarSwatchReady receives a colour other than -1. That colour is then
     * painted on the music controls bar.
     */
    private int toolbarColor;
    /**
     * Holds the last text given to setTrackTitle, even when no title view exists yet. It is saved
     * and restored under "StatusText". The Stopped and now-playing branches compare it with the
     * no_track string to decide whether to blank the title.
     */
    private String statusText;

    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * These flags gate both the context menu entries added in onCreateMenu and the matching
     * branches in onContextItemSelected. A menu entry and its handler therefore appear or
     * disappear together.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuAllowed = true;

    /**
     * serviceConnected becomes true in onServiceConnected and false on disconnect or in onStop.
     * serviceBindRequested is set as soon as bindService is called, so a second onStart or
     * playTrack call does not bind again before the first connection callback arrives.
     */
    private boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    private boolean blinkState = false;
    /**
     * Created on the thread that constructs the activity, which is the main thread. Work posted
     * through it, such as the track info dialog steps, therefore runs where views may be touched.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, or -1 for none. Either
     * the service connection callback or refreshPlaylistView consumes it, whichever first has both
     * a playlist and a service. It is reset to -1 even when playback was not allowed to start.
     */
    private int autoPlayTrack = -1;

    /**
     * These fields carry a ringtone request across the write-settings screen, the storage
     * permission dialog and their callbacks. The type is 1, 2 or 3 (ringtone, notification,
     * alarm). -1 in either field means nothing is pending, and every cancel, refusal or finished
     * result resets both.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a quick run of shuffle or repeat messages replaces the
     * visible text instead of stacking several toasts.
     */
    private Toast toast = null;

    /**
     * The trackInfo fields are the content of dialog 2. showTrackInfoDialog fills them,
     * onPrepareDialog copies them into the views, and onSaveInstanceState and onCreate carry them
     * across recreation so an open dialog can be refilled.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. onContextItemSelected sets it before showDialog(3),
     * and onPrepareDialog reads it to start the task. It is saved as "GettingTrackInfo", and when
     * onCreate restores a non-null value the playlist load uses a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running info task. Cancelling the progress dialog cancels it, as does onDestroy, and
     * showTrackInfoDialog clears it when results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The only value isNewHtml compares an item URI against. It is saved and restored under
     * "LastBad7Html". volatile makes writes to it visible to other threads without locking.
     */
    volatile String lastBadHtml;

    /**
     * Says whether the playlist is managed by PlaylistManager rather than built from resources.
     * onRestart uses it to decide whether to reload, and onStop uses it to decide whether to save.
     * It is also kept in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch that did not come from a notification. It lets the first track
     * start once both a playlist and a service exist, and it is cleared after that attempt.
     */
    private boolean initialLoad;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Deferred progress flag. showRefreshAction sets it only when there is no refresh menu item to
     * expand yet, and onCreateOptionsMenu applies it once the item exists. It is saved as
     * "StartProgressWhenActionReady" so the state survives recreation.
     */
    private boolean progressRunning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and saved with the instance state.
     */
    private boolean needRefreshAction;

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * A "what" of -1 means no swatch colour arrived, so the controls keep their current
     * background. The text colour is passed on in every case, and applyToolbarColor treats -1 as
     * "use the theme's toolbar text colour".
     */
    @Override
    protected void onToolbarSwatchReady(int what, int darkVibrantSwatchTextColour) {
        if (what != -1) {
            toolbarColor = what;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }
        applyToolbarColor(darkVibrantSwatchTextColour);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity() { return false; }

    /**
     * True while dialog 2 should show track info. The dialog's OK button and cancel clear it. It
     * is saved so onPrepareDialog refills the views after recreation and onSaveInstanceState keeps
     * the scroll offset.
     */
    boolean showingTrackInfo;

    private Playlist playlist;
    private CacheSession audioCacheState;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private PlaylistCacheTask cacheTask;
    private View trackInfoView;

    /**
     * While playback is paused, the blinker's runnable flips the time view between visible and
     * invisible; with blinkState false the first tick hides it. Every place that stops the blinker
     * then forces the view back to VISIBLE, because stopping could leave it hidden.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = blinkState ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkState = !blinkState;
            }
        }
    });

    /**
     * "Radio".toLowerCase() gives "radio", so this returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Radio"; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615199517_d15e608eda_activity_title);
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs when the AudioService bind completes. It stores the service, refreshes the
        // now-playing views and restarts blinking for a paused track of this playlist. It then
        // reconciles the activity's playlist with the service's and may start autoplay.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to AudioService, cast the IBinder and get AudioService instance
            ServiceBinder binder = (ServiceBinder) service;
            // The binder exposes the service through serviceReference.get(). The null checks that
            // follow allow for a null result.
            audioService = (AudioService) binder.serviceReference.get();
            serviceConnected = true;
            // This is called before any playlist hand-off, so it reflects whatever the service was
            // already playing. The views only change when that is this playlist.
            updateNowPlayingUi();

            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null)
                            blinker.start();
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist existing = audioService.getPlaylist();
                    // The service has no playlist, or an empty one, so it takes this activity's
                    // playlist with autoplay off. Playback does not start here.
                    if (existing == null || existing.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    else {
                        // When the service already holds an equivalent playlist, the activity
                        // adopts the service's instance and gives it to the adapter. Index and
                        // state changes the service makes then show in the rows. A different
                        // playlist is left untouched in the service.
                        if (playlist.isSameAs(existing)) {
                            playlist = existing;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(existing);
                            }
                        }
                    }

                    // mayStart is true when the service is stopped, or when it is paused on some
                    // other playlist. Example: the service is paused on this same playlist, so
                    // mayAutostart is true and mayStart is false, and a paused track is not
                    // restarted.
                    boolean mayAutostart = playlist.isSameAs(audioService.getPlaylist());
                    boolean mayStart = audioService.isStopped() || (audioService.isPaused() && !mayAutostart);
                    // An explicit autoPlayTrack takes priority over initial-load playback from
                    // index 0. Both are consumed here even when mayStart is false, so autoplay is
                    // tried at most once per launch.
                    if (autoPlayTrack >= 0) {
                        if (mayStart)
                            playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        initialLoad = false;
                    }
                    else if (initialLoad) {
                        if (mayStart)
                            playTrack(0);
                        initialLoad = false;
                    }
                }
            }
        }

        // Only the flag is cleared. The audioService reference stays set until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
            ServiceBinder binder = (ServiceBinder) service;
            // setCacheFile runs before mergeCache. The shared cache file is chosen first, and this
            // screen's own cache file is merged after it.
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615199517_d15e608eda_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The cache service reference is kept, but cacheServiceBound false stops onStop from
            // unbinding a second time.
            cacheServiceBound = false;
            audioCacheState = null;
        }
    };


    /**
     * Receives AudioService's local broadcasts, registered in onStart and unregistered in onStop.
     * It turns playback state, position, now-playing text and error messages into view updates for
     * this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only react while this activity's playlist is the one being played
            if (!isPlayingCurrentPlaylist())
                return;

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for a string that is not a
                // PlaybackState constant name, and NullPointerException when the extra is missing.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackStateString);
                switch (state) {
                    // Stopped resets the seek bar and time to zero, shows the play button and ends
                    // blinking. It also blanks the title unless the title is the no_track text,
                    // which stays. Example: "Listening to X" becomes "", while the no_track text
                    // stays.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayPauseVisibility(false);
                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    // Preparing shows the upcoming track's text and the pause button at once, and
                    // zeroes the progress views while the new stream starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseVisibility(true);

                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Paused swaps to the play button and starts blinking the time view. The other
                    // three branches stop the blinking.
                    case Paused:
                        updatePlayPauseVisibility(false);
                        if (blinker != null)
                            blinker.start();
                        break;

                    // updateNowPlayingUi also reschedules progressUpdater, which keeps the time
                    // moving while Playing lasts.
                    case Playing:
                        updateNowPlayingUi();
                        updatePlayPauseVisibility(true);

                        if (blinker != null) {
                            if (currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Runs after every state change, so row indicators in the list are redrawn.
                // recyclerView is set in onCreate and is not null-checked here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is only looked up lazily, in the Stopped branch, and onStop drops it, so
                // it can still be null. The time text is updated in either case.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                }
                else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no_track string. While the player is stopped, any other
                // title is blanked unless the shown text is already no_track, which keeps a
                // stopped screen from showing an old track name.
                String title = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (title == null || title.length() == 0)
                    title = getString(R.string.no_track);
                else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            title = "";
                    }
                }

                setTrackTitle(title);
            }
            else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // This branch runs only for ERROR broadcasts. TRACK_CHANGED matches none of the
                // branches and changes nothing. A null message leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
     * Reconciles the cache service's records for this playlist with the files on disk and with the
     * live player state, off the main thread. It returns whether any row changed. The activity
     * field must be assigned before execute, because doInBackground reads everything through it.
     */
    final class PlaylistCacheTask extends AsyncTask {

        Shoutcastradio_1615199517_d15e608eda activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] aobj) {
            Playlist playlist = activity.playlist;

            boolean refresh = false;

            // Both a playlist and a bound cache service are needed. Without either, the task does
            // nothing and reports no change.
            if (playlist != null && activity.audioCacheService != null) {
                // With auto-download off, an existing cached file does not count as available, so
                // the checks below clear or reset every record that claims a download.
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                boolean allQueued = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // stillStreaming says whether the service is playing this playlist. When it is
                    // not, AudioItem.empty() stands in for the streaming item, and the loop
                    // compares each row against it.
                    boolean stillStreaming = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem streaming = stillStreaming ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isStreamingItem = item.matches(streaming);
                            // A record marked fileAvailable is cleared to not-downloaded unless
                            // auto-download is on and its file exists. Example: auto-download on
                            // and the file present, so no change. Auto-download off, so it is
                            // cleared even though the file exists.
                            if (activity.audioCacheService.contains(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);

                                if (cacheItem.fileAvailable) {
                                    if (!(autoDownload && activity.cachedFileExists(cacheItem.filename))) {
                                        activity.audioCacheService.setDownloaded(fromUri, false);
                                        refresh = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A record in DOWNLOADED state without fileAvailable is
                                    // restored to downloaded when auto-download is on and the file
                                    // exists; otherwise it drops to NONE. Either way the rows are
                                    // refreshed.
                                    if (autoDownload && activity.cachedFileExists(cacheItem.filename)) {
                                        activity.audioCacheService.setDownloaded(fromUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    refresh = true;
                                }

                                // This reads the state from the CacheItem object fetched above,
                                // not from a fresh lookup after the updates just made.
                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued downloadable, non-stream items get downloadIfMissing. A
                                // row left in PLAYING or STREAMING that the service is not
                                // currently playing is set to STOPPED, so a stale playing marker
                                // goes away.
                                if (allQueued && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream())
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!stillStreaming || !isStreamingItem)) {
                                    activity.audioCacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                    refresh = true;
                                }
                            }

                            // The row of the track the service is playing gets the live state:
                            // STREAMING or PLAYING while playing, depending on isStreaming, or
                            // PAUSED. If the service is neither playing nor paused, the row is
                            // skipped and no refresh is flagged for it.
                            if (stillStreaming && isStreamingItem) {
                                CacheItem.CacheState state;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        state = CacheItem.CacheState.STREAMING;
                                    else
                                        state = CacheItem.CacheState.PLAYING;
                                }
                                else {
                                    if (!activity.audioService.isPaused())
                                        continue;
                                    state = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setState(fromUri, state);
                                refresh = true;
                            }
                        }
                    }
                }
                else {
                    // Without a bound AudioService only the file checks run. The continue
                    // statements skip rows that need no change, so refresh stays false when every
                    // record already matches its file.
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (activity.audioCacheService.contains(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);

                                if (cacheItem.fileAvailable) {
                                    if (autoDownload && activity.cachedFileExists(cacheItem.filename))
                                        continue;
                                    activity.audioCacheService.setDownloaded(fromUri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;
                                    if (autoDownload && activity.cachedFileExists(cacheItem.filename)) {
                                        activity.audioCacheService.setDownloaded(fromUri, true);
                                    }
                                    else {
                                        activity.audioCacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                refresh = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            // The boolean is autoboxed into the Object result and unboxed again in onPostExecute.
            return refresh;
        }

        /**
         * Refreshes the list only for a task that was not cancelled and reported a change. Without
         * the adapter notify, the rows would keep showing the old cache states.
         */
        @Override
        protected void onPostExecute(Object result) {
            boolean refresh = (Boolean)result;

            if (!isCancelled()) {
                if (refresh) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Updates the seek bar and time view once and then reposts itself every 1000 ms while the
     * service is playing. It stops rescheduling as soon as isPlaying is false. A position of -1
     * shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
                else {
                    // Without a seek bar, the time view alone shows the position and carries the
                    // repeating post.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the controls and list, restores saved state, decides how the playlist is obtained and
     * sets the initial colours. Service binding waits until onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615199517_d15e608eda_activity_title);
        // The radio controls layout replaces the ViewStub. If nothing was inflated, the stub is
        // hidden so no empty space remains.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps its own root id instead of taking the stub's id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only when not already cached. This activity handles their clicks
        // in onClick.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // recyclerView is used without null checks throughout, so the layout must contain
        // R.id.recycler. The fixed-size flag tells RecyclerView that item changes do not change
        // its own size.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoreTrackInfo = false;

        if (stationId == -1)
            stationId = StationNames.getTitleResId(this);

        // Restores dialog data, title text and menu flags written by onSaveInstanceState. Each key
        // must match the one used there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info lookup that was in flight before recreation makes the playlist load
            // below ignore cached age (max age 0).
            if (pendingItem != null)
                restoreTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: after a rotation, savedInstanceState is non-null, so this is false. When
        // launched from the notification, it is also false. Only a plain fresh launch may start
        // playback of track 0.
        initialLoad = savedInstanceState == null && !fromNotification;

        // When the PlaylistManager is not already loading or expanding, an expandable playlist is
        // requested from the service and a plain one is built here directly. When the manager is
        // busy, only the flags and refresh progress are set, and the result arrives later through
        // PlaylistManagerReceiver.
        if (!Shoutcastradio_1615199517_d15e608eda_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615199517_d15e608eda_track_types,
                    R.array.Shoutcastradio_1615199517_d15e608eda_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // A max age of 0 is used while track info is showing or pending. Otherwise it is
                // 86400000 ms, which is 24 hours. The value travels as the MAX_AGE_MILLISECS
                // extra.
                long maxAgeMillis = showingTrackInfo || restoreTrackInfo ? 0L : 86400000L;
                startPlaylistLoad(maxAgeMillis);
            }
            else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same name is used in startPlaylistExpand. isSameAs comparisons across
                // the two paths may rely on it matching.
                builder.name = "Shoutcastradio_1615199517_d15e608eda/radio_playlist_5";

                builder = builder.withResources(this,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_files,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_titles,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_descriptions,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.className = this.getClass().getName();
                playlist = builder.build();

                // Creates the adapter on first use and applies any autoplay, since this playlist
                // needs no service round trip.
                refreshPlaylistView();
            }
        }
        else {
            // On a fresh start the flags are recomputed. After recreation the restored values are
            // kept. A running expansion shows refresh progress straight away.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_types,
                        R.array.Shoutcastradio_1615199517_d15e608eda_track_files);

                needRefreshAction = playlistExpandable;
            }
            boolean expanding = Shoutcastradio_1615199517_d15e608eda_PlaylistManager.isExpanding(this);
            if (expanding)
                showRefreshAction();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 makes applyToolbarColor take colours from the toolbar theme until a swatch arrives
        // through onToolbarSwatchReady.
        applyToolbarColor(-1);
    }

    /**
     * Builds the "listening to" text for sharing. With no title, the URI alone is used. With a
     * title, any artist, album and year are added in parentheses, and a remote item's URI is
     * appended. Example: title "Song", artist "A", year "1999", no album gives "Song (A, 1999)",
     * wrapped in the listening_to string.
     */
    private String formatNowPlaying(AudioItem item) {
        String title = "";
        if (item != null) {
            if (item.title == null || item.title.length() == 0) {
                if (item.uri != null && item.uri.length() > 0)
                    title = item.uri;
            }
            else {
                title = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum)
                            title += ", " + album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear)
                            title += ", " + year;
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // Only titled items reach this step, so an untitled item shows its URI once, not
                // twice.
                if (item.isRemote())
                    title += (title.length() > 0 ? " " : "") + item.uri;
            }
        }
        return getString(R.string.listening_to, title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static ParentChecker themeChecker = new ParentChecker();

    /**
     * Records the request, then explains why write-settings access is needed. OK opens the system
     * write-settings screen for this package with request code 50, and onActivityResult continues
     * from there. Cancel, the negative button or dismissal clears the pending request.
     */
    private void setWriteSettingsWithPermission(int type, int position) {
        pendingRequestType = type;
        pendingTrackIndex = position;
        showPermissionRationale(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Checks the storage permission. When it is missing, the method either explains first (if the
     * system advises it) or asks directly, using the request type 1, 2 or 3 as the request code
     * that onRequestPermissionsResult maps back. When it is held, the ringtone is set at once and
     * the pending request is cleared.
     */
    private void setRingtoneWithPermission(int type, int position) {
        pendingRequestType = type;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") !=
                PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after an earlier refusal, so the
            // rationale dialog comes first and requestPermissions runs only after OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615199517_d15e608eda.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRequestType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else {
                // The type doubles as the request code, so onRequestPermissionsResult can tell
                // which ringtone kind the grant was for.
                ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            }
        }
        else {
            // Request types 1, 2 and 3 map to ringtone types 1, 2 and 4
            switch (type) {
                case 1:
                    setRingtoneFromTrack(position, 1);
                    break;
                case 2:
                    setRingtoneFromTrack(position, 2);
                    break;
                case 3:
                    setRingtoneFromTrack(position, 4);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same click listener receives both buttons, so each callback must switch on the button
     * id. Dismissing the dialog goes to the separate cancel listener instead.
     */
    private void showPermissionRationale(final String message,
                                         final DialogInterface.OnClickListener callback,
                                         DialogInterface.OnCancelListener cancelCallback) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(cancelCallback)
                .create()
                .show();
    }

    /**
     * -1 selects the toolbar theme's text colour, if a toolbar theme style resolves; any other
     * value is used as given. The accent is derived from the same style and falls back to the
     * primary colour. SRC_IN tints the icons while keeping their shapes.
     */
    private void applyToolbarColor(int darkVibrantSwatchTextColour) {
        if (darkVibrantSwatchTextColour == -1) {
            int styleResId = ThemeUtils.resolveThemeAttribute(this,
                    R.attr.toolbar_theme);
            if (styleResId != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, styleResId));
            }
        } else {
            primaryColor = darkVibrantSwatchTextColour;
        }

        accentColor = primaryColor;
        int styleResId = ThemeUtils.resolveThemeAttribute(this,
                R.attr.toolbar_theme);
        if (styleResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, styleResId), primaryColor);
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null)
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null)
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);
        TextView trackTime = (TextView) findViewById(R.id.time_current);
        if (trackTime != null)
            trackTime.setTextColor(primaryColor);
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null)
            stopIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone (type 1) needs a phone. Each failed check shows a
     * long toast and stops. When all pass, SetRingtoneService receives the item, the playlist's
     * asset folder and the type.
     */
    private void setRingtoneFromTrack(int trackIndex, int type) {
        // The label lookup happens before anything else, so the type must already be 1, 2 or 4
        // here, or getRingtoneTypeLabel throws.
        if (!isExternalStorageMounted()) {
            String msg = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type));
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (playlist != null) {
            AudioItem selectedItem = null;
            if (playlist.isValidIndex(trackIndex)) {
                selectedItem = playlist.getItem(trackIndex);
            }
            else {
                selectedItem = null;
            }
            if (selectedItem != null) {
                if (selectedItem.type.isStream()) {
                    String msg = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeLabel(type));
                    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // Only ringtones (type 1) need telephony. Notification and alarm sounds pass on
                // devices without a phone radio.
                if (!isCellularPhone() && type == 1) {
                    String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);

                startService(intent);
            } else {
                String msg = getString(R.string.error_could_not_get_selected_item);
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String msg = getString(R.string.error_no_playlist);
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Maps ringtone types 1, 2 and 4 to their display names. Any other value throws
     * IllegalArgumentException, so callers must translate request types 1 to 3 first.
     */
    private String getRingtoneTypeLabel(int type) {
        int resourceId;
        switch (type) {
            case 1:
                resourceId = R.string.ringtone;
                break;

            case 2:
                resourceId = R.string.notification_sound;
                break;

            case 4:
                resourceId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resourceId);
    }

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
     * The title view is looked up lazily, and statusText is kept even when the view is missing.
     * playTrack and onStop null the cached view, which also makes updateNowPlayingUi rewrite the
     * title on its next call.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The view is looked up lazily and cached. The same cached view is the blinker's target and
     * progressUpdater's posting view.
     */
    private void setTimeText(String title) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(title);
    }

    /**
     * Sets the playlist's current index first, then reads the row's item from the adapter. With no
     * adapter or item, only the index moves. With a service, the service takes this playlist and a
     * play intent with the index. If the service is not connected, it is bound again with that
     * same intent.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item == null)
            return;
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);

            startService(intent);

            // Forces the next updateNowPlayingUi or setTrackTitle call to look up the title view
            // again and write the new track's text.
            trackTitleView = null;

            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Play sends the playlist's current index, or 0 without a playlist. Prev and next go to the
     * service only while it plays this playlist; otherwise they just move the local index and
     * redraw the rows. Shuffle switches SEQUENTIAL to SHUFFLE and any other mode to SEQUENTIAL.
     * Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // A missing playlist, or one with a null repeat mode, counts as OFF, so the first
                // tap turns on single-track repeat.
                Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ?
                        playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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
     * Returns false for null and for the last stored value, true for anything else. Example: with
     * lastBadHtml null, any non-null URI counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Asks PlaylistManager to load the saved JSON playlist. The outcome comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the second one makes
     * PlaylistManagerReceiver start an expansion.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.action.LOAD", null, this,
                Shoutcastradio_1615199517_d15e608eda_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615199517_d15e608eda_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Builds an empty playlist carrying the shared name and current modes, and stores it in the
     * manager's static slot before the service starts. The resource array ids and file name go as
     * extras, with saving requested after expanding. The application context is used, so the
     * intent does not hold this activity.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.action.EXPAND",
                null,
                this.getApplicationContext(),
                Shoutcastradio_1615199517_d15e608eda_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = "Shoutcastradio_1615199517_d15e608eda/radio_playlist_5";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getPlaylistMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.className = this.getClass().getName();
        Playlist playlist = playlistBuilder.build();
        Shoutcastradio_1615199517_d15e608eda_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615199517_d15e608eda_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615199517_d15e608eda_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615199517_d15e608eda_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615199517_d15e608eda_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615199517_d15e608eda_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);

        // Shows, or defers, refresh progress. hideRefreshAction ends it when PLAYLIST_EXPANDED or
        // an ERROR_EXPANDING error arrives.
        showRefreshAction();
    }

    /**
     * Creates the adapter on first call and later only swaps its playlist, then scrolls to the
     * saved row. When both a playlist and a service exist, it applies the same autoplay rule as
     * the service connection. Without a service, autoplay waits for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615199517_d15e608eda));
        }
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        // Example: the service is paused on this same playlist, so the isSameAs test is true and
        // nothing restarts. When it is stopped, or paused elsewhere, the requested track, or track
        // 0, starts.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean mayAutostart = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !mayAutostart))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else if (initialLoad) {
                boolean mayAutostart = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !mayAutostart))
                    playTrack(0);
            }
            else {
                // With neither autoplay nor initial load pending there is nothing to clear.
                return;
            }
            initialLoad = false;
        }
    }

    /**
     * Saves the scroll row and playback state every time the screen leaves the foreground, and
     * ends the retain marker set during a configuration change.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * A named preferences file rather than getPreferences, so any activity using the same name
     * shares the saved shuffle and repeat choices.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * Order of precedence: the saved preference, then the playlist's mode, then the service's,
     * then SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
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
     * Sets the mode on the activity's playlist and on the service's live playlist, which may be
     * the same object, then persists it. commit writes synchronously. Menu callers pass null, so
     * they change the mode without a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;

        Playlist liveplaylist = null;
        if (audioService != null)
            liveplaylist = audioService.getPlaylist();
        if (liveplaylist != null)
            liveplaylist.shuffleMode = shuffleMode;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Returns OFF, which PlaylistManagerReceiver applies to each loaded or expanded playlist.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * The mode goes to the service, to the local playlist and to preferences, so a later screen or
     * reload can read it.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Stores the first fully visible row (-1 when none, saved as 0), plus the playlist's state
     * name and current index. getPreferences uses a file private to this activity class.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
                listIndex = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by savePlaylistState, or to 0 when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * False when either side is missing. Otherwise Playlist.isSameAs decides whether the service's
     * playlist counts as this one, even when the objects differ.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) the write-settings permission needs no runtime grant, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private boolean isCellularPhone() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, and only PHONE_TYPE_NONE rules one out.
        return manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present, it expands the action view and clears the deferred flag. Without
     * it, it only sets progressRunning so onCreateOptionsMenu can show progress later.
     */
    private void showRefreshAction() {
        boolean progressStarted = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressStarted = false;
        }
        progressRunning = progressStarted;
    }

    /**
     * Collapses the item if it exists and drops any deferred request.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        progressRunning = false;
    }

    /**
     * Acts only while the service plays this playlist. An active player gets its title rewritten
     * when the cached view was dropped, plus the current time, with progressUpdater rescheduled
     * while playing. An inactive one shows "0:00".
     */
    private void updateNowPlayingUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                String txt = "0:00";
                if (position != -1)
                    txt = TimeFormatter.format(position);
                setTimeText(txt);

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Removing first makes sure only one updater chain runs, even when this is
                        // called on every Playing broadcast.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseVisibility(audioService.isPlaying());
        }
    }

    /**
     * The pause button shows only when playback is on and the service plays this playlist. While
     * another playlist plays, this screen offers Play.
     */
    private void updatePlayPauseVisibility(boolean status) {
        boolean isPlaying = status && isPlayingCurrentPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE intent is sent. The save
     * result comes back as a PLAYLIST_SAVED broadcast, which the receiver ignores.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.action.SAVE",
                null, this,
                Shoutcastradio_1615199517_d15e608eda_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615199517_d15e608eda_playlist.json");
        Shoutcastradio_1615199517_d15e608eda_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Null and empty messages are ignored. The shared Toast is created on first use and then only
     * has its text replaced.
     */
    private void showToast(String msg) {
        if (msg != null) {
            if (msg.length() > 0) {
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Dialog 2 holds the track info view, and dialog 3 is the indeterminate progress shown while
     * info loads. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling only has an effect while a task runs. removeDialog discards the
                // managed dialog, and the pending item is dropped so no result reopens info.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            Shoutcastradio_1615199517_d15e608eda.this.removeDialog(3);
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
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * The scroll offset is taken from the live view only while the dialog is showing; otherwise
     * the last stored value is written. Null strings are saved as null and restored as null.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pendingItem != null)
            state.putParcelable("GettingTrackInfo", pendingItem);

        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", progressRunning);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks a configuration-change restart. onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * When an expandable playlist comes back from the stopped state, it is rebuilt according to
     * the manager's status: EXPANDED re-expands, and SAVED reloads with a 24-hour max age
     * (86400000 ms). Any other status leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615199517_d15e608eda_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Binds both services and registers the three receivers each time the screen starts. onStop
     * undoes all of it. updateNowPlayingUi at the end catches up with any playback changes made
     * while stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // The cache service bind is tied to the audio service flags, so both binds are requested
        // together or neither is.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field to null again, so registrations never pile up.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlayingUi();
    }

    /**
     * Receives the PlaylistManager service's results for this playlist's loading, expansion,
     * saving and errors, and applies them to the activity and the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, from the old one. True when the
                // service has no playlist or holds this screen's old one, so only then does the
                // loaded copy replace the service's playlist.
                boolean wasPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSameAs(playlist));
                // The loaded playlist gets repeat OFF and the current shuffle mode before the
                // service adopts it, then the list is redrawn. A loaded list is also saved back.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199517_d15e608eda_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylistState(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlayingUi();

                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null)
                                    blinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy was usable, so the playlist is rebuilt from resources through an
                // expansion.
                startPlaylistExpand();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-off as PLAYLIST_LOADED, but without saving here, since the expand
                // intent already asked the manager to save. Refresh progress ends even when no
                // playlist came back.
                boolean wasPlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                         audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1615199517_d15e608eda_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptPlaylistState(playlist);
                    refreshPlaylistView();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
            }
            else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615199517_d15e608eda.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PLAYLIST_SAVED is ignored. For ERROR, only ERROR_EXPANDING ends refresh
                // progress. A status string outside PlaylistStatus makes valueOf throw.
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds both services and unregisters the receivers. The cached title view and
     * seek bar are dropped so they are looked up again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Shoutcastradio_1615199517_d15e608eda_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels the info task and drops the service reference before the base class destroys the
     * activity. Blinking stops last.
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
        if (blinker != null) blinker.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Hands the loaded playlist to the service, keeping the playing track selected when it is still present.
    private void adoptPlaylistState(Playlist pl) {
        // With no playlist in the service, pl is handed over as is. When the service holds an
        // equivalent but different object, the track the service is actually playing is located in
        // pl, and the service's playback state is copied onto pl.
        if (audioService != null && pl != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureInitialized();
                if (current != pl) {
                    // A different playlist in the service is left alone, and pl is not handed
                    // over.
                    if (!current.isSameAs(pl))
                        return;
                    int index = current.getCurrentIndex();
                    // The service's own index is kept when it still points at the playing item.
                    // Otherwise pl is searched by item, then by URI. Example: the playing item is
                    // found at 5, so pl moves to 5. Not found (-1) fails isValidIndex, and pl
                    // keeps its index.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playing = audioService.getCurrentItem();
                        if (playing != null) {
                            index = pl.indexOf(playing);
                            if (index == -1)
                                index = pl.indexOfUri(playing.uri);
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (pl.isValidIndex(index))
                        pl.setCurrentIndex(index);
                }
                pl.playbackState = audioService.getState();
            }
            audioService.setPlaylist(pl);
            audioService.playerType = 3;
        }
    }

    /**
     * True only with a bound cache service, a non-empty filename, and a file at the path the
     * service reports for it.
     */
    private boolean cachedFileExists(String filename) {
        return audioCacheService != null && filename != null && filename.length() > 0
                && new File(audioCacheService.getCacheFilePath(filename)).exists();
    }

    // Fills in the track info dialog (2) and starts the track info lookup behind the progress dialog (3).
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For id 2, each optional section (artist, album, year, stream info, description) shows
        // its heading, divider and text only when its value is non-empty. For id 3, the lookup for
        // pendingItem starts: stream, asset or other URI.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0?
                                trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View sdHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View sdLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView sdView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (sdHeading != null)
                            sdHeading.setVisibility(View.VISIBLE);
                        if (sdLine != null)
                            sdLine.setVisibility(View.VISIBLE);
                        if (sdView != null) {
                            sdView.setText(trackInfoShoutcast);
                            sdView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (sdHeading != null)
                            sdHeading.setVisibility(View.GONE);
                        if (sdLine != null)
                            sdLine.setVisibility(View.GONE);
                        if (sdView != null) {
                            sdView.setVisibility(View.GONE);
                        }
                    }
                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null)
                            descHeading.setVisibility(View.VISIBLE);
                        if (descLine != null)
                            descLine.setVisibility(View.VISIBLE);
                        if (descView != null) {
                            descView.setText(trackInfoDescription);
                            descView.setVisibility(View.VISIBLE);

                            // The scroll restore is posted so it runs after the new description
                            // text has been laid out; scrolling at once would be clamped to the
                            // old content height.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descHeading != null)
                            descHeading.setVisibility(View.GONE);
                        if (descLine != null)
                            descLine.setVisibility(View.GONE);
                        if (descView != null) {
                            descView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                AudioItem trackInfoTaskItem = pendingItem;
                if (trackInfoTaskItem != null) {
                    // A live stream gets StreamInfoTask2, unless its URI equals lastBadHtml; in
                    // that case the dialog opens straight away with empty stream info.
                    if (trackInfoTaskItem.type.isStream()) {
                        if (isNewHtml(trackInfoTaskItem.uri)) {
                            pendingItem = trackInfoTaskItem;
                            Shoutcastradio_1615199517_d15e608eda_StreamInfoResultListener callback = new Shoutcastradio_1615199517_d15e608eda_StreamInfoResultListener(this,
                                    trackInfoTaskItem);
                            StreamInfoTask2 task = new StreamInfoTask2(callback);
                            trackInfoTask = task;
                            task.execute(new String[] { trackInfoTaskItem.uri });
                        }
                        else {
                            showTrackInfoDialog(trackInfoTaskItem, StreamInfo.empty());
                        }
                    }
                    else {
                        pendingItem = trackInfoTaskItem;
                        Shoutcastradio_1615199517_d15e608eda_TrackInfoCallback callback = new Shoutcastradio_1615199517_d15e608eda_TrackInfoCallback(this,
                                trackInfoTaskItem);
                        // Asset items are read through an AssetFileDescriptor, and other items
                        // through StreamInfoTask with the URI. Both report to the same callback.
                        if (trackInfoTaskItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String assetName = trackInfoTaskItem.uri;
                                // Example: asset folder "audio" and URI "a.mp3" give
                                // "audio/a.mp3". A null or empty folder leaves the bare URI.
                                // playlist must be non-null here.
                                String assetFolder = playlist.assetFolder;
                                if (assetFolder != null && !"".equals(assetFolder))
                                    assetName = assetFolder + "/" + assetName;
                                AssetFileDescriptor afd = getAssets().openFd(assetName);
                                task.execute(new AssetFileDescriptor[]{afd});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, no task runs, and a runnable
                                // posted to the handler opens the dialog with empty info instead.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Shoutcastradio_1615199517_d15e608eda_ShowEmptyTrackInfoRunnable(this, trackInfoTaskItem));
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{trackInfoTaskItem.uri});
                        }
                    }
                }
                else {
                    // Without a pending item, a posted runnable reports that track info could not
                    // be fetched.
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1615199517_d15e608eda_UnableToGetTrackInfoRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * Clears the task and pending item at once. It then posts the dialog switch to the handler:
     * remove the progress dialog, build the texts and show dialog 2. Album, artist and year are
     * set empty, so only the title, stream info and description sections appear.
     */
    private void showTrackInfoDialog(final AudioItem item, final StreamInfo trackStatus) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcastInfo = "";
                    String description;
                    // The empty StreamInfo is recognised by identity, so only a real result adds
                    // the song title and listener lines.
                    if (trackStatus != null && trackStatus != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // Example: item title "Radio X" and song title "Foo" give "Radio X", a
                        // blank line, then "Foo". An empty song title leaves just "Radio X".
                        if (trackStatus.getSongTitle().length() > 0)
                            description = item.title + lineSeparator + lineSeparator + trackStatus.getSongTitle();
                        else
                            description = item.title;
                        // Five lines joined by the platform line separator: online or offline
                        // status (any nonzero status counts as online), current and unique
                        // listeners, peak listeners, maximum listeners and bitrate.
                        shoutcastInfo =
                                getString(
                                        trackStatus.status != 0 ?
                                                R.string.metadata_status_online :
                                                R.string.metadata_status_offline) + lineSeparator +
                                        getString(R.string.metadata_current_listeners,
                                                trackStatus.currentListeners, trackStatus.uniqueListeners) + lineSeparator +
                                        getString(R.string.metadata_peak_listeners,
                                                trackStatus.peakListeners) + lineSeparator +
                                        getString(R.string.metadata_max_listeners,
                                                trackStatus.maxListeners) + lineSeparator +
                                        getString(R.string.metadata_bitrate,
                                                trackStatus.bitrate);
                    }
                    else {
                        description = item.title;
                    }
                    trackInfoTitle = description;
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    // Setting this before showDialog(2) makes onPrepareDialog fill the views. The
                    // scroll reset starts the new dialog at the top.
                    showingTrackInfo = true;

                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The share item is shown as an action when allowed and removed otherwise. The refresh item is
     * kept only when needRefreshAction is true, and any deferred refresh progress is applied now
     * that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuAllowed) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning)
                this.showRefreshAction();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items handled here return true. Anything left unhandled falls through to
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat choices count as handled only with a playlist. Without one, the base class
            // gets the item.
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

            // Saves the scroll and state first, because the expansion replaces the playlist and
            // refreshPlaylistView scrolls back to the saved row.
            case R.id.refresh:
                savePlaylistState();
                startPlaylistExpand();
                handled = true;

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                String shareMsg = "";
                // An active player's now-playing text is used unless it is empty or the no_track
                // text; a remote item's URI is then appended. With no active player, the
                // playlist's current item is formatted. If nothing results, the station name fills
                // in.
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track)))
                        shareMsg = getString(R.string.listening_to, title);
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (shareMsg.length() > 0)
                                shareMsg += " ";
                            shareMsg += currentItem.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    shareMsg = formatNowPlaying(currentItem);
                }
                if (shareMsg.length() == 0)
                    shareMsg = getString(R.string.listening_to, StationNames.getStationName(this, stationId));
                Intent pintent = new Intent(Intent.ACTION_SEND);
                pintent.setType("text/plain");
                pintent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                startActivity(pintent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Items are added in onCreateMenu with the action as the group id and the track position as
     * the item id. An id of -1 goes straight to the base class. Groups 1 to 3 return handled even
     * when their flag blocks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int selectedTrack = item.getItemId();
        if (selectedTrack != -1) {
            boolean streamed = false;
            switch (item.getGroupId()) {
                case 1: // Use as Ringtone
                    if (ringtoneAllowed) {
                        // The write-settings step comes first. Once it is granted,
                        // setRingtoneWithPermission handles the storage permission and the actual
                        // setting.
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, selectedTrack);
                        } else {
                            setWriteSettingsWithPermission(1, selectedTrack);
                        }
                    }
                    break;

                case 2: // Use as Notification sound
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, selectedTrack);
                        } else {
                            setWriteSettingsWithPermission(2, selectedTrack);
                        }
                    }
                    break;

                case 3: // Use as Alarm sound
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, selectedTrack);
                        } else {
                            setWriteSettingsWithPermission(3, selectedTrack);
                        }
                    }
                    break;

                case 4: /* Share */                            {
                    Intent intent = null;
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(selectedTrack);
                            if (selectedItem != null) {
                                String statusMessage = formatNowPlaying(selectedItem);
                                if (statusMessage.length() == 0)
                                    statusMessage = getString(R.string.listening_to,
                                            StationNames.getStationName(this, stationId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, statusMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }

                case 6: // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null) {
                            // The item is stored before showDialog(3), because onPrepareDialog
                            // reads pendingItem to choose and start the info task.
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null && selectedItem.isDownloadable() &&
                                !selectedItem.type.isStream()) {
                            // Each PendingIntent gets its own RequestCodes.next() value.
                            // PendingIntents for the same component and action that differ only in
                            // extras would otherwise match the same pending entry.
                            int actionCompleteRequestCode = RequestCodes.next();
                            Playlist selectedTrackPlaylist = playlist;
                            String selectedTrackShareTitle = selectedItem.title;
                            int selectedTrackIndex = selectedTrack;
                            Intent playIntent = new Intent(
                                    "com.mivorio.dev315366.app303886.audio.action.PLAY", null, this,
                                    AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", selectedTrackIndex);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
                                    3);
                            if (selectedTrackPlaylist != null)
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                        selectedTrackPlaylist.id);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1615199517_d15e608eda_PlaylistManager.getPrefix());
                            if (selectedTrackShareTitle != null &&
                                    !selectedTrackShareTitle.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", selectedTrackShareTitle);
                            }
                            // The play intent carries a PendingIntent for loading this playlist,
                            // so the service can rebuild the playlist when it runs after the
                            // download, even without this activity.
                            Intent loadPlaylistIntent =
                                    Shoutcastradio_1615199517_d15e608eda_PlaylistManager.createLoadIntent(this,
                                            "Shoutcastradio_1615199517_d15e608eda_playlist.json");
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(),
                                            loadPlaylistIntent, 0));

                            PendingIntent playIntentPending = PendingIntent.getService(
                                    this, actionCompleteRequestCode, playIntent, 0);
                            if (playIntentPending != null) {
                                // When bound, the cache service is called directly. Otherwise a
                                // DOWNLOAD intent carrying the same PendingIntent starts the
                                // service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.uri,
                                            false,
                                            true,
                                            playIntentPending);
                                }
                                else {

                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                            playIntentPending);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                String msg = getString(R.string.error_unable_to_start_audio_service);
                                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                    break;

                case 12: // Download track.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null && selectedItem.isDownloadable() &&
                                !selectedItem.type.isStream()) {
                            // Only downloadable, non-stream items are fetched. Without a bound
                            // cache service, a DOWNLOAD intent with autoplay off does the same
                            // job.
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        selectedItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            else
                                audioCacheService.downloadIfMissing(selectedItem.uri);
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15: // Play
                    playTrack(selectedTrack);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 16: // Pause
                    // Pause and Stop act only when the service plays this playlist and the
                    // selected row is its current track. For any other row nothing is sent.
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17: // Stop
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        // For the current track, playback stops before the downloaded size is
                        // reset to 0. Any other row is only reset, and only with a bound cache
                        // service. The rows are redrawn only when something was changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(selectedTrack), 0);
                            }
                            streamed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(selectedTrack), 0);
                            streamed = true;
                        }
                        if (streamed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // Delete file
                    // Without a bound cache service, a DELETE intent removes the download instead.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedTrack);
                        if (selectedItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                                startService(intent);
                            }
                            else
                                audioCacheService.deleteDownload(selectedItem.uri);
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        else
            handled = super.onContextItemSelected(item);

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used when opening the write-settings screen. On return, if
        // writing is now allowed and a request is pending, the storage permission step resumes;
        // otherwise the request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                    setRingtoneWithPermission(pendingRequestType, pendingTrackIndex);
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are ringtone types and map to ringtone types 1, 2 and 4. An empty
     * grantResults array means the request was interrupted, and nothing is set. The pending
     * request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromTrack(pendingTrackIndex, 1);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromTrack(pendingTrackIndex, 2);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setRingtoneFromTrack(pendingTrackIndex, 4);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed, are
        // ignored.
        if (position < 0)
            return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Group ids here must match the cases in onContextItemSelected, and the item id carries the
     * position. An invalid position adds nothing. Track info needs a non-null item, and the
     * ringtone entry also needs a phone.
     */
    @Override
    public void onCreateMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed && isCellularPhone()) {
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
    }

    /** StreamInfoResultListener's accessor: the stream info goes to the dialog. */
    static void showStreamInfo(Shoutcastradio_1615199517_d15e608eda page, AudioItem item, StreamInfo info) {
        // showTrackInfoDialog clears the task and pending item itself, so callers need not call
        // the clearing helpers below first.
        page.showTrackInfoDialog(item, info);
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615199517_d15e608eda page) {
        page.trackInfoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615199517_d15e608eda page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615199517_d15e608eda page) {
        page.pendingItem = null;
    }
}
