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
 * The activity is its own button click listener and the PlaylistAdapter's item-click and
 * context-menu listener, so row taps, long presses and control buttons all come back to methods in
 * this class.
 */
public class Shoutcastradio_1615206261_0e65b074e9 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;

    /**
     * One resolver shared by every instance; isParentReachable asks it about this activity with
     * the key "material".
     */
    private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

    /**
     * Starts at -1 as "not yet resolved"; onCreate fills it from StationNames.getTitleResId, and
     * the share actions pass it to StationNames.getStationName for the fallback share text.
     */
    int accentColorIndex = -1;
    /**
     * Set from the swatch index in onToolbarSwatchReady and then used as the background colour of
     * the music controls bar.
     */
    private int swatchColor;

    /**
     * Reconciles every playlist entry's cache record with the files on disk and, when a player is
     * bound, with the live playback state, off the UI thread. doInBackground returns a Boolean
     * that is true when any record changed, and onPostExecute then redraws the list. The activity
     * field must be assigned before execute, because doInBackground reads it without a null check.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Shoutcastradio_1615206261_0e65b074e9 activity;

        @Override
        protected Object doInBackground(Object... params) {
            // Set by every branch that writes to the cache service, so the list is redrawn only
            // when at least one record was touched.
            boolean updated = false;

            final Playlist playlist = activity.playlist;

            // Both a playlist and a bound cache service are needed; without either the task does
            // nothing and reports false.
            if ((playlist != null) && (activity.audioCacheService != null)) {
                // Is caching enabled?
                boolean cachingEnabled = CachePrefs.isCacheEnabled();
                // Both preferences are read once per run, so one pass applies the same settings to
                // every track.
                boolean autoDownloadEnabled = CachePrefs.isAutoDownloadEnabled();

                int playlistIndex;

                // Is music playing?
                if (activity.audioService != null) {
                    // Decides whether play-state markers may be written at all: only the playlist
                    // the service currently holds can have a playing or paused track.
                    boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    // When another playlist is playing, AudioItem.empty() stands in as the current
                    // track, so isSameAs below gets a non-null argument and no item of this list
                    // matches it.
                    AudioItem currentTrack =
                            (isPlaylistPlaying ? activity.audioService.getCurrentItem() : (AudioItem.empty()));

                    // Check each URI in the playlist.
                    final int nTracks = activity.playlist.size();
                    // Cancellation is checked before each item, so cancel(true) from onStop stops
                    // the pass between two tracks rather than finishing the whole list.
                    for (playlistIndex = 0; playlistIndex < nTracks; playlistIndex++) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = activity.playlist.getItem(playlistIndex);
                        // Null entries are skipped without counting as a change.
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);

                        // Only URIs the cache service already knows are reconciled; unknown tracks
                        // get no record created here.
                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            // A record flagged as cached loses that flag when caching is off or
                            // its file is gone, for example after the cache folder was cleared.
                            if (cacheItem.cached) {
                                if ((!cachingEnabled) ||
                                        (!activity.isCacheFilePresent(cacheItem.filePath))) {
                                    // No file - remove the CacheItem
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Does it have a file?
                                if ((cachingEnabled) &&
                                        (activity.isCacheFilePresent(cacheItem.filePath))) {
                                    // A record in the DOWNLOADED state without the cached flag is
                                    // promoted when its file exists and caching is on; otherwise
                                    // it is reset to NONE. Either way the row changes, so updated
                                    // is set in both cases.
                                    activity.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    // No - reset the CacheItem
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }

                            // The state used below is taken from the same cacheItem read at the
                            // top of this iteration.
                            CacheItem.CacheState cacheState = cacheItem.state;

                            // With auto-download on, a QUEUED entry is queued again, but live
                            // streams and items that are not downloadable are left alone.
                            if ((autoDownloadEnabled) && (cacheState == CacheItem.CacheState.QUEUED)) {
                                // Re-queue it if it can be downloaded
                                if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
                                    activity.audioCacheService.downloadIfMissing(audioItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING) ||
                                    (cacheState == CacheItem.CacheState.STREAMING)) // Marked playing?
                            {
                                // Is it playing the current playlist/track?
                                if ((!isPlaylistPlaying) || (!isCurrentTrack)) {
                                    // No - change the CacheItem to STOPPED
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // Is it the current track?
                        if ((isPlaylistPlaying) && (isCurrentTrack)) {
                            // Is the player active?
                            if (activity.audioService.isPlaying()) {
                                // Is the service streaming?
                                if (activity.audioService.isStreaming()) {
                                    // For the live current track the marker follows the player:
                                    // STREAMING while the service streams, PLAYING otherwise,
                                    // PAUSED when paused. These writes do not depend on the URI
                                    // being in the cache service.
                                    activity.audioCacheService.setState(
                                            uri,
                                            CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(
                                            uri,
                                            CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) // Paused?
                            {
                                activity.audioCacheService.setState(
                                        uri,
                                        CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Check each URI in the playlist.
                    final int nTracks = activity.playlist.size();
                    // Without an audio service only the file-presence checks run, since there is
                    // no player state to compare the play markers against.
                    for (playlistIndex = 0; playlistIndex < nTracks; playlistIndex++) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem audioItem = activity.playlist.getItem(playlistIndex);
                        if (audioItem == null) {
                            continue;
                        }

                        String uri = audioItem.uri;

                        if (activity.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);

                            if (cacheItem.cached) {
                                if ((!cachingEnabled) ||
                                        (!activity.isCacheFilePresent(cacheItem.filePath))) {
                                    // No file - remove the CacheItem
                                    activity.audioCacheService.setDownloaded(uri, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Does it have a file?
                                if ((cachingEnabled) &&
                                        (activity.isCacheFilePresent(cacheItem.filePath))) {
                                    activity.audioCacheService.setDownloaded(uri, true);
                                } else {
                                    // No - reset the CacheItem
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    if (activity.audioCacheService != null) {
                    }
                }
            }

            // The result is boxed to a Boolean, which onPostExecute unboxes.
            return updated;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground only ever returns the boolean updated.
            boolean updated = (Boolean) result;

            // A result that arrives after cancel is dropped, and an unchanged pass skips the
            // redraw.
            if (!isCancelled()) {
                if (updated) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Set in onServiceConnected and cleared only in onDestroy; nearly every playback action checks
     * it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound marks a live binding, bindRequested marks a bind already sent; onStart binds
     * only when both are false, which stops a second bind while the first is pending. onStop
     * clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Tells onStop whether audioCacheServiceConnection must be unbound.
     */
    private boolean audioCacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * These flags gate the ringtone, notification and alarm menu entries and their handlers;
     * starting false, those entries are not added unless a flag is changed. Sharing starts
     * enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    /**
     * Obtained in onCreate; onStart and onStop use it to register and unregister the three
     * receivers, so it must be set before onStart runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors the last text given to setTrackTitle, even when no title view exists; it is saved in
     * instance state and compared with the no_track string to decide whether a stop clears the
     * title.
     */
    private String statusText;

    /**
     * Turns the audio service's local broadcasts into screen updates: state changes, seek
     * positions, now-playing text and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every broadcast is ignored unless the service holds this playlist; that also covers
            // the time before binding, when audioService is still null.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            // STATE_CHANGED refreshes the controls for the new PlaybackState, then redraws the
            // rows, which show per-track state.
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                int playerBeingUsed =
                        intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                // The STATE extra must carry the exact name of a PlaybackState constant, since
                // valueOf accepts nothing else.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title and the pause button, stops the blinking and
                    // resets the seek bar and time to zero for the new track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        // Stopping the blink can leave the time view hidden mid-cycle, so it is
                        // forced visible again; both happen only when the view is known.
                        if (blinkHandler != null) {
                            if (currentTimeView != null) {
                                blinkHandler.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        break;

                    // Paused shows the play button and starts blinking the time until playback
                    // resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkHandler != null) {
                            blinkHandler.start();
                        }

                        break;

                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (blinkHandler != null) {
                            if (currentTimeView != null) {
                                blinkHandler.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // A stop clears the title, except when it already shows the no_track text,
                        // which is kept on screen.
                        if ((statusText != null) &&
                                (!statusText.equals(
                                        getString(R.string.no_track)))) {
                            setTrackTitle("");
                        }

                        break;

                    // Playing goes through updateNowPlaying, which also schedules progressUpdater
                    // to move the time and seek bar every second.
                    case Playing:
                        updateNowPlaying();

                        updatePlayPauseButtons(true);

                        if (blinkHandler != null) {
                            if (currentTimeView != null) {
                                blinkHandler.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        break;

                    default:
                        break;
                }

                // Update the recycler view.
                RecyclerView.Adapter recyclerViewAdapter =
                    recyclerView.getAdapter();

                // The redraw lets each row pick up its new play-state marker; recyclerView is
                // expected to be set by onCreate here.
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
                // Returning here keeps a STATE_CHANGED broadcast out of the other action checks
                // below.
                return;
            }

            // The same position value feeds both the seek bar and TimeFormatter, so the bar's
            // progress and the time text stay in the same unit. Without a seek bar only the text
            // is updated.
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        final int newPosition =
                                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

                        seekBar.setProgress(newPosition);

                        setCurrentTimeText(TimeFormatter.format(newPosition));
                    } else {
                        final int newPosition =
                                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

                        setCurrentTimeText(TimeFormatter.format(newPosition));
                    }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Missing or empty text becomes the no_track string. Non-empty text is replaced by
                // an empty title while the player is stopped, unless the title already reads
                // no_track. For example, stopped with "Song A" showing and "Song B" arriving gives
                // an empty title; with no_track showing, "Song B" is displayed.
                String newNowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

                if ((newNowPlaying != null) && (newNowPlaying.length() != 0)) {
                    if (audioService != null) {
                        // Only clear the title if stopped.
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            // Is the title currently something other than "No Track"?
                            if ((statusText != null) &&
                                    (!statusText.equals(
                                            getString(R.string.no_track)))) {
                                newNowPlaying = "";
                            }
                        }
                    }
                } else {
                    newNowPlaying = getString(R.string.no_track);
                }

                setTrackTitle(newNowPlaying);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                // A service error is shown in the title area; a broadcast without a message leaves
                // the title unchanged.
                final String errorMessage =
                        intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");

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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded list replaces the current one,
     * a failed load starts an expand, and an expand error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced, so it compares the service's
                // playlist with the old list: true when the service has none or holds the list
                // being replaced.
                boolean newIsPlaying = false;
                if ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist)))
                {
                    // Set a flag to play the new playlist.
                    newIsPlaying = true;
                }

                // Repeat is reset to OFF for every new list, while shuffle comes from
                // getPlaylistMode, so a saved shuffle choice survives reloads.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The manager hands the result over through a static field; a null result leaves
                // the current list and screen as they were.
                Playlist newPlaylist = Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // adoptPlaylist runs before refreshList so the service's current track is
                    // carried into the new list before rows and auto-play use it; savePlaylist
                    // then stores the loaded list.
                    adoptPlaylist(playlist);
                    refreshList();
                    savePlaylist();

                    // When the service had no playlist or the old one, it is pointed at the new
                    // list object.
                    if (newIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updateNowPlaying();

                    // If the service is paused on this list, blinking resumes, since the time view
                    // was rebuilt or reset while the list loaded.
                    if ((audioService != null) && (isPlayingThisPlaylist())) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            // Blink the time while paused.
                            if (blinkHandler != null) {
                                blinkHandler.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Try to expand the playlist.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // PLAYLIST_EXPANDED does the same handover as PLAYLIST_LOADED without calling
                // savePlaylist or updateNowPlaying, and it stops the refresh animation even when
                // no list came back.
                boolean newIsPlaying = false;
                if ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist)))
                {
                    // Set a flag to play the new playlist.
                    newIsPlaying = true;
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist newPlaylist = Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    adoptPlaylist(playlist);
                    refreshList();

                    if (newIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect, ending the refresh animation, and a missing extra is ignored.
                String statusName =
                        intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    switch (PlaylistStatus.valueOf(statusName)) {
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

    /**
     * Kept only while the menu holds the refresh item; null means the animation has to wait for
     * onCreateOptionsMenu.
     */
    private MenuItem refreshMenuItem;

    /**
     * needRefreshAction keeps the refresh item in the menu; progressActive records an animation
     * that was asked for before the item existed. Both are saved in instance state.
     */
    private boolean needRefreshAction;
    private boolean progressActive;

    /**
     * Builds the event name by lower-casing the activity type: "Radio" becomes "radio_event".
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615206261_0e65b074e9_activity_title);
    }

    /**
     * Expands the refresh item's action view as the busy indicator. progressActive ends up true
     * only when no item existed, which is what onCreateOptionsMenu checks to replay the start.
     */
    private void startRefreshAnimation() {
        /*
		 * If the refresh action is not available, start the animation when it
		 * is created.
		 */
        boolean delayRefresh = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);

            delayRefresh = false;
        }

        progressActive = delayRefresh;
    }

    /**
     * Collapsing the view and clearing progressActive together means a later menu rebuild will not
     * restart the animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressActive = false;
    }

    private boolean retaining;

    /**
     * Set up in onCreate with a LinearLayoutManager; refreshList, playTrackAt and the receivers
     * read the adapter from it.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The list shown on screen; replaced by playlist manager results and, on binding, by the
     * service's own instance when the two are the same list.
     */
    private Playlist playlist;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * True on a fresh start not launched from a notification; refreshList or the service
     * connection consumes it by playing track 0 once.
     */
    private boolean autoPlayPending;

    private CacheSession cacheHolder;

    /**
     * isNewHtml treats a stream URI equal to this value as already seen, so the track-info path
     * shows empty info instead of starting a fetch. It is kept across recreation through the
     * instance state.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * The track whose info is being fetched; it is saved as a Parcelable and restored in onCreate,
     * and cleared on cancel, on failure, on completion and in onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the info dialog is open; onPrepareDialog fills the dialog only when it is set,
     * and both dialog buttons and a cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog, saved with the instance state and reapplied by a
     * posted scrollTo once the text is laid out.
     */
    int trackInfoScrollY;

    /**
     * Filled by fillTrackInfo, shown by onPrepareDialog, and saved in and restored from instance
     * state; an empty or null value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Set in onCreate from the track resources; it chooses between loading or expanding through
     * the manager and building the list directly, and it drives the save in onStop and the reload
     * in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Not looked up in onCreate and cleared in onStop, so each user checks for null and may look
     * it up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;

    private TextView trackTitleView;

    /**
     * Carry a ringtone request, its type and track index, across the settings screen and
     * permission dialogs; -1 in either means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionRequest = -1;

    /**
     * These values serve as runtime permission request codes and as context-menu group ids. They
     * equal CONTEXT_MENU_CATEGORY_SET_RINGTONE, _NOTIFICATION and _ALARM (1, 2, 3), so the groups
     * added in onCreateTrackContextMenu land in the matching cases of onContextItemSelected.
     */
    private static final int PERMISSION_SET_RINGTONE = 1;
    private static final int PERMISSION_SET_NOTIFICATION = 2;
    private static final int PERMISSION_SET_ALARM = 3;

    /**
     * Request code for the write-settings screen; it differs from 1 to 3, so onActivityResult can
     * tell it apart from the permission request codes.
     */
    private static final int ANDROID_PERMISSIONS_WRITE_SETTINGS = 50;

    /**
     * Ids for showDialog: the finished track-info dialog and the progress dialog shown while info
     * is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Group ids for context-menu items; each group selects an action in onContextItemSelected,
     * while the item id carries the track index.
     */
    private static final int CONTEXT_MENU_CATEGORY_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_CATEGORY_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_CATEGORY_SET_ALARM = 3;
    private static final int CONTEXT_MENU_CATEGORY_SHARE = 4;
    private static final int CONTEXT_MENU_CATEGORY_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CATEGORY_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_CATEGORY_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CATEGORY_CANCEL = 13;
    private static final int CONTEXT_MENU_CATEGORY_PLAY = 14;
    private static final int CONTEXT_MENU_CATEGORY_PLAY_ALTERNATE = 15;
    private static final int CONTEXT_MENU_CATEGORY_PAUSE = 16;
    private static final int CONTEXT_MENU_CATEGORY_STOP = 17;
    private static final int CONTEXT_MENU_CATEGORY_RESET = 18;
    private static final int CONTEXT_MENU_CATEGORY_DELETE = 19;

    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Which visibility the next blink tick applies.
     */
    private boolean blinkVisible = false;

    // Toggles the current time view while playback is paused.
    private BlinkHandler blinkHandler = new BlinkHandler(new Runnable() {
        @Override
        public void run() {
            // Each tick applies blinkVisible and then flips it: starting from false the view goes
            // INVISIBLE and the next tick makes it VISIBLE. Nothing happens until the time view
            // has been found.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ?
                        View.VISIBLE :
                        View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * One Toast is reused, so a quick series of shuffle or repeat messages replaces the text
     * instead of queuing separate toasts.
     */
    private Toast toast = null;

    /**
     * Named preference file holding the shuffle and repeat modes; the list position and player
     * state go to getPreferences instead, a separate per-activity file.
     */
    private static final String APP_PREFS_NAME = "com.mivorio.dev315366.app303886.AudioActivity";
    /**
     * Keys in the getPreferences file, written by savePlaybackState; restoreScroll reads the list
     * index back.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";

    /**
     * Extra naming the player type on play and bind intents.
     */
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app303886.extra.PLAYER_TYPE";

    /**
     * Bundle keys for onSaveInstanceState and onCreate; both sides must use the same strings for a
     * value to survive recreation.
     */
    private static final String SAVED_TRACK_INFO_PENDING = "GettingTrackInfo";
    private static final String SAVED_LAST_BAD_HTML = "LastBad7Html";

    private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_TRACK_INFO_SCROLLY = "TrackInfoScrollY";

    private static final String SAVED_PROGRESS_ACTIVE = "StartProgressWhenActionReady";
    private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String SAVED_STATUS_TEXT = "StatusText";

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, worked out in long arithmetic
     * because of the 1000L. It is passed as the maximum age of the saved playlist file.
     */
    private static final long DAY_LOAD_INTERVAL = 1000L * 60 * 60 * 24;

    /**
     * Intent extra naming a track to play on the first load; a missing extra reads as -1.
     */
    private static final String KEY_AUTOPLAY_TRACK = "AutoPlayTrack";

    /**
     * Rotation of the default display, recorded once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Created with the activity, so its posted runnables run on the main thread; the track-info
     * callbacks post dialog changes through it.
     */
    private final Handler mainHandler = new Handler();

    /*
	 * If not -1, this is the item to play on the first playlist load.
     */
    private int autoPlayTrack = -1;

    /**
     * Looked up on first use and kept afterwards.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Both start from the same fixed colour and are overwritten by applyToolbarColor, which runs
     * at the end of onCreate.
     */
    private int accentColor = -536870913;
    private int themeAccent = -536870913;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared resolver, keyed by "material".
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The share item is pinned to the action bar with its own icon when showShareAction is set and
     * removed otherwise. The refresh item is kept only for expandable lists, and a start that was
     * asked for before the menu existed is replayed now. The overload of the superclass is called
     * with false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressActive) {
                // The item now exists, so this expands its view and clears progressActive.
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

    /**
     * Asks the playlist manager to rebuild the list from the track resource arrays. A starting
     * list is built with the current shuffle mode and repeat OFF and stored in the static handoff,
     * then the EXPAND intent carries the resource ids and file name. PlaylistManagerReceiver
     * handles the PLAYLIST_EXPANDED and ERROR results, ending the animation started here.
     */
    private void expandPlaylist() {
        // Start the playlist loader.
        Intent playlistManagerIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.class);

        Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);

        expander.path = "Shoutcastradio_1615206261_0e65b074e9/radio_playlist_94";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = getClass().getName();

        // The handoff is set before startService, so it is in place before the EXPAND intent is
        // sent.
        Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.setLoadedPlaylist(expander.build());

        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615206261_0e65b074e9_track_files);
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615206261_0e65b074e9_track_titles);
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615206261_0e65b074e9_track_descriptions);
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615206261_0e65b074e9_track_types);
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206261_0e65b074e9_playlist.json");
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(playlistManagerIntent);

        /*
		 * Animate the refresh action if it is available.
         */
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or gives the existing one the current list, restores the
     * saved scroll, and then handles pending auto-play. autoPlayTrack takes priority over
     * autoPlayPending, and nothing is consumed while the service is unbound, leaving it for
     * onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                            this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_shoutcastradio_1615206261_0e65b074e9));
        } else {
            PlaylistAdapter listAdapter =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }

        restoreScroll();

        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    // newPlaylist is true when the shown list is the one the service holds.
                    // Auto-play runs only when the service is stopped, or paused on another list:
                    // with the service paused on this list and autoPlayTrack 2, nothing plays and
                    // autoPlayTrack still goes back to -1.
                    final boolean newPlaylist = playlist.isSameAs(audioService.getPlaylist());

                    if (audioService.isStopped() || ((audioService.isPaused()) && (!newPlaylist))) {
                        playTrackAt(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    final boolean newPlaylist = playlist.isSameAs(audioService.getPlaylist());

                    if (audioService.isStopped() || ((audioService.isPaused()) && (!newPlaylist))) {
                        playTrackAt(0);
                    }
                } else {
                    // With nothing to auto-play the method ends here, leaving autoPlayPending
                    // untouched.
                    return;
                }

                // Reached after either auto-play branch, so a fresh-start request is spent even
                // when the service state blocked playback.
                autoPlayPending = false;
            }
        }
    }

    /**
     * Null counts as not new; any other string is new unless it equals lastBadHtml. For example,
     * with lastBadHtml null every non-null URI is new.
     */
    private boolean isNewHtml(final String html) {
        return ((html != null) && (!html.equals(lastBadHtml)));
    }

    /**
     * A negative index, meaning no valid row, is ignored; any other index goes to playTrackAt.
     */
    @Override
    public void onItemClick(int trackIndex) {
	/*
	 * This is passed the track index.
	 */
        if (trackIndex < 0) {
            return;
        }

        playTrackAt(trackIndex);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the long-press menu only for a valid track index, and every item uses that index as
     * its item id so onContextItemSelected can read it back. Track info is offered only when the
     * item exists, and the ringtone entry also needs a device with telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
	/*
	 * This is passed the track index.
	 */
        if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
            AudioItem selectedItem = playlist.getItem(trackIndex);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.title);

                menu.add(
                        CONTEXT_MENU_CATEGORY_TRACK_INFO,
                        trackIndex,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed) {
                // This option is only available for some devices.
                if (hasTelephony()) {
                    menu.add(
                            PERMISSION_SET_RINGTONE,
                            trackIndex,
                            0,
                            R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed) {
                menu.add(
                        PERMISSION_SET_NOTIFICATION,
                        trackIndex,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(
                        PERMISSION_SET_ALARM,
                        trackIndex,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(
                        CONTEXT_MENU_CATEGORY_SHARE,
                        trackIndex,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The item id holds the track index and the group id holds the action; an id of -1 is not one
     * of these items and goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        final int groupId = menuItem.getGroupId();
	/*
	 * Each category maps to a menu item: Create, configure, and execute the
	 * intent for that item.
	 */
        switch (groupId) {
            // The ringtone, notification and alarm cases check their flag again, then either start
            // the storage-permission step when system settings are writable or go to the
            // write-settings screen first; both paths store the type and track in the pending
            // fields.
            case CONTEXT_MENU_CATEGORY_SET_RINGTONE: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(PERMISSION_SET_RINGTONE, position);
                    } else {
                        requestWriteSettings(PERMISSION_SET_RINGTONE, position);
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_SET_NOTIFICATION: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(PERMISSION_SET_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(PERMISSION_SET_NOTIFICATION, position);
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_SET_ALARM: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(PERMISSION_SET_ALARM, position);
                    } else {
                        requestWriteSettings(PERMISSION_SET_ALARM, position);
                    }
                }

                break;
            }

            // Share text is built from the row's own item; when it comes out empty the station
            // name is used instead. A missing list or item shows an error toast and starts
            // nothing.
            case CONTEXT_MENU_CATEGORY_SHARE: {
                if (shareAllowed) {
                    Intent shareIntent = null;

                    String contentTitle;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            contentTitle = buildListeningText(audioItem);

                            if (contentTitle.length() == 0) {
                                contentTitle = getString(
                                        R.string.listening_to,
                                        StationNames.getStationName(this, accentColorIndex));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, contentTitle);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is left in pendingTrackItem, which the
                        // DIALOG_GETTING_TRACK_INFO path reads to fetch info.
                        pendingTrackItem = audioItem;

                        // showDialog builds the progress dialog the first time and runs
                        // onPrepareDialog on each show, and it is onPrepareDialog that starts the
                        // fetch for pendingTrackItem.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;
            }

            // Downloads the track and plays it afterwards: a PLAY intent for AudioService, with
            // the track index, player type, playlist id and manager prefix, is wrapped in a
            // PendingIntent and given to the download as its auto-play intent. Only downloadable,
            // non-stream items qualify.
            case CONTEXT_MENU_CATEGORY_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isStream())) {
                        // Two codes from RequestCodes.next(), one per PendingIntent, so the play
                        // intent and the nested load intent are not matched to each other or to
                        // older PendingIntents with the same code.
                        int requestCode = RequestCodes.next();

                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        Intent playIntent =
                                new Intent(
                                        "com.mivorio.dev315366.app303886.audio.action.PLAY",
                                        null,
                                        this,
                                        AudioService.class);

                        playIntent.putExtra(
                                "com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                                position);

                        playIntent.putExtra(
                                EXTRA_PLAYER_TYPE,
                                3);

                        if (currentPlaylist != null) {
                            playIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }

                        playIntent.putExtra(
                                "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.getPrefix());

                        // The title extra is added only when the item has a non-empty title.
                        if (title != null) {
                            if (!title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                        }

                        // An intent to load the saved playlist file travels inside the play intent
                        // as its own PendingIntent.
                        Intent startIntent =
                                Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.newLoadIntent(
                                        this,
                                        "Shoutcastradio_1615206261_0e65b074e9_playlist.json");

                        playIntent.putExtra(
                                "com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                        this,
                                        RequestCodes.next(),
                                        startIntent,
                                        0));

                        PendingIntent pendingIntent =
                                PendingIntent.getService(
                                        this,
                                        requestCode,
                                        playIntent,
                                        0);

                        if (pendingIntent != null) {
                            // A bound cache service is called directly; otherwise the same
                            // download is requested by starting the cache service with a DOWNLOAD
                            // intent carrying the URI and the auto-play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.uri,
                                        false,
                                        true,
                                        pendingIntent);
                            } else {
                                Intent downloadFileIntent =
                                        new Intent(
                                                "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);

                                downloadFileIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                        audioItem.uri);
                                downloadFileIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                                        true);
                                downloadFileIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(downloadFileIntent);
                            }

                            // Reached only when the PendingIntent was created; a null one shows
                            // the unable-to-start toast instead.
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isStream())) {
                        // Plain download without playback: a DOWNLOAD intent with auto-play false
                        // when the cache service is unbound, otherwise downloadIfMissing on the
                        // bound service.
                        if (audioCacheService == null) {
                            Intent downloadFileIntent =
                                    new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                            downloadFileIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                    audioItem.uri);
                            downloadFileIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.AUTOPLAY",
                                    false);
                            startService(downloadFileIntent);
                        } else {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_CANCEL: {
                if (playlist != null) {
                    // Cancelling needs the bound cache service; there is no intent fallback as
                    // there is for download and delete.
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_PLAY:
            case CONTEXT_MENU_CATEGORY_PLAY_ALTERNATE: {
                // Both play groups go through playTrackAt with the row's index.
                playTrackAt(position);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();

                break;
            }

            case CONTEXT_MENU_CATEGORY_PAUSE: {
                if (audioService != null) {
                    if (playlist != null) {
                        // Pause and stop act only when the service holds this list and the row is
                        // its current track; auto-play is turned off before the intent so the
                        // service does not move on by itself.
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent pauseIntent =
                                    new Intent(
                                            audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass());

                            startService(pauseIntent);
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_STOP: {
                if (audioService != null) {
                    if (playlist != null) {
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            Intent stopIntent =
                                    new Intent(
                                            audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass());

                            startService(stopIntent);
                        }
                    }
                }

                break;
            }

            // Reset needs a bound audio service. For the current track of the playing list it
            // rewinds the player and zeroes the downloaded size; for any other row only the size
            // is zeroed, and only when the cache service is bound. The rows are redrawn only when
            // something changed.
            case CONTEXT_MENU_CATEGORY_RESET: {
                if (playlist != null) {
                    if (audioService != null) {
                        // Are we playing this playlist and track?
                        boolean refresh = false;
                        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);

                            audioService.rewind();

                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(
                                        playlist.getUri(position),
                                        0);
                            }

                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(
                                    playlist.getUri(position),
                                    0);

                            refresh = true;
                        }

                        if (refresh) {
                            // Update the recycler view.
                            RecyclerView.Adapter recyclerViewAdapter =
                                    recyclerView.getAdapter();

                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                break;
            }

            case CONTEXT_MENU_CATEGORY_DELETE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Without a bound cache service the delete is sent as a DELETE intent with
                        // the URI; otherwise deleteDownload is called directly.
                        if (audioCacheService == null) {
                            Intent deleteFileIntent =
                                    new Intent(
                                            "com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);

                            deleteFileIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.FROM_URI",
                                    audioItem.uri);
                            startService(deleteFileIntent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
                        }
                    }
                }

                break;
            }

            default: {
                return super.onContextItemSelected(menuItem);
            }
        }

        // Every handled group reports the selection as consumed, even when its checks stopped it
        // from acting.
        return true;
    }

    /**
     * The request code is the ringtone type passed to requestPermissions, 1 to 3, so each case
     * maps it to a RingtoneManager type and sets the saved track once the storage permission is
     * granted. The pending fields are cleared afterwards in every case, the default one included.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_SET_RINGTONE: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneForTrack(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case PERMISSION_SET_NOTIFICATION: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneForTrack(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case PERMISSION_SET_ALARM: {
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneForTrack(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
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

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        // Back from the write-settings screen: if settings can now be written, the saved request
        // restarts at requestRingtoneSet, which may still ask for storage permission; otherwise
        // the pending request is dropped.
        if (requestCode == ANDROID_PERMISSIONS_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Do we have a permission saved?
                if ((pendingPermissionType != -1) &&
                        (pendingPermissionRequest != -1)) {
                    requestRingtoneSet(pendingPermissionType, pendingPermissionRequest);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionRequest = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog = null;

        switch (id) {
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view; OK and cancel both clear
            // showingTrackInfo.
            case DIALOG_TRACK_INFO: {
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                newDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                // The indeterminate progress dialog shown during a fetch. Cancelling it stops a
                // running task, clears the pending item and removes the dialog so the next
                // showDialog builds a fresh one; without a task, cancel only dismisses it.
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            pendingTrackItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                newDialog = progressDialog;

                break;
            }

            default: {
                newDialog = super.onCreateDialog(id);

                break;
            }
        }

        return newDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every show. For the info dialog each of the five sections is filled when its
        // text is non-empty and hidden otherwise, together with its heading and divider line. For
        // the progress dialog it starts the fetch.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // A restored or stale dialog without a showing flag is left as it is.
                if (!showingTrackInfo) {
                    return;
                }

                if (trackInfoView != null) {
                    TextView infoTextView;

                    infoTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (infoTextView != null) {
                        // A missing or empty title shows the track_has_no_title text rather than a
                        // blank line.
                        if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                            infoTextView.setText(
                                    getString(R.string.track_has_no_title));
                        } else {
                            infoTextView.setText(trackInfoTitle);
                        }
                    }

                    {
                        View headingView =
                                trackInfoView.findViewById(R.id.artist_heading);
                        View headingLine =
                                trackInfoView.findViewById(R.id.artist_line);

                        infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                        // Artist, album, year, stream and description sections each toggle their
                        // heading, line and text together, so a hidden field leaves no empty
                        // heading behind; fillTrackInfo sets artist, album and year to empty
                        // strings, so those three hide after its fill.
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.VISIBLE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setText(trackInfoArtist);
                                infoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.GONE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View headingView =
                                trackInfoView.findViewById(R.id.album_heading);
                        View headingLine =
                                trackInfoView.findViewById(R.id.album_line);

                        infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.VISIBLE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setText(trackInfoAlbum);
                                infoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.GONE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View headingView =
                                trackInfoView.findViewById(R.id.year_heading);
                        View headingLine =
                                trackInfoView.findViewById(R.id.year_line);

                        infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.VISIBLE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setText(trackInfoYear);
                                infoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.GONE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View headingView =
                                trackInfoView.findViewById(R.id.shoutcast_heading);
                        View headingLine =
                                trackInfoView.findViewById(R.id.shoutcast_line);

                        infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.VISIBLE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setText(trackInfoShoutcast);
                                infoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.GONE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        View headingView =
                                trackInfoView.findViewById(R.id.description_heading);
                        View headingLine =
                                trackInfoView.findViewById(R.id.description_line);

                        infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.VISIBLE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setText(trackInfoDescription);
                                infoTextView.setVisibility(View.VISIBLE);

                                // The saved scroll is reapplied only when the description is
                                // shown, and the scrollTo is posted so it runs after the new text
                                // has been laid out.
                                final ScrollView scrollView =
                                        (ScrollView) trackInfoView.findViewById(R.id.scrollview);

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
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }

                            if (headingLine != null) {
                                headingLine.setVisibility(View.GONE);
                            }

                            if (infoTextView != null) {
                                infoTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                break;
            }

            // Picks the fetch by item type: streams use ShoutcastInfoTask unless isNewHtml rejects
            // the URI, in which case empty info is shown at once; assets use AssetInfoTask on an
            // asset file descriptor; anything else uses StreamInfoTask. Every task reports to
            // showTrackInfo, and the task is stored so cancel can stop it.
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem trackItem = pendingTrackItem;

                if (trackItem != null) {
                    if (trackItem.type.isStream()) {
                        if (isNewHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;

                            ShoutcastInfoTask shoutcastTask =
                                    new ShoutcastInfoTask(new TrackInfoTask.Listener() {
                                        @Override
                                        public void onTrackInfo(StreamInfo streamInfo) {
                                            showTrackInfo(trackItem, streamInfo);
                                        }
                                    });

                            trackInfoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{ trackItem.uri });
                        } else {
                            showTrackInfo(trackItem, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        TrackInfoTask.Listener listener =
                                new TrackInfoTask.Listener() {
                                    @Override
                                    public void onTrackInfo(StreamInfo streamInfo) {
                                        showTrackInfo(trackItem, streamInfo);
                                    }
                                };

                        if (trackItem.isAsset()) {
                            AssetInfoTask assetInfoTask =
                                    new AssetInfoTask(listener);

                            trackInfoTask = assetInfoTask;

                            try {
                                String filename = trackItem.uri;
                                String folder = playlist.folder;

                                // The playlist folder is prefixed to asset names: folder "music"
                                // and URI "a.mp3" open "music/a.mp3". A null or empty folder
                                // leaves the name as is.
                                if ((folder != null) && (!"".equals(folder))) {
                                    filename = folder + "/" + filename;
                                }

                                assetInfoTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(filename) });
                            } catch (final IOException ex) {
                                // When the asset cannot be opened the fetch is abandoned, and the
                                // progress dialog's removal is posted to run after this prepare
                                // call returns.
                                ex.printStackTrace();

                                trackInfoTask = null;

                                pendingTrackItem = null;

                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamInfoTask =
                                    new StreamInfoTask(listener);

                            trackInfoTask = streamInfoTask;

                            streamInfoTask.execute(new String[]{ trackItem.uri });
                        }
                    }
                } else {
                    // No pending item, for example after recreation, so the progress dialog is
                    // taken down right away.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean itemProcessed;

        // Shuffle items set the mode but report false, so the superclass also sees them; repeat
        // items report true only when a list exists.
        switch (menuItem.getItemId()) {
            // Shows a no-current-track toast and consumes the item.
            case R.id.goto_current_track:
            {
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();

                itemProcessed = true;

                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);

                itemProcessed = false;

                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);

                itemProcessed = false;

                break;
            }

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);

                    itemProcessed = true;
                } else {
                    itemProcessed = false;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

                    itemProcessed = true;
                } else {
                    itemProcessed = false;
                }

                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);

                    itemProcessed = true;
                } else {
                    itemProcessed = false;
                }

                break;
            }

            case R.id.refresh: {
                // The scroll position and current track are saved before the list is rebuilt; the
                // animation is ended by the broadcast handlers, not here.
                savePlaybackState();

		/*
		 * Don't hide anything here; let the callbacks do that when the work
		 * has been done.
                 */
                expandPlaylist();

                getAnalyticsEvent();
                getActivityTitleForAnalytics();

                itemProcessed = true;

                break;
            }

            case R.id.stop: {
                // Stop from the menu is sent whether or not this list is playing.
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                    startService(stopIntent);
                }

                itemProcessed = true;

                break;
            }

            // Share text comes from the service's now-playing text while it is active, with the
            // current item's URI added for remote items; failing that, from this list's current
            // item; failing both, from the station name. For example, now-playing "Song A" on a
            // remote item gives the listening_to text for "Song A", a space and the URI.
            case R.id.share: {
                String contentTitle = "";

                if ((audioService != null) && (audioService.isActive())) {
                    String trackTitle = audioService.getNowPlayingText();

                    if ((trackTitle != null) && (trackTitle.length() > 0) &&
                            (!trackTitle.equals(getString(R.string.no_track)))) {
                        contentTitle = getString(
                                R.string.listening_to,
                                trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            if (contentTitle.length() > 0) {
                                contentTitle += " ";
                            }

                            contentTitle += audioItem.uri;
                        }
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem audioItem = playlist.getCurrentItem();

                    contentTitle = buildListeningText(audioItem);
                }

                if (contentTitle.length() == 0) {
                    contentTitle = getString(
                            R.string.listening_to,
                            StationNames.getStationName(this, accentColorIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, contentTitle);
                startActivity(shareIntent);

                itemProcessed = true;

                break;
            }

            default: {
                itemProcessed = false;

                break;
            }
        }

        if (!itemProcessed) {
            itemProcessed = super.onOptionsItemSelected(menuItem);
        }

        return itemProcessed;
    }

    private SharedPreferences getPrefs() {
        // Named preference file shared by the shuffle and repeat settings.
        return getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        // The saved value is the constant name written by setPlaylistMode, so it maps back through
        // valueOf; a missing value leads to the fallbacks below.
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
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

    // ************************************************************************
    //
    // Method: setPlaylistMode
    //
    // Parameters: ShuffleMode mode, String status
    //
    // Returns: void
    //
    // Description: This method sets the shuffle / sequential play mode and,
    // if a status is given, shows it to the user.
    //
    // ************************************************************************

    private void setPlaylistMode(Playlist.ShuffleMode mode, String status) {
        // The mode is written to the activity's list and to the service's list, which can be
        // different objects, then saved synchronously with commit so a reload straight afterwards
        // reads it.
        Playlist currentPlaylist = null;

        // Set the playlist mode in the object and save it.
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
        }

        // Save the shuffle mode.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        // A toast appears only for a non-empty status; menu callers pass null and stay silent.
        if ((status != null) && (status.length() > 0)) {
            showToast(status);
        }
    }

    /**
     * Applies the repeat mode to the service and the shown list and saves it under "REPEAT_MODE",
     * a key separate from the shuffle setting; a toast appears only for a non-empty status.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if ((status != null) && (status.length() > 0)) {
            showToast(status);
        }
    }

    /**
     * Scrolls to the first row saved by savePlaybackState, or to row 0 when nothing was saved.
     */
    private void restoreScroll() {
        SharedPreferences prefs =
                getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row plus, when a list exists, its player state and current
     * index. NO_POSITION, for example with an empty list or no fully visible row, is stored as row
     * 0. Nothing is saved before the layout manager exists.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int firstVisible =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences prefs =
                    getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt(PREF_LIST_INDEX, firstVisible);

                    if (playlist != null) {
                        edit.putString(PREF_PLAYER_STATE, playlist.playerState.name());
                        edit.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    edit.commit();
                }
            }
        }
    }

    /**
     * False when either side is missing; otherwise true when the service holds a list isSameAs
     * this one.
     */
    private boolean isPlayingThisPlaylist() {
        if ((audioService != null) && (playlist != null)) {
            return playlist.isSameAs(audioService.getPlaylist());
        }

        return false;
    }

    /**
     * The runtime check exists only from Android 6.0 (API 23); earlier versions return true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported phone type of NONE,
     * as on many tablets, returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((telephonyManager == null) ||
                        (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * True only when external storage is mounted read-write; setRingtoneForTrack refuses to run
     * otherwise.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int textRes;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                textRes = R.string.ringtone;

                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                textRes = R.string.notification_sound;

                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                textRes = R.string.alarm_sound;

                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return getString(textRes);
    }

    /**
     * The request is stored in the pending fields first. If storage permission is missing, either
     * a rationale dialog runs first or the system request starts directly, with the result handled
     * in onRequestPermissionsResult; if it is granted, the ringtone is set at once and the pending
     * fields are cleared.
     */
    private void requestRingtoneSet(int setRingtoneType, int trackIndex) {
        pendingPermissionType = setRingtoneType;
        pendingPermissionRequest = trackIndex;

        int permissionCheck =
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog leads to the permission request only on OK; cancel, any other
            // button or a back dismiss drop the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;

                                        break;
                                    }

                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingPermissionType still holds setRingtoneType here,
                                        // so the request code is 1 to 3 as
                                        // onRequestPermissionsResult expects.
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1615206261_0e65b074e9.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingPermissionType);

                                        break;
                                    }

                                    default: {
                                        pendingPermissionType = -1;
                                        pendingPermissionRequest = -1;

                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        setRingtoneType);
            }
        } else {
            // Only the three known types reach setRingtoneForTrack; any other value does nothing
            // before the fields are cleared.
            switch (setRingtoneType) {
                case PERMISSION_SET_RINGTONE: {
                    setRingtoneForTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);

                    break;
                }

                case PERMISSION_SET_NOTIFICATION: {
                    setRingtoneForTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);

                    break;
                }

                case PERMISSION_SET_ALARM: {
                    setRingtoneForTrack(trackIndex, RingtoneManager.TYPE_ALARM);

                    break;
                }
            }

            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Explains the need and, on OK, opens the system write-settings page for this package; the
     * answer comes back in onActivityResult with ANDROID_PERMISSIONS_WRITE_SETTINGS. The pending
     * fields stay set across that trip and are cleared on cancel.
     */
    private void requestWriteSettings(int setRingtoneType, int trackIndex) {
        pendingPermissionType = setRingtoneType;
        pendingPermissionRequest = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;

                                break;
                            }

                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                settingsIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(settingsIntent, ANDROID_PERMISSIONS_WRITE_SETTINGS);

                                break;
                            }

                            default: {
                                pendingPermissionType = -1;
                                pendingPermissionRequest = -1;

                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionRequest = -1;
                    }
                });
    }

    /**
     * Finishes a fetch: the task and pending item are cleared right away, and the dialog work is
     * posted to mainHandler so it runs on the main thread whichever thread calls.
     */
    void showTrackInfo(final AudioItem pendingShoutcastItem, final StreamInfo streamInfo) {
        trackInfoTask = null;

        pendingTrackItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    fillTrackInfo(pendingShoutcastItem, streamInfo);

                    trackInfoScrollY = 0;
                    // showingTrackInfo must be true before showDialog, because onPrepareDialog
                    // fills the dialog only when it is set; the scroll is reset so new info opens
                    // at the top.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(pendingShoutcastItem.uri);
                }
            });
        }
    }

    private void fillTrackInfo(final AudioItem pendingShoutcastItem, final StreamInfo streamInfo) {
        String shoutcastText;

        // Stream metadata is used only when streamInfo is neither null nor the object
        // StreamInfo.empty() returns. A non-zero status reads as online.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            String separator = System.getProperty("line.separator");

            int messageId = (streamInfo.status != 0) ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline;

            // A song title is added to the item title after two line separators: item "Station X"
            // with song "Song Y" gives "Station X", a blank line, then "Song Y".
            trackInfoTitle =
                    (streamInfo.getSongTitle().length() > 0) ?
                            (pendingShoutcastItem.title + separator + separator +
                                    streamInfo.getSongTitle()) :
                            (pendingShoutcastItem.title);

            shoutcastText =
                    getString(messageId) + separator +
                            getString(
                                    R.string.metadata_current_listeners,
                                    streamInfo.currentListeners, streamInfo.uniqueListeners) + separator +
                            getString(
                                    R.string.metadata_peak_listeners,
                                    streamInfo.peakListeners) + separator +
                            getString(
                                    R.string.metadata_max_listeners,
                                    streamInfo.maxListeners) + separator +
                            getString(
                                    R.string.metadata_bitrate,
                                    streamInfo.bitrate);
        } else {
            // Without metadata only the item title shows and the stream section stays hidden.
            trackInfoTitle = pendingShoutcastItem.title;
            shoutcastText = "";
        }

        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always set to empty strings here, so those sections hide; the
        // description comes from the playlist item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = pendingShoutcastItem.description;
    }

    // Hands a newly loaded playlist to the audio service, keeping the current track.
    private void adoptPlaylist(final Playlist newPlaylist) {
        // Nothing happens until both the service and the new list exist. If the service holds some
        // other list that is neither the activity's playlist object nor isSameAs the new list, the
        // method returns and the service keeps it.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service list's current index is kept when it still points at the
                    // service's current item; otherwise the item is searched in the new list,
                    // first as an item and then by URI. For example, index 3 no longer holding the
                    // playing item, found at 5, makes 5 current in the new list.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1) ||
                            (!AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An index not found in the new list (-1) leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The new list takes the service's playback state before it replaces the service's
                // list.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The same click listener serves OK and Cancel and tells them apart by the button value; a
     * back-press dismiss goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog alertDialog =
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .setOnCancelListener(cancelListener)
                        .create();

        alertDialog.show();
    }

    private boolean isCacheFilePresent(final String uri) {
        // The argument is a cache record's file path; it is checked for existence at the location
        // getCacheFilePath gives for it. No cache service, null or empty input returns false.
        if ((audioCacheService != null) && (uri != null) && (uri.length() > 0)) {
            return ((new File(audioCacheService.getCacheFilePath(uri))).exists());
        }

        return false;
    }

    /**
     * Builds the share text: the title with any album, artist and year in parentheses, plus the
     * URI for remote items; with no title, the URI alone. Title "T", album "A", year "Y" gives "T
     * (A, Y)"; artist "B" alone gives "T (B)". The result is always wrapped in the listening_to
     * string.
     */
    private String buildListeningText(final AudioItem audioItem) {
        String songTitle = "";

        if (audioItem != null) {
            String trackTitle = audioItem.title;
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                final String trackAlbum = audioItem.album;
                final String trackArtist = audioItem.artist;
                final String trackYear = audioItem.year;

                final boolean hasAlbum = ((trackAlbum != null) && (trackAlbum.length() > 0));
                final boolean hasArtist = ((trackArtist != null) && (trackArtist.length() > 0));
                final boolean hasYear = ((trackYear != null) && (trackYear.length() > 0));

                if (hasAlbum || hasArtist || hasYear) {
                    trackTitle += " (";

                    if (hasAlbum) {
                        trackTitle += trackAlbum;

                        if (hasArtist) {
                            trackTitle += (", " + trackArtist);
                        }

                        if (hasYear) {
                            trackTitle += (", " + trackYear);
                        }
                    } else if (hasArtist) {
                        trackTitle += trackArtist;

                        if (hasYear) {
                            trackTitle += (", " + trackYear);
                        }
                    } else if (hasYear) {
                        trackTitle += trackYear;
                    }

                    trackTitle += ")";
                }

                songTitle = trackTitle;

                if (audioItem.isRemote()) {
                    if (songTitle.length() > 0) {
                        songTitle += (" " + audioItem.uri);
                    } else {
                        songTitle = audioItem.uri;
                    }
                }
            } else {
                // An untitled item falls back to its URI; with no URI either, the song part stays
                // empty.
                final String streamUri = audioItem.uri;
                if ((streamUri != null) && (streamUri.length() > 0)) {
                    songTitle = audioItem.uri;
                }
            }
        }

        return getString(
                R.string.listening_to,
                songTitle);
    }

    /**
     * Pause is shown only when the caller reports playing and the service holds this list;
     * otherwise play is shown, so when both buttons exist exactly one is visible. Missing buttons
     * are looked up on first use.
     */
    private void updatePlayPauseButtons(final boolean newIsPlaying) {
        final boolean isServicePlaying = ((newIsPlaying) && (isPlayingThisPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isServicePlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isServicePlaying ? View.VISIBLE : View.GONE);
        }
    }

    private void updateNowPlaying() {
        // Acts only while the service holds this list. The title is set only when trackTitleView
        // is null, which onStop and playTrackAt arrange. A position of -1 shows "0:00".
        if ((audioService != null) && (isPlayingThisPlaylist())) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition =
                        audioService.getPosition();

                setCurrentTimeText((currentPosition != -1) ?
                        TimeFormatter.format(currentPosition) : "0:00");

                if (audioService.isPlaying() &&
                        (currentTimeView != null)) {
                    // Removing any queued updater before posting keeps a single one-second update
                    // chain, even when this runs on each Playing broadcast.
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
     * Finds the time view lazily so calls made before the controls are looked up still work once
     * they exist.
     */
    private void setCurrentTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(final String title) {
        // statusText is updated even when there is no title view, so the value saved in the bundle
        // matches what was asked for.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // ************************************************************************
    //
    // Progress updater routine
    //
    // ************************************************************************

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int nPosition = audioService.getPosition();
                    if (nPosition != -1) {
                        seekBar.setProgress(nPosition);
                        setCurrentTimeText(TimeFormatter.format(nPosition));
                    } else {
                        seekBar.setProgress(nPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    final int result = audioService.getPosition();

                    if (result != -1) {
                        setCurrentTimeText(TimeFormatter.format(result));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The info fetch is cancelled and the service reference dropped, so no late callback works
        // with a stale service; blinking is stopped after the superclass has run.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
        if (blinkHandler != null) blinkHandler.stop();
    }

    /**
     * Overrides without calling super, so the superclass's own handling of this hint does not run.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving on every pause stores the scroll position and current track before the activity
        // can be stopped or killed.
        savePlaybackState();

        retaining = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the activity as being recreated for a configuration change; onPause sets it back
        // to false.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A fetch still in progress is saved, and onCreate treats a restored pending item as a
        // showing dialog.
        if (pendingTrackItem != null) {
            outState.putParcelable(SAVED_TRACK_INFO_PENDING, pendingTrackItem);
        }

        outState.putString(SAVED_LAST_BAD_HTML, lastBadHtml);

        outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog is shown; otherwise
        // no scroll value is stored and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView =
                        trackInfoView.findViewById(R.id.scrollview);

                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();

                    outState.putInt(SAVED_TRACK_INFO_SCROLLY, trackInfoScrollY);
                }
            }
        }

        outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(SAVED_PROGRESS_ACTIVE, progressActive);

        outState.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);

        outState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(SAVED_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestart() {
        // Only expandable lists are refreshed on return: an EXPANDED status expands again, and
        // SAVED reloads the file when it is at most a day old.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();

            final PlaylistStatus playlistStatus = Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.loadStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                /* This starts a playlist load. */
                startPlaylistLoad(DAY_LOAD_INTERVAL);
            }
        }
    }

    @Override
    public void onStop() {
        // Unless the manager is already saving or expanding, the list is saved; then the sync task
        // is cancelled, both services are unbound, the three receivers are unregistered, the view
        // references are dropped and the animation is stopped, so no broadcast reaches the screen
        // while it is stopped.
        super.onStop();

        if (playlistExpandable && (!Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.isSavingOrExpanding(this))) {
            // Save the playlist.
            savePlaylist();
        }

        // Cancel ongoing cache sync task.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);

            serviceBound = false;
            bindRequested = false;
        }
        if (audioCacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            audioCacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onStart() {
        // Each start reads the player type, binds the audio service unless bound or a bind is
        // pending, binds the cache service, and registers each receiver not yet registered.
        // updateNowPlaying uses whatever service reference is still held; on the first start it is
        // null and the call does nothing.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent bindIntent = new Intent(
                    "com.mivorio.dev315366.app303886.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            bindIntent.putExtra(EXTRA_PLAYER_TYPE, 3);

            bindService(bindIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start; onStop unbinds it when audioCacheServiceBound
        // is set.
        bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            // Intents carrying the matching actions with CATEGORY_DEFAULT or no category pass this
            // filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Ignores null or empty messages and reuses a single Toast, replacing its text.
     */
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(
                        this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * On connect: takes the service from the binder, refreshes the controls, resumes blinking when
     * paused on this list, syncs the list with the service and finally carries out any pending
     * auto-play.
     */
    private ServiceConnection audioServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    // The binder must be a ServiceBinder; its get() supplies the AudioService
                    // instance.
                    ServiceBinder serviceBinder = (ServiceBinder) service;
                    audioService = (AudioService) serviceBinder.service.get();
                    serviceBound = true;

                    updateNowPlaying();

                    if ((audioService != null) && (isPlayingThisPlaylist())) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkHandler != null) {
                                // Blink the time while paused.
                                blinkHandler.start();
                            }
                        }
                    }

                    // A service with no list or an empty one is given this list; a service already
                    // holding the same list keeps its own instance, which the activity and adapter
                    // adopt so both share one object and its current index.
                    if ((playlist != null) && (audioService != null)) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                        } else {
                            if (playlist.isSameAs(servicePlaylist)) {
                                playlist = servicePlaylist;
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);

                                PlaylistAdapter listAdapter =
                                        (PlaylistAdapter) recyclerView.getAdapter();
                                if (listAdapter != null) {
                                    listAdapter.setPlaylist(servicePlaylist);
                                }
                            }
                        }

                        // An auto-play request left by refreshList is carried out once the service
                        // is bound.
                        // As in refreshList, auto-play starts only when the service is stopped, or
                        // paused on another list.
                        boolean canAutoPlay = audioService.isStopped()
                                || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                        if (autoPlayTrack >= 0) {
                            if (canAutoPlay) {
                                playTrackAt(autoPlayTrack);
                            }

                            autoPlayTrack = -1;
                            autoPlayPending = false;
                        } else if (autoPlayPending) {
                            if (canAutoPlay) {
                                playTrackAt(0);
                            }

                            autoPlayPending = false;
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName serviceName) {
                    serviceBound = false;
                }
            };

    private ServiceConnection audioCacheServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    // Same ServiceBinder pattern as the audio connection. The cache file is set
                    // and this activity's cache file merged in as soon as the service is
                    // available.
                    audioCacheService = (AudioCacheService) ((ServiceBinder) service).service.get();
                    audioCacheServiceBound = true;

                    audioCacheService.setCacheFile("audio_cache.dat");
                    audioCacheService.mergeCache("Shoutcastradio_1615206261_0e65b074e9_cache.dat");
                }

                @Override
                public void onServiceDisconnected(final ComponentName serviceName) {
                    audioCacheServiceBound = false;
                    // Also drops cacheHolder when the cache service goes away.
                    cacheHolder = null;
                }
            };

    /**
     * Sets the list's current index, reads the row through the adapter, and with a bound service
     * hands the list over and starts it with the play action and index. trackTitleView is cleared
     * so updateNowPlaying refreshes the title. When unbound, the play intent is also used to bind,
     * and the title is refreshed on connect.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter listAdapter =
                (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter, so an index the adapter does not hold, or a missing
        // adapter, skips playback while the current index has already been set.
        AudioItem audioItem =
                (listAdapter != null) ? listAdapter.getItem(trackIndex) : null;

        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent =
                    new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);

            startService(playIntent);

            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file, accepting it only when it is no older than
     * maxFileAge milliseconds. onCreate passes 0 while the info dialog is showing or pending, and
     * DAY_LOAD_INTERVAL otherwise. The receiver handles PLAYLIST_LOADED, and NOT_LOADED starts an
     * expand.
     */
    private void startPlaylistLoad(final long maxFileAge) {
        Intent playlistManagerIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.action.LOAD",
                null,
                this,
                Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.class);

        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206261_0e65b074e9_playlist.json");
        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxFileAge);

        startService(playlistManagerIntent);
    }

    /**
     * The list is placed in the static handoff before the SAVE intent is sent, so the manager's
     * save has the list to write.
     */
    private void savePlaylist() {
        Intent playlistManagerIntent = new Intent(
                "com.mivorio.dev315366.app303886.Shoutcastradio_1615206261_0e65b074e9.PlaylistManager.action.SAVE",
                null,
                this,
                Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.class);

        playlistManagerIntent.putExtra(
                "com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615206261_0e65b074e9_playlist.json");

        Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.setLoadedPlaylist(playlist);

        startService(playlistManagerIntent);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid non-null item, not a live
     * stream, and telephony for the ringtone type. Each failure shows its own toast. Otherwise
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type; its results arrive as the RINGTONE_SET or ERROR broadcasts registered in onStart.
     */
    private void setRingtoneForTrack(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            String ringtoneTypeName = ringtoneTypeName(ringtoneType);
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            return;
        }

        AudioItem selectedItem = null;

        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                selectedItem = playlist.getItem(trackIndex);
            }

            if (selectedItem != null) {
                if (selectedItem.type.isStream()) {
                    String ringtoneTypeName = ringtoneTypeName(ringtoneType);

                    Toast.makeText(
                            this,
                            getString(
                                    R.string.unable_to_set_live_stream,
                                    ringtoneTypeName),
                            Toast.LENGTH_LONG).show();

                    return;
                }

                if ((!hasTelephony()) &&
                        (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();

                    return;
                }

                Intent setIntent = new Intent(this, SetRingtoneService.class);

                setIntent.putExtra(
                        "com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM",
                        selectedItem);

                setIntent.putExtra(
                        "com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);

                setIntent.putExtra(
                        "com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);

                startService(setIntent);
            } else // Could not get selected item.
            {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Play hands the list to the service and starts it at the list's current index, or
                // at 0 when there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    // Start the service if necessary.
                    Intent playIntent =
                            new Intent(
                                    audioService.getPlayAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                    playIntent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);

                    playIntent.putExtra(
                            EXTRA_PLAYER_TYPE,
                            3);

                    startService(playIntent);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent =
                            new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this list, previous and next go to it; otherwise only the
                // list's own current index moves and the rows are redrawn, with nothing played.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent =
                        new Intent(
                                audioService.getPreviousAction(),
                                null,
                                this,
                                audioService.getClass());

                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent =
                            new Intent(
                                    audioService.getSkipAction(),
                                    null,
                                    this,
                                    audioService.getClass());

                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle reads getPlaylistMode, so a saved shuffle setting decides the current
                // state even before a list is loaded.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; no list or no mode
                // counts as OFF, so the first tap picks ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;

                switch (mode) {
                    case OFF: {
                        setRepeatMode(
                                Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));

                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(
                                Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));

                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(
                                Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));

                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(final int swatchIndex, final int accentColor) {
        // An index of -1 leaves the controls background unchanged; the toolbar colour is applied
        // in every case.
        if (swatchIndex != -1) {
            swatchColor = swatchIndex;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyToolbarColor(accentColor);
    }

    /**
     * An accentColor of -1 means: take the text colour of the toolbar theme, or keep the current
     * colour when that attribute is not set. themeAccent is then the theme's accent, with
     * this.accentColor passed as its fallback. The play, pause and stop icons and the title and
     * time text are tinted with this.accentColor.
     */
    private void applyToolbarColor(final int accentColor) {
        if (accentColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        } else {
            this.accentColor = accentColor;
        }

        themeAccent = this.accentColor;

        int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            themeAccent = ThemeUtils.getAccentColor(
                    ThemeUtils.createThemedContext(this, toolbarTheme),
                    this.accentColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(
                    this.accentColor,
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(
                    this.accentColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.accentColor);
        }

        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.accentColor);
        }

        ImageView stopButton = (ImageView)findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(
                    this.accentColor,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the broadcast manager is fetched before onStart registers receivers, and
        // the controls are inflated before their buttons are looked up.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615206261_0e65b074e9_activity_title);

        // Inflate the music controls.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated view keeps the id from its own layout, and the stub is
            // replaced.
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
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

        // setHasFixedSize tells RecyclerView that the list's size does not depend on its contents.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once; a value other than -1 is kept.
        if (accentColorIndex == -1) {
            accentColorIndex = StationNames.getTitleResId(this);
        }

        boolean trackInfoShowing = false;

        // Restores the dialog, title and refresh state saved by onSaveInstanceState, and shows the
        // saved title again straight away.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoShowing;
            lastBadHtml = savedInstanceState.getString(SAVED_LAST_BAD_HTML);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(SAVED_TRACK_INFO_PENDING);
            if (pendingTrackItem != null) {
                // A restored pending item counts as a showing dialog, which makes the playlist
                // load below use a maximum age of 0.
                trackInfoShowing = true;
            }

            trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActive = savedInstanceState.getBoolean(SAVED_PROGRESS_ACTIVE);

            needRefreshAction = savedInstanceState.getBoolean(SAVED_NEED_REFRESH_ACTION);

            playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        boolean fromNotification = false;

        if (intent != null) {
            // A requested track is played on the first load; -1 means none.
            autoPlayTrack = intent.getIntExtra(KEY_AUTOPLAY_TRACK, -1);

            fromNotification = intent.getBooleanExtra(
                    "fromNotification",
                    false);
        }

        // Only a fresh start that did not come from a notification plays track 0 by itself;
        // recreation and notification launches leave playback as it is.
        autoPlayPending = ((savedInstanceState == null) &&
                (!fromNotification));

        // While the manager is busy the result will come as a broadcast, so nothing is loaded
        // here; a fresh instance still works out whether the list is expandable, and an expand in
        // progress shows the animation.
        if (Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.isLoadingOrExpanding(this)) {
            // The loader will send a broadcast notification when the playlist
            // is loaded.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_types,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1615206261_0e65b074e9_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1615206261_0e65b074e9_track_types,
                    R.array.Shoutcastradio_1615206261_0e65b074e9_track_files);

            // Expandable lists go through the manager and show the refresh action; all other lists
            // are built synchronously from the resource arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;

                startPlaylistLoad(showingTrackInfo || trackInfoShowing ? 0L : DAY_LOAD_INTERVAL);
            } else {
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);

                expander.path = "Shoutcastradio_1615206261_0e65b074e9/radio_playlist_94";

                Playlist.PlaylistExpander trackExpander = expander.withResources(this,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_files,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_titles,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_descriptions,
                        R.array.Shoutcastradio_1615206261_0e65b074e9_track_types);

                trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                trackExpander.shuffleMode = getPlaylistMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.activityClassName = getClass().getName();

                playlist = trackExpander.build();

                refreshList();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // Keep track of the display rotation.
        final Display display =
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The display rotation is read only when a default display is returned.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyToolbarColor take the colour from the toolbar theme.
        applyToolbarColor(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // The content ad is loaded again when the delayed ad load fires.
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler, the controls stub and the ad container
        // looked up in onCreate.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask() {
        trackInfoTask = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingTrackItem = null;
    }
}
