/*
 * An Android activity that lists a radio playlist and drives a bound audio service to play, pause,
 * stop and step through it. When the playlist cannot be expanded, it is built straight from four
 * resource arrays. Otherwise a playlist manager service is asked to load or expand it, and the
 * result comes back as a local broadcast that swaps in the new playlist, syncs it into the audio
 * service and refreshes the rows. Between onStart and onStop the activity binds the audio and
 * cache services and registers its receivers, and onStop reverses each of these steps. Row context
 * menus offer track info, sharing, downloads and setting a track as a system sound, gated by
 * write-settings and storage permission checks.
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
 * The activity is its own click, row-click and row-context-menu listener: onCreate registers it on
 * the transport buttons, and refreshList passes it twice to the adapter, so every user action on
 * the controls or rows arrives in a method of this one object.
 */
public class Shoutcastradio_1615205734_7b917f4b10 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Registered in onStart and unregistered in onStop, so manager broadcasts sent while the
     * activity is stopped are not seen here; onRestart makes up for that by reading the manager's
     * saved status.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * A loaded or expanded playlist is adopted. A failed load falls back to expanding from
         * resources. An expansion error only stops the progress indicator.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the field is replaced, so it compares the service's playlist
                // with the old list. It is true when the service has no playlist or already plays
                // this one, which is when giving the new copy to the service cannot take over a
                // different playlist.
                boolean restartPlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(Shoutcastradio_1615205734_7b917f4b10.this.playlist));

                // Repeat is reset to OFF on every load, while shuffle comes from getPlayOrder, so
                // a saved shuffle preference survives reloads.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                // Reads the playlist the manager left in its static slot. A null result means
                // there is nothing to adopt, and the broadcast then changes nothing, not even the
                // player UI.
                Playlist playlist = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist = playlist;
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist.shuffleMode = shuffleMode;
                    // Runs before refreshList so that the adopted copy already carries the
                    // service's current index and playback state when the adapter binds its rows.
                    syncServicePlaylist(Shoutcastradio_1615205734_7b917f4b10.this.playlist);
                    refreshList();
                    // Sends the adopted list back to the manager's save action; savePlaylist also
                    // puts this object into the manager's static slot before starting the service.
                    savePlaylist();
                    // The player type set here is the same value that every other hand-off of the
                    // playlist to the service in this activity uses.
                    if (restartPlayer) {
                        audioService.setPlaylist(Shoutcastradio_1615205734_7b917f4b10.this.playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlayerUi();
                    // A service paused on this playlist gets the time text blinking again, because
                    // the reload refreshed the controls.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the load produced nothing, the list is rebuilt from the resource arrays
                // instead. This starts the progress indicator, which the PLAYLIST_EXPANDED or
                // ERROR broadcast later stops.
                expandPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as PLAYLIST_LOADED, but nothing is saved here because
                // expandPlaylist already asks the manager to save after expanding. The player UI
                // is not refreshed and the blinker is not restarted on this path.
                boolean restartPlayer = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(Shoutcastradio_1615205734_7b917f4b10.this.playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist playlist = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist = playlist;
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1615205734_7b917f4b10.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Shoutcastradio_1615205734_7b917f4b10.this.playlist);
                    refreshList();
                    if (restartPlayer) {
                        audioService.setPlaylist(Shoutcastradio_1615205734_7b917f4b10.this.playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs whether or not a playlist came back, so the indicator that expandPlaylist
                // started is always collapsed on this broadcast.
                stopProgress();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // valueOf throws IllegalArgumentException for a name that PlaylistStatus does
                    // not define. Only ERROR_EXPANDING is acted on, by stopping the progress
                    // indicator; other statuses are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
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
     * Mirrors the audio service's broadcasts into the controls. Any broadcast that arrives while
     * the service is playing another playlist, or with no service or playlist, returns before any
     * view is touched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState name. A missing extra gives null, and
                // Enum.valueOf then throws NullPointerException.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, switches to the pause button, and stops any
                    // blinking left over from a pause. It also rewinds the seek bar and time text
                    // to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);

                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                // Stopping the timer alone could leave the time text hidden in
                                // mid-blink, so its visibility is set back explicitly.
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears the seekBar field, so on a stop that arrives after a
                        // restart it is looked up again before being rewound.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared unless it already shows the no-track text, so that
                        // placeholder stays rather than turning into an empty line.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshPlayerUi also reposts the one-second progress poller, so the time
                        // text starts moving again once playback resumes.
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        if (titleBlinker != null) {
                            if (currentTimeView != null) {
                                titleBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused shows the play button and starts the blinker, which toggles the time
                    // text on each tick until another state stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every handled state change rebinds all rows, so any per-row state shown by the
                // adapter follows the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                // Each position update rewrites the time text through TimeFormatter; the seek bar
                // moves too when one exists.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text that
                // arrives while the service is stopped becomes empty, unless the title now shows
                // no-track or there is no title text yet, in which case the new text is shown.
                // Example: the service is stopped, the title reads a station name and "Song"
                // arrives; the title is then cleared.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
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
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reconciles the cache service's per-URI records with the playlist on a worker thread and
     * returns whether any record changed, so onPostExecute redraws rows only when needed. It
     * reaches the playlist and both services through its activity field, which must be set before
     * execute. onStop cancels it.
     */
    final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1615205734_7b917f4b10 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Stays false unless some record is rewritten; it is returned boxed as the task result
            // that onPostExecute unboxes.
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                // Every file-existence check below is ANDed with this flag. With the cache setting
                // off, saved records are therefore always marked not downloaded, and DOWNLOADED
                // records always drop to NONE.
                boolean autoDelete = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // Only when the service plays this same playlist can a row be the current
                    // item; otherwise AudioItem.empty() is used so no row matches.
                    boolean isCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = isCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    // This branch runs when the audio service is bound and also corrects playing
                    // states. The branch without a service further down only checks files.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        // Checked once per track, so onStop's cancel(true) ends the loop between
                        // two tracks rather than mid-update.
                        if (isCancelled()) break;

                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String audioUri = track.uri;
                            // True when this row is the item the service is playing. With
                            // isCurrent false, it is compared with AudioItem.empty(), so it can
                            // only match a row equal to that empty item.
                            boolean isPlaying = track.matches(currentAudioItem);
                            if (activity.audioCacheService.contains(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                                // A saved record whose file is gone is marked not downloaded.
                                // Example: isSaved is true and fileName is "a.mp3", but no file
                                // exists at the cache path for that name, so setDownloaded(uri,
                                // false) runs and changed becomes true.
                                if (cacheItem.isSaved) {
                                    boolean itemExists = autoDelete && activity.isCacheFileReady(cacheItem.fileName);
                                    if (!itemExists) {
                                        activity.audioCacheService.setDownloaded(audioUri, false);
                                        changed = true;
                                    }
                                } else {
                                    // An unsaved record still marked DOWNLOADED is promoted to
                                    // downloaded when its file exists, or reset to NONE when it
                                    // does not. Either way it counts as a change.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = autoDelete && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new java.io.File(activity.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                        if (fileExists) {
                                            activity.audioCacheService.setDownloaded(audioUri, true);
                                        } else
                                            activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // A QUEUED record starts a download only when auto-download is on
                                // and the track is downloadable and not a stream.
                                // downloadIfMissing is used, so a file that is already present is
                                // not fetched again.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.trackType.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(track.uri);
                                    }
                                } else {
                                    // A record still marked PLAYING or STREAMING that is not the
                                    // service's current item is set to STOPPED. This clears rows
                                    // left over from an earlier track.
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!isCurrent || !isPlaying) {
                                            activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // The current item's record is then set from the live player:
                            // STREAMING or PLAYING while playing, PAUSED while paused, and left
                            // unchanged in any other state. This block runs for the current track
                            // whether or not the cache had a record for its URI.
                            if (isCurrent && isPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(audioUri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(audioUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service no row can be current, so only the saved and
                    // downloaded file checks run, with the same rules as above.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) break;

                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String audioUri = track.uri;
                            if (activity.audioCacheService.contains(audioUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(audioUri);
                                if (cacheItem.isSaved) {
                                    boolean itemExists = autoDelete && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new java.io.File(activity.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                    if (itemExists) {
                                    } else {
                                        activity.audioCacheService.setDownloaded(audioUri, false);
                                        changed = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = autoDelete && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new java.io.File(activity.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                        if (fileExists) {
                                            activity.audioCacheService.setDownloaded(audioUri, true);
                                        } else
                                            activity.audioCacheService.setState(audioUri, CacheItem.CacheState.NONE);
                                        changed = true;
                                    }
                                }

                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * -1 until onCreate resolves it through StationNames; the share actions pass it to
     * getStationName when they have no track text.
     */
    int themeId = -1;

    private static boolean startPending = true;

    /**
     * Shared by all instances of this activity and used only by isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Overwritten by applyThemeColor. accentColor tints the play, pause and stop icons and colours
     * the title and time text. tintColor is derived from it.
     */
    private int accentColor = 0xdfffffff;
    private int tintColor = 0xdfffffff;
    /**
     * Background of the music controls layout once the toolbar swatch reports a foreground colour.
     */
    private int swatchColor;

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so a read-only or absent external storage
     * makes setAsSound show its no-storage toast.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls to the saved row and performs any pending auto-play. Auto-play needs both a playlist
     * and the service. Until both exist the flags stay set, and onServiceConnected repeats the
     * same check.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205734_7b917f4b10));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            // An AutoPlayTrack index wins over the generic start at track 0. Playback starts only
            // if the player is stopped, or paused on a different playlist; a pause on this
            // playlist is left alone. Either way the request is consumed. Example: autoPlayTrack
            // is 2 and the service is paused on this list, so nothing plays and autoPlayTrack
            // becomes -1.
            if (autoPlayTrack >= 0) {
                boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; each pairs one field
     * with its saved value across recreation.
     */
    private static final String KEY_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * Set in onCreate only for a fresh launch that did not come from the notification. The first
     * refreshList or service connection that has both a playlist and the service clears it.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again on the next onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Holds the refresh action only after onCreateOptionsMenu keeps it. While it is null,
     * startProgress defers through startProgressWhenReady instead of expanding the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the menu existed. onCreateOptionsMenu replays it,
     * and it is saved across recreation so an expansion in flight still shows progress.
     */
    private boolean startProgressWhenReady;

    /**
     * Whether the options menu keeps its refresh action; it is set for expandable playlists and
     * saved in the bundle.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is open. The trackInfo fields below hold the dialog's
     * content, so onPrepareDialog can rebuild it after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingItem is the track whose info is being fetched and is saved in the bundle. pendingTask
     * is the running fetch, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * A stream URL equal to this value skips the metadata fetch in onPrepareDialog. Being
     * volatile, each read sees the latest write from any thread.
     */
    volatile String lastBadHtml;

    /**
     * Named preferences file that holds the shuffle and repeat modes. List position is kept
     * separately through getPreferences, which is scoped to this activity class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Keys in the activity-scoped preferences that saveListPosition writes and
     * restoreScrollPosition reads.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_PLAYER_STATE = "playerState";

    /**
     * Saves the first fully visible row, falling back to 0 when none is fully visible, along with
     * the playlist's state name and current index. commit writes synchronously, so the values are
     * stored before onPause returns or before a refresh rebuilds the list.
     */
    private void saveListPosition() {
        if (layoutManager == null) return;
        int notchIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (notchIndex == RecyclerView.NO_POSITION) notchIndex = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, notchIndex);
                if (playlist != null) {
                    editor.putString(KEY_PLAYER_STATE, playlist.state.name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the saved row, or to row 0 when none was saved. It is called from refreshList, so
     * a reloaded or expanded list reopens where saveListPosition last recorded it.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int notchIndex = prefs.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null) layoutManager.scrollToPosition(notchIndex);
        }
    }

    /**
     * Expands the refresh action view as a busy indicator. If the menu has not been built yet, the
     * request is kept in startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void startProgress() {
        boolean startLater;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startLater = false;
        } else {
            startLater = true;
        }

        startProgressWhenReady = startLater;
    }

    /**
     * Collapses the indicator if the menu exists and always drops any deferred request, so a later
     * menu build does not restart it.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * Puts a playlist built only from path, source, modes and owner into the manager's static
     * slot, then starts the manager's EXPAND action. The action carries the four resource array
     * ids, the JSON file name and the save-after flag. The result comes back as PLAYLIST_EXPANDED
     * or ERROR.
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Shoutcastradio_1615205734_7b917f4b10/radio_playlist_72";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;

        builder.shuffleMode = getPlayOrder();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();

        // Set before startService, so the manager's slot already holds this playlist when the
        // EXPAND intent is handled.
        Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.setCurrentPlaylist(builder.build());

        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205734_7b917f4b10_track_files);
        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205734_7b917f4b10_track_titles);
        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205734_7b917f4b10_track_descriptions);
        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205734_7b917f4b10_track_types);
        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205734_7b917f4b10_playlist.json");
        managerIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(managerIntent);
        startProgress();
    }

    /**
     * Asks the manager to load the saved JSON playlist, with maxAgeMillis as the maximum-age
     * extra. onCreate and onRestart pass 86400000 ms, which is 24 hours, and onCreate passes 0
     * while track info is showing or pending. The outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205734_7b917f4b10_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The list the rows show. Manager broadcasts replace it, and onServiceConnected may swap in
     * the service's own instance of the same list.
     */
    private Playlist playlist;
    private CacheSession cacheStatus;

    // The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
    private Playlist.ShuffleMode getPlayOrder() {
        // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant. Example: PLAYLIST_MODE holds SHUFFLE, so SHUFFLE is returned whatever the
        // playlist says.
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). A back press or outside touch goes to the cancel
     * listener instead, so callers must reset their state in both places.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Entry point once track info is ready. It clears the pending task and item at once, then
     * builds the dialog text and shows it in a runnable posted to the UI-thread handler. Non-empty
     * stream info adds the current song to the title and fills the metadata section; otherwise
     * only the item's title and description are shown.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog rather than a dismiss, so the progress dialog is rebuilt next
                    // time and onPrepareDialog starts a new fetch for the next request.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcast = "";

                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // The song line follows a blank line in the platform separator. Example:
                        // item title "Jazz FM" and song "Blue" give "Jazz FM", an empty line, then
                        // "Blue". An empty song title leaves just the item title.
                        trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? item.title + newLine + newLine + streamInfo.getSongTitle() : item.title;
                        // Metadata lines in a fixed order: online or offline by serverStatus,
                        // current and unique listeners, peak, maximum, then bitrate. They are
                        // joined by the same line separator.
                        shoutcast = getString(streamInfo.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newLine + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) +
                                newLine + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) +
                                newLine + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) +
                                newLine + getString(R.string.metadata_bitrate, streamInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A fresh dialog opens at the top, because onPrepareDialog scrolls the
                    // description to trackInfoScrollY.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service with auto-play off, and
     * starts the service's play action with the index. Nothing beyond setting the index happens if
     * the adapter has no item there or the service is not bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem track = adapter != null ? adapter.getItem(trackIndex) : null;
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(audioIntent);

                // Clearing the cached view makes refreshPlayerUi fetch the now-playing text from
                // the service again instead of keeping the old title.
                trackTitleView = null;
                // When the service is not bound, the activity binds with the same intent, and
                // onServiceConnected then refreshes the controls.
                if (!connected) {
                    connecting = true;
                    bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * Puts the current playlist into the manager's static slot and starts its SAVE action for the
     * playlist's JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205734_7b917f4b10_playlist.json");
        Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Carries the service's current track over to a freshly loaded copy of its playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // A service playlist that is a different list is left in the service untouched. For the
        // same list held in another instance, the index comes from the service playlist when its
        // item there matches the current item, and otherwise from looking up the current item in
        // the new list, first by item and then by URI. Example: the service's index 4 points at
        // another track, and the current item is found at 6, so setCurrentIndex(6) runs.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (servicePlaylist != newPlaylist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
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
                    // An index of -1 or out of range leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied whenever the service had a playlist, including when it is this very
                // instance, so the rows reflect the live state.
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service had no playlist, which simply gives it this one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise true only if
     * a file exists at the cache service's path for that name.
     */
    private boolean isCacheFileReady(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    private Toast toast = null;

    /**
     * Reuses one Toast, so quick mode changes replace its text instead of queueing several toasts.
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text == null || text.length() <= 0) return;
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist object, which may be
     * the same instance. It also stores the name under PLAYLIST_MODE, which getPlayOrder reads
     * first.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null) playlist.shuffleMode = shuffleMode;
        Playlist temp = null;
        if (audioService != null) temp = audioService.getPlaylist();
        if (temp != null) temp.shuffleMode = shuffleMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) showToast(msg);
    }

    /**
     * The service is updated through its setRepeatMode, and the local playlist directly. The name
     * is stored under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) showToast(msg);
    }

    /**
     * Display rotation read in onCreate; it stays -1 if no default display was returned.
     */
    private int rotation = -1;

    /**
     * Used as menu group ids, with the row position as the item id, so onContextItemSelected
     * dispatches on the group and reads the track index from the item id. The ringtone,
     * notification and alarm values double as permission request codes.
     */
    private static final int CONTEXT_MENU_ID_RINGTONE = 1;
    private static final int CONTEXT_MENU_ID_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ID_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_ID_SHARE = 4;
    private static final int CONTEXT_MENU_ID_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_ID_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_ID_KEEP_OFFLINE = 13;
    private static final int CONTEXT_MENU_ID_PLAY = 14;
    private static final int CONTEXT_MENU_ID_PLAY_NO_CACHE = 15;
    private static final int CONTEXT_MENU_ID_PAUSE = 16;
    private static final int CONTEXT_MENU_ID_STOP = 17;
    private static final int CONTEXT_MENU_ID_FREE_SPACE = 18;
    private static final int CONTEXT_MENU_ID_DELETE = 19;

    /**
     * Ids passed to showDialog, built in getDialogById and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult matches it.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Created when the activity object is built, which happens on the UI thread, so runnables
     * posted to it run there.
     */
    private final Handler handler = new Handler();

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    /**
     * Hold a sound request while permission dialogs are open. Each path that applies, refuses or
     * cancels the request resets both to -1.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indices are ignored.
        if (trackIndex < 0) return;

        playTrack(trackIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * True only with a bound service and a playlist that isSameAs the service's playlist. Most UI
     * updates in this activity are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The last text given to setTrackTitle. It is saved in the bundle and compared with the
     * no-track string by the receivers.
     */
    private String statusText;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True between onServiceConnected and unbinding or disconnection. Together with connecting, it
     * stops onStart and playTrack from binding twice.
     */
    private boolean connected = false;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder)binder).serviceRef.get();
            connected = true;

            refreshPlayerUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }

            // An empty or absent service playlist receives this one. A service already on the same
            // list keeps its instance, and the activity switches to that instance, so index and
            // state are shared. A different list in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(audioPlaylist)) {
                    playlist = audioPlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(audioPlaylist);
                }

                // The same auto-play rule as refreshList, for the case where the playlist was
                // ready before the service connected.
                if (autoPlayTrack >= 0) {
                    boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    boolean alreadyPlaying = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !alreadyPlaying)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only marks the connection lost; audioService keeps its last reference until
            // onDestroy clears it.
            connected = false;
        }
    };

    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // selectCache and setCacheFile run on every connection, before this activity next uses
            // the cache service.
            audioCacheService = (AudioCacheService) ((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.setCacheFile(CACHE_FILE_NAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // cacheStatus is dropped along with the binding.
            cacheStatus = null;
        }
    };

    /**
     * Track index from the AutoPlayTrack extra, or -1 when absent; the first auto-play check
     * consumes it.
     */
    private int autoPlayTrack = -1;

    /**
     * Each tick sets visibility from titleVisible and then flips it. Starting from false, the
     * first tick hides the time text and the next shows it.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleVisible) currentTimeView.setVisibility(View.VISIBLE);
                else currentTimeView.setVisibility(View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    private boolean titleVisible = false;

    /**
     * Polls the service position, shows it, and reposts itself after 1000 ms while the service is
     * playing, so it stops on its own once playback ends. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int ticks = audioService.getPosition();
                    if (ticks != -1) {
                        seekBar.setProgress(ticks);
                        setTimeText(TimeFormatter.format(ticks));
                    } else {
                        seekBar.setProgress(ticks);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) seekBar.postDelayed(this, 1000);
                } else {
                    int ticks = audioService.getPosition();
                    if (ticks != -1) {
                        setTimeText(TimeFormatter.format(ticks));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Built only for a valid row. Track info needs a non-null item. Ringtone also needs
     * isCellularPhone. Each other entry depends on its allowed flag.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemPosition) {
        AudioItem item;

        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_ID_TRACK_INFO, itemPosition, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (isCellularPhone()) {
                    menu.add(CONTEXT_MENU_ID_RINGTONE, itemPosition, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_ID_NOTIFICATION_SOUND, itemPosition, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ID_ALARM_SOUND, itemPosition, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_ID_SHARE, itemPosition, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615205734_7b917f4b10_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent check is delegated to the shared checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the write-settings screen. If the permission is now granted, the
     * remembered request moves on to the storage permission step; otherwise it is dropped. The
     * result code is not consulted, because canWriteSettings reads the actual grant.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingTrackIndex != -1) {
                    applyWithStoragePermission(pendingType, pendingTrackIndex);
                }
            } else {
                pendingType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play restarts the service on this playlist at its current index, or at 0 without a playlist.
     * Previous and next go to the service only when it plays this list; otherwise they move the
     * local current index and redraw the rows without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;

        int rid = view.getId();
        if (rid == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(audioIntent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (rid == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (rid == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (rid == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (rid == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (rid == R.id.indicator_shuffle) {
            // Toggles on getPlayOrder. Only SEQUENTIAL turns shuffle on; any other mode becomes
            // SEQUENTIAL.
            if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (rid == R.id.indicator_repeat) {
            // The playlist's current repeat mode is used as the starting point.
            Playlist.RepeatMode currentRepeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with its own
            // toast. Example: ONE_TRACK becomes ALL_TRACKS with the repeating-all message.
            switch (currentRepeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gate the sound and share entries in the row context menu and the matching handlers;
     * shareIconVisible decides whether the toolbar share action is shown.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareIconVisible = true;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row index and the group carries the action. An id of -1 goes
        // straight to super. Each known group returns true even when its checks fail and nothing
        // is done.
        int rid = item.getItemId();
        if (rid != -1) {
            AudioItem targetItem;
            boolean handled = false;

            switch (item.getGroupId()) {
                // Only stores the item and opens the progress dialog; onPrepareDialog then starts
                // the matching fetch.
                case CONTEXT_MENU_ID_TRACK_INFO:
                    if (playlist != null) {
                        targetItem = playlist.getItem(rid);
                        if (targetItem != null) {
                            pendingItem = targetItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Write-settings comes first. If it is granted, the storage permission step
                // follows; otherwise the user is asked to open the system screen, and
                // onActivityResult continues the request.
                case CONTEXT_MENU_ID_RINGTONE:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            applyWithStoragePermission(CONTEXT_MENU_ID_RINGTONE, rid);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_ID_RINGTONE, rid);
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            applyWithStoragePermission(CONTEXT_MENU_ID_NOTIFICATION_SOUND, rid);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_ID_NOTIFICATION_SOUND, rid);
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_ALARM_SOUND:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            applyWithStoragePermission(CONTEXT_MENU_ID_ALARM_SOUND, rid);
                        } else {
                            requestWriteSettingsPermission(CONTEXT_MENU_ID_ALARM_SOUND, rid);
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_SHARE:
                    String text;
                    if (shareAllowed) {
                        Intent sendText;
                        // The shared text is the listening-to line for the row; if it is empty,
                        // the station name is used instead.
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(rid);
                            if (audioItem != null) {
                                text = describeTrack(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
                                }
                                sendText = new Intent(Intent.ACTION_SEND);
                                sendText.setType("text/plain");
                                sendText.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                sendText = null;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            sendText = null;
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendText != null) {
                            this.startActivity(sendText);
                        }
                    }
                    break;
                // Builds a PLAY intent for this row and playlist, adds a pending load intent for
                // the saved JSON playlist, and wraps the PLAY intent in a PendingIntent. That
                // PendingIntent is handed to the cache download of the track's URI. When the cache
                // service is not bound, the same request goes out as a DOWNLOAD service intent
                // instead.
                case CONTEXT_MENU_ID_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(rid);
                        if (track != null && track.isDownloadable() && !track.trackType.isStream()) {
                            // RequestCodes.next gives each PendingIntent its own request code, so
                            // two built for the same service are kept apart rather than one
                            // replacing the other.
                            int playRequestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = track.title;
                            Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", rid);
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205734_7b917f4b10_playlist.json");
                            playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(track.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(rid);
                        // Only downloadable, non-stream tracks are fetched. downloadIfMissing is
                        // used through the bound cache service, or a DOWNLOAD intent with
                        // auto-play off is sent when it is not bound.
                        if (track != null && track.isDownloadable()) {
                            if (!track.trackType.isStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadIfMissing(track.uri);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_KEEP_OFFLINE:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem targetTrack = playlist.getItem(rid);
                        if (targetTrack != null) {
                            audioCacheService.cancelDownload(targetTrack.uri);
                        }
                    }
                    break;
                // Both play entries start the row through playTrack in the same way.
                case CONTEXT_MENU_ID_PLAY:
                case CONTEXT_MENU_ID_PLAY_NO_CACHE:
                    playTrack(rid);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case CONTEXT_MENU_ID_PAUSE:
                    // Pause and stop act only when the service plays this list and the row is its
                    // current track; otherwise the menu choice does nothing.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rid)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    break;
                case CONTEXT_MENU_ID_STOP:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rid)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    break;
                case CONTEXT_MENU_ID_FREE_SPACE:
                    if (audioService != null && playlist != null) {
                        // When the row is the service's current track, the player is stopped
                        // before the downloaded size is zeroed. The rows are redrawn only when one
                        // of the branches acted.
                        boolean playerIsAffected = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(rid);
                        if (playerIsAffected) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stop();
                            if (audioCacheService != null) {
                                audioCacheService.setDownloadedSize(playlist.getUri(rid), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(rid), 0);
                            handled = true;
                        }
                        if (handled) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case CONTEXT_MENU_ID_DELETE:
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(rid);
                        if (selectedTrack != null) {
                            // Deletes through the bound cache service, or sends a DELETE intent
                            // for the URI when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteDownload(selectedTrack.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedTrack.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the controls stub, wires the buttons and list, and restores dialog, title and
     * progress state from the bundle. It then obtains the playlist, straight from resources when
     * it cannot expand, or through the manager otherwise. If the manager is already busy, only the
     * refresh flags and the progress indicator are restored, and the manager's broadcast delivers
     * the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before onStart registers the receivers on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615205734_7b917f4b10_activity_title);

        boolean fromNotification = false;
        boolean trackInfoPending = false;
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the stub's own id on the inflated view.
            controlsStub.setInflatedId(View.NO_ID);
            // A null inflation result hides the stub.
            View inflatedView = controlsStub.inflate();
            if (inflatedView == null) controlsStub.setVisibility(View.GONE);
        }

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // The layout must contain this list, since methods here call it without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = StationNames.getTitleResId(this);
        }

        if (savedInstanceState != null) {
            // A dialog that was open or fetching before recreation forces the load below to use
            // max age 0.
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            trackInfoPending = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_7_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingItem != null) trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                // Restores the title before any service broadcast arrives.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = startIntent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play happens only on a fresh launch: not after recreation, and not when opened from
        // the player notification.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is idle, the playlist is requested now. Otherwise an earlier request is
        // still running and its broadcast will deliver the list.
        if (!Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615205734_7b917f4b10_track_types,
                    R.array.Shoutcastradio_1615205734_7b917f4b10_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. A dialog showing or pending passes 0 instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A list that cannot expand is built directly from the four resource arrays and
                // shown at once, with no manager round trip and no refresh action.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Shoutcastradio_1615205734_7b917f4b10/radio_playlist_72";
                Playlist.PlaylistBuilder loadedBuilder = builder.withResources(this, R.array.Shoutcastradio_1615205734_7b917f4b10_track_files,
                        R.array.Shoutcastradio_1615205734_7b917f4b10_track_titles,
                        R.array.Shoutcastradio_1615205734_7b917f4b10_track_descriptions,
                        R.array.Shoutcastradio_1615205734_7b917f4b10_track_types);
                loadedBuilder.source = Playlist.PlaylistSource.AUTOMATIC;

                loadedBuilder.shuffleMode = getPlayOrder();
                loadedBuilder.repeatMode = Playlist.RepeatMode.OFF;
                loadedBuilder.ownerClassName = getClass().getName();

                playlist = loadedBuilder.build();
                refreshList();
            }
        } else {
            // After recreation these flags came from the bundle; only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1615205734_7b917f4b10_track_types,
                        R.array.Shoutcastradio_1615205734_7b917f4b10_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();

        applyThemeColor(-1);
    }

    /**
     * A value of -1 asks for the toolbar theme's text colour; if the theme attribute is missing,
     * accentColor keeps its value. The tint is then the toolbar theme's accent derived from
     * accentColor. The SRC_IN filters replace each icon's colour while keeping its alpha.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                accentColor = themeColor;
            }
        } else
            accentColor = themeColor;

        tintColor = accentColor;
        int themeResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            tintColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeResId), accentColor);
        }

        ImageView playImageView = (ImageView)findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView stopImageView = (ImageView)findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleTextView = (TextView)findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(accentColor);
        }

        TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int default_fg, int main) {
        // A default_fg of -1 leaves the controls background unchanged. main goes to
        // applyThemeColor, where -1 again means the theme colour.
        if (default_fg != -1) {
            swatchColor = default_fg;

            LinearLayout musicControlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(swatchColor);
            }
        }
        applyThemeColor(main);
    }

    private Dialog getDialogById(int id) {
        Dialog dialog = null;

        switch (id) {
            // Both OK and cancel clear showingTrackInfo, so a later recreation does not reopen the
            // dialog. The inflated view is kept for onPrepareDialog and onSaveInstanceState.
            case DIALOG_TRACK_INFO:
                View view = trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling stops the fetch only when a task is running. removeDialog discards
                // the dialog so the next request builds a new one.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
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

    private View trackInfoView;

    @Override
    protected Dialog onCreateDialog(int id) {
        return getDialogById(id);
    }

    /**
     * The share item is either pinned to the toolbar or removed, depending on shareIconVisible.
     * The refresh item stays only when needRefreshAction is set, and a deferred progress request
     * is replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareIconVisible) {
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
            if (startProgressWhenReady) startProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops the service reference before the base teardown; the
        // blinker is stopped last.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (titleBlinker != null) titleBlinker.stop();
    }

    private boolean connecting = false;
    private AudioService audioService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;

    /**
     * The shuffle items leave handled false, so super also receives them. The repeat items count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleValue;
        Playlist.RepeatMode repeatValue;
        String msg;
        int rid = item.getItemId();
        boolean handled = false;

        switch (rid) {
            case R.id.goto_current_track:
                // This action always shows the no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                shuffleValue = Playlist.ShuffleMode.SHUFFLE;
                msg = null;

                setShuffleMode(shuffleValue, msg);
                break;
            case R.id.shuffle_mode_off:
                shuffleValue = Playlist.ShuffleMode.SEQUENTIAL;
                msg = null;

                setShuffleMode(shuffleValue, msg);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatValue = Playlist.RepeatMode.OFF;
                    msg = null;

                    setRepeatMode(repeatValue, msg);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatValue = Playlist.RepeatMode.ONE_TRACK;
                    msg = null;

                    setRepeatMode(repeatValue, msg);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatValue = Playlist.RepeatMode.ALL_TRACKS;
                    msg = null;

                    setRepeatMode(repeatValue, msg);
                    handled = true;
                    break;
                }
                break;
            case R.id.refresh:
                // Saves the scroll row first, so refreshList can restore it once the expanded list
                // arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // Prefers the live player: the listening-to line for the now-playing text,
                // followed by the URI of a remote current item. Otherwise the playlist's current
                // track is described, and as a last resort the station name is used. Example: now
                // playing "Song A" with remote URI u gives the listening-to line for "Song A", a
                // space, then u.
                if (this.audioService != null && this.audioService.isActive()) {
                    String nowPlayingText = this.audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentAudioItem = this.audioService.getCurrentItem();
                    if (currentAudioItem != null && currentAudioItem.isRemote()) {
                        if (text.length() > 0) text += " ";
                        text += currentAudioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = describeTrack(this.playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, StationNames.getStationName(this, themeId));
                }
                Intent sendText = new Intent(Intent.ACTION_SEND);
                sendText.setType("text/plain");
                sendText.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendText);
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the scroll row is stored even if the process is later killed.
        saveListPosition();
        retainingConfig = false;
    }

    private boolean playlistExpandable;

    /**
     * Runs each time a managed dialog is shown. For track info, it fills each section and hides
     * the heading, divider and text together when that field is empty. For the progress dialog, it
     * starts the fetch that fits the item: stream metadata for streams, asset info for asset
     * files, and remote info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final TextView artistTextView;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Skipped once the dialog was dismissed or its view was never inflated.
                if (!showingTrackInfo || trackInfoView == null) return;
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or null title shows the no-title string.
                    titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after layout has measured the new text;
                            // ScrollView clamps scrollTo to its content, which is not measured
                            // yet.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                }

                break;
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = pendingItem;
                // With no item, the unable-to-get-info runnable is posted and no task starts.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Shoutcastradio_1615205734_7b917f4b10_UnableToGetTrackInfoRunnable(this));
                    }
                    return;
                }
                if (item.trackType.isStream()) {
                    // A stream whose URL equals lastBadHtml skips the fetch and shows the item
                    // with empty stream info.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new Shoutcastradio_1615205734_7b917f4b10_StreamInfoResultListener(this, item));
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    } else
                        showTrackInfo(item, StreamInfo.empty());
                } else {
                    pendingItem = item;
                    final Shoutcastradio_1615205734_7b917f4b10_TrackInfoCallback callback = new Shoutcastradio_1615205734_7b917f4b10_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            String filename = item.uri;
                            String alternativeFolder = playlist != null ? playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when one is set.
                            // Example: folder "radio" and uri "a.mp3" open "radio/a.mp3".
                            String filenameToLoad = alternativeFolder != null && !"".equals(alternativeFolder) ? alternativeFolder + "/" + filename : filename;
                            AssetFileDescriptor afd = getAssets().openFd(filenameToLoad);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Shoutcastradio_1615205734_7b917f4b10_ShowEmptyTrackInfoRunnable(this, item));
                            }
                            return;
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the context menu ids that applyWithStoragePermission passed, so
        // each maps to its sound type, and pendingTrackIndex supplies the row. The pending pair is
        // cleared for every code, including those passed to super.
        switch (requestCode) {
            case CONTEXT_MENU_ID_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_ID_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_ID_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Manager broadcasts were missed while stopped, so the saved status is read on return:
        // EXPANDED runs a new expansion, and SAVED reloads with a 24-hour max age.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // key is left out and onCreate's default of 0 applies.
        if (pendingItem != null) outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        outState.putString(KEY_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio service unless it is bound or binding already, binds the cache service,
        // and registers each of the three receivers if absent; onStop reverses each of these
        // steps.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!connected) {
            if (!connecting) {
                connecting = true;
                Intent audioIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
                audioIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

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
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205734_7b917f4b10.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Does nothing until the service is connected; onServiceConnected then repeats it.
        refreshPlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The expandable list is saved unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Shoutcastradio_1615205734_7b917f4b10_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            // Stops the cache reconciliation before the cache service is unbound below.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (connected) {
            unbindService(playerConnection);
            connected = false;
            // connecting is reset too, so the next onStart binds again.
            connecting = false;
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

        // View references are dropped here; setTrackTitle and the Stopped state look them up
        // again.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private static final String CACHE_FILE_NAME = "Shoutcastradio_1615205734_7b917f4b10_cache.dat";

    /**
     * Acts only when the service plays this playlist. The progress poller is removed before it is
     * posted again, so repeated calls leave one poller running rather than stacking several.
     */
    private void refreshPlayerUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Checks in order: mounted storage, a playlist, a valid row, a non-stream track, and for
     * ringtones a phone radio. The first failure shows its toast. Otherwise the item, folder and
     * type are sent to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem currentAudioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (currentAudioItem != null) {
                    if (currentAudioItem.trackType.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Notification and alarm sounds do not need telephony; only TYPE_RINGTONE
                    // requires isCellularPhone.
                    if (isCellularPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", currentAudioItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Remembers the request first. When WRITE_EXTERNAL_STORAGE is already held, the sound is
     * applied at once. Otherwise the permission is requested with the menu id as request code,
     * after a rationale dialog when the system advises one; onRequestPermissionsResult then
     * continues.
     */
    private void applyWithStoragePermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dlg, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1615205734_7b917f4b10.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

            // The pending pair stays set on this path, because onRequestPermissionsResult reads
            // pendingTrackIndex.
            return;
        }

        switch (type) {
            case CONTEXT_MENU_ID_RINGTONE:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_MENU_ID_NOTIFICATION_SOUND:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_MENU_ID_ALARM_SOUND:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }

        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other type.
     */
    private String getSoundTypeName(int type) {
        int resId = -1;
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

    private boolean canWriteSettings() {
        // Before API 23 no runtime grant exists for this, so it counts as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Remembers the request and offers to open the system write-settings screen; the result
     * returns through onActivityResult with REQUEST_CODE_WRITE_SETTINGS.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dlg, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings entry for this app only.
                                manageIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(manageIntent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private void updatePlayPauseButtons(boolean visible) {
        // Exactly one of play and pause is visible. Pause shows only when the caller says the
        // player is playing and the service plays this list. Example: visible true but another
        // playlist playing, so play is shown.
        boolean showPause = visible && isPlayingThisPlaylist();

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPause) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    private void setTimeText(String currentTime) {
        // The view is looked up lazily, because onStop and playTrack do not clear this field but
        // the layout lookup may not have run yet.
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private boolean isCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony service counts as a phone; otherwise any phone type other than NONE
        // does.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static String getAnalyticsEventName() {
        // Returns the type name in lower case with an _event suffix.
        return "Radio".toLowerCase() + "_event";
    }

    private void setTrackTitle(String trackTitle) {
        // statusText is updated even when there is no title view, so the bundle still keeps the
        // text.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    private boolean isNewHtml(String url) {
        // False for a null URL, and true for any URL other than lastBadHtml.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Without a title, the URI is used when there is one. With a title, the album, artist and year
     * that are present go in parentheses, joined by commas, and a remote item's URI is appended.
     * Example: title "T", artist "A", year "1999", no album and a local item give "T (A, 1999)"
     * inside the listening-to string.
     */
    private String describeTrack(AudioItem audioItem) {
        String itemDesc = "";
        if (audioItem != null) {
            String itemTitle = audioItem.title;
            if (itemTitle == null || itemTitle.length() <= 0) {
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    itemDesc = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    String itemDescTitle = itemTitle + " (";

                    if (hasAlbum) {
                        itemDescTitle += album;

                        if (hasArtist) {
                            itemDescTitle += ", " + artist;
                        }

                        if (hasYear) {
                            itemDescTitle += ", " + year;
                        }
                    } else if (hasArtist) {
                        itemDescTitle += artist;

                        if (hasYear) {
                            itemDescTitle += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            itemDescTitle += year;
                        }
                    }

                    itemDescTitle += ")";
                    itemTitle = itemDescTitle;
                }

                if (audioItem.isRemote()) {
                    itemTitle += (itemTitle.length() > 0 ? " " : "") + audioItem.uri;
                }

                itemDesc = itemTitle;
            }
        }

        return getString(R.string.listening_to, itemDesc);
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask() {
        pendingTask = null;
    }

    void resetTrackInfoScroll() {
        // onPrepareDialog scrolls to this value, so 0 opens the description at the top.
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }
}
