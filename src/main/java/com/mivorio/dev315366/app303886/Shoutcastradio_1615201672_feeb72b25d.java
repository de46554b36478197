/*
 * Runs a radio-station playlist screen. It builds or loads a playlist, shows it in a RecyclerView,
 * and hands playback to a bound AudioService, while a bound AudioCacheService keeps a cache record
 * per track. The lifecycle ties this together. onCreate loads or builds the list. onStart binds
 * both services and registers three local broadcast receivers. onStop saves the list, unbinds the
 * services and unregisters the receivers. The audio service reports state, position, now-playing
 * text and errors by broadcast, and these update the seek bar, time text, title and play/pause
 * buttons only while that service is playing this screen's own list. A playlist-manager service
 * loads, expands and saves the list as JSON and answers with its own broadcasts. Context-menu
 * actions show track info dialogs, share text, or set a system sound after permission checks.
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

@SuppressWarnings("all")
public class Shoutcastradio_1615201672_feeb72b25d extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Turns the audio service's local broadcasts into UI updates. onStart registers it for five
     * actions and onStop unregisters it, so it only runs while the screen is started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped unless the service holds a list that isSameAs this
            // screen's playlist. Playback started from another screen therefore never touches
            // these controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant, so the service must always send a valid state name.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // A track is about to start. The title is refreshed, the pause button is
                    // shown, and position and time are reset to zero. Blinking is stopped with the
                    // time view forced visible, because a paused blink cycle may have left it
                    // invisible.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && timeCurrentView != null) {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because onStop sets the cached
                        // reference to null.
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null && timeCurrentView != null) {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no_track string, so that placeholder stays in place once shown.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // updatePlaybackUi re-reads position from the service and restarts the
                    // one-second progress loop.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkHelper != null && timeCurrentView != null) {
                            blinkHelper.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused the time text blinks through blinkHelper. Every other state
                    // stops the blinking and leaves the text visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                }

                // Every state change redraws all rows, so the list reflects the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string. Real text is replaced by an
                // empty title when the service is stopped and the title already shows something
                // other than no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // An error message replaces the title. An error broadcast without a message leaves
                // the title unchanged.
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
     * Runs in the background and reconciles each playlist track's cache record with the file on
     * disk and with the service's current playback. It returns whether any record changed, and
     * onPostExecute then redraws the list. The activity field must point at the owning screen
     * before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] args) {
            boolean notify = false;
            Playlist playlist = activity.playlist;
            // With no playlist or no cache service, nothing is checked and false is returned.
            if (playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null && activity.audioCacheService == null) {
                }
            }
            else {
                boolean useCache = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isCacheEnabled();
                if (activity.audioService != null) {
                    // Playback states are written only for the current item of the list the
                    // service is actually playing.
                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());

                    // When the service plays another list, the empty item stands in for the
                    // current item in the matches test.
                    AudioItem currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.playlist.size();
                    // The loop checks isCancelled each pass, so a cancel from onStop ends it
                    // between tracks.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.matches(currentItem);
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // The record says cached, but caching is off or the file is gone.
                                // The flag is cleared so the row stops showing the track as
                                // downloaded.
                                if (cacheItem.cached) {
                                    if (!(useCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setDownloaded(uri, false);
                                        notify = true;
                                    }
                                } else {
                                    // The state is DOWNLOADED but the flag is not set. The flag is
                                    // set when the file exists, otherwise the state falls back to
                                    // NONE. Either way, the row changes.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (useCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                            activity.audioCacheService.setDownloaded(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        notify = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued tracks are fetched only when caching is enabled, and only
                                // for downloadable tracks that are not streams.
                                if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        activity.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    // A track left marked PLAYING or STREAMING that is no longer
                                    // the played item is marked STOPPED. For example, the previous
                                    // track after a skip.
                                    if (!playingPlaylist || !isCurrentItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        notify = true;
                                    }
                                }
                            }
                            // This runs even when the cache has no record for the URI. The current
                            // item is marked STREAMING, PLAYING or PAUSED. In any other service
                            // state, continue skips the notify flag.
                            if (playingPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    boolean cacheStream = activity.audioService.isStreaming();
                                    activity.audioCacheService.setState(uri,
                                            cacheStream ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                } else {
                                    continue;
                                }
                                notify = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service there is no playback state to mirror, so only the
                    // file-versus-flag reconciliation runs.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.contains(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (useCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        // The flag and the file agree, so nothing changes for this
                                        // track.
                                        continue;
                                    }
                                    activity.audioCacheService.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        // Records that are neither cached nor DOWNLOADED need no
                                        // reconciliation.
                                        continue;
                                    }
                                    if (useCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                notify = true;
                            }
                        }
                    }
                }
            }
            return notify;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean unboxes the notify result of doInBackground.
            boolean notify = (Boolean) result;
            // A cancelled task never redraws, even if it finished some updates.
            if (!isCancelled() && notify) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        Shoutcastradio_1615201672_feeb72b25d activity;
    }

    /**
     * Reacts to playlist-manager results. A load or an expand replaces the screen's list. A failed
     * load triggers an expand, and an expand error stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed before the playlist is replaced, so it asks whether the service
                // was playing the old list, or none at all.
                boolean updatePlayer = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                // The loaded list carries stored modes. Repeat is reset to OFF through
                // getRepeatMode, and shuffle comes from the saved preference chain.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current index and state move onto the new object before the
                    // view rebinds to it.
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    // A loaded list is saved again here. The expand path below relies on the
                    // SAVE_AFTER_EXPANDING extra instead.
                    savePlaylist();

                    if (updatePlayer) {
                        // setPlaylist is repeated here, and also covers a service that held no
                        // list. syncServicePlaylist has already handled the case where the service
                        // held this list.
                        audioService.setPlaylist(Shoutcastradio_1615201672_feeb72b25d.this.playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // Blinking restarts if the service is paused on this list, since a fresh list
                    // load does not send a state broadcast.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so the list is rebuilt from the resource arrays.
                startPlaylistExpand();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updatePlayer = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist newPlaylist = Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (updatePlayer) {
                        audioService.setPlaylist(Shoutcastradio_1615201672_feeb72b25d.this.playlist);
                        audioService.playerType = 3;
                    }
                }
                // The indicator stops even when the manager returned no list.
                stopRefreshIndicator();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.ERROR".equals(action)) {
                String strStatus = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (strStatus != null) {
                    // Only ERROR_EXPANDING has an effect, because it ends the refresh started by
                    // startPlaylistExpand.
                    PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshIndicator();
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

    private Toast toast = null;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSession cacheHelper;

    /**
     * serviceBound becomes true in onServiceConnected. bindPending stops onStart from binding
     * twice while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean cacheBound;

    private View trackInfoView;
    /**
     * The trackInfo fields feed the track-info dialog in onPrepareDialog and go through the saved
     * instance state, so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private SeekBar seekBar;

    private TextView trackTitleView;
    private TextView timeCurrentView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private static boolean sDefaultFlag = true;

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private int toolbarColor;
    private int accentColor = 0xdfffffff;
    private int accentColorAlt = 0xdfffffff;

    /**
     * These flags decide which context-menu entries appear and whether the handlers in
     * onContextItemSelected act.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * blinkHelper flips this flag on each tick to alternate the time text between visible and
     * invisible.
     */
    private boolean timeVisible = false;
    private final Handler mainHandler = new Handler();

    private Playlist playlist;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;

    private int lastRotation = -1;

    /**
     * isNewHtml compares against this URL. It is saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * autoPlayOnStart is true only on a fresh launch not from a notification. autoPlayTrack holds
     * a track index from the launching intent, or -1. Whichever runs first, the service connection
     * or refreshPlaylistView, consumes and clears them.
     */
    private boolean autoPlayOnStart;
    private int autoPlayTrack = -1;

    int themeIndex = -1;

    /**
     * Holds the last title given to setTrackTitle, so it can be compared and saved even while the
     * title view is missing.
     */
    private String statusText;

    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private boolean playlistExpandable;
    /**
     * Set when a refresh starts before the menu item exists. onCreateOptionsMenu then starts the
     * indicator.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * The sound type (1 ringtone, 2 notification, 3 alarm) and the track waiting on a permission
     * grant. The type also serves as the permission request code. -1 means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    private PlayerMode playerType = PlayerMode.STREAM;
    /**
     * The track whose info is being fetched. onPrepareDialog reads it for dialog 3, and it is
     * saved in the instance state while a fetch is underway.
     */
    AudioItem trackInfoItem;

    InfoTask infoTask;

    /**
     * Builds share text from the title plus any album, artist and year in parentheses. For title
     * Song, no album, artist Band and year 1999, it gives "Song (Band, 1999)". A remote track then
     * gets a space and its URI. With no title, only the URI is used. The result is formatted into
     * the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String info = "";
        if (item != null) {
            final String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                info = title;
                if (hasAlbum || hasArtist || hasYear) {
                    info = title + " (";
                    if (hasAlbum) {
                        info += album;

                        if (hasArtist) {
                            info += ", " + artist;
                        }
                        if (hasYear) {
                            info += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        info += artist;
                        if (hasYear) {
                            info += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        info += year;
                    }
                    info += ")";
                }
                if (item.isRemote()) {
                    if (info.length() > 0) {
                        info += " ";
                    }
                    info += item.uri;
                }
            }
            else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    info = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, info);
    }

    /**
     * Binds playback to this screen. On connect it adopts or installs the playlist, refreshes the
     * controls and handles auto-play. On disconnect it only drops the bound flag.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            ServiceBinder service = (ServiceBinder) binder;
            audioService = (AudioService) service.serviceReference.get();
            serviceBound = true;

            updatePlaybackUi();
            // A service found already paused on this list resumes the blinking time text.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                // A service with no list, or an empty one, receives this screen's list without
                // starting playback.
                if (newPlaylist == null || newPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(newPlaylist)) {
                    // The same list is already in the service. The screen takes the service's
                    // object so both share one current index and state, and the adapter is rebound
                    // to it.
                    playlist = newPlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    PlaylistAdapter listAdapter = (adapter != null ? (PlaylistAdapter) adapter : null);
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(newPlaylist);
                    }
                }

                // A track index from the launching intent takes precedence over plain auto-play.
                // Both flags are cleared so that a later reconnect does not restart playback.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            // Only the flag is cleared. audioService keeps its reference, so later calls still
            // reach the old object.
            serviceBound = false;
        }
    };

    private boolean isNewHtml(String html) {
        // True for any non-null URL other than the last stored one, lastBadHtml. A null URL is
        // never new.
        boolean isNew = html != null && !html.equals(lastBadHtml);
        return isNew;
    }

    private boolean isPlayingCurrentPlaylist() {
        // Compares with isSameAs, not by reference, so a reloaded copy of the same list still
        // counts.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean isCachedFileAvailable(String fileName) {
        // Needs a connected cache service, a non-empty file name, and an existing file at the path
        // the service builds from that name.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Connects the cache service and points it at the shared cache file, then merges this screen's
     * own cache file into it. The merge depends on the cache file being set first.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder service = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) service.serviceReference.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615201672_feeb72b25d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // cacheHelper is cleared along with the bound flag.
            cacheHelper = null;
        }
    };

    private boolean canWriteSettings() {
        // Below Android 6.0 (M) there is no runtime write-settings grant, so writing counts as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means no
        // telephony.
        boolean hasTelephony = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * Records the pending request and asks the user to open the system write-settings screen. The
     * result returns to onActivityResult under request code 50, which resumes the sound setting.
     * Cancel and the negative button clear the pending request.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings page for this one app.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Sets the track as ringtone, notification or alarm once storage write permission exists.
     * Without it, a rationale dialog or a direct permission request follows, using the type as
     * request code. The pending fields carry the track over to onRequestPermissionsResult.
     */
    private void setSoundWithPermission(int type, int trackIndex) {
        pendingType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1615201672_feeb72b25d.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else {
            // Permission has already been granted
            switch (type) {
                // Types 1, 2 and 3 map to the ringtone, notification and alarm types. Any other
                // type does nothing, but still clears the pending request.
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingType = -1;
            pendingTrackIndex = -1;
        }
    }

    private static Playlist.RepeatMode getRepeatMode() {
        // Always OFF, whatever setRepeatMode has stored.
        return Playlist.RepeatMode.OFF;
    }

    /**
     * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getAppPreferences().getString("PLAYLIST_MODE", null);
        // Enum.valueOf throws if the stored name matches no ShuffleMode constant.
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
     * One shared preferences file holds the PLAYLIST_MODE and REPEAT_MODE choices.
     */
    private SharedPreferences getAppPreferences() {
        SharedPreferences result = getSharedPreferences(
                "com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
        return result;
    }

    /**
     * Scrolls to the position that saveListState stored under listIndex. It defaults to the top,
     * position 0, when nothing was stored.
     */
    private void restoreListScroll() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);

            LinearLayoutManager layoutManager = this.layoutManager;
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * The positive and negative buttons both call okListener. Callers tell them apart by the which
     * argument and treat the negative button as a refusal.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(Shoutcastradio_1615201672_feeb72b25d.this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, okListener)
        .setNegativeButton(android.R.string.cancel, okListener)
        .setOnCancelListener(cancelListener)
        .create().show();
    }

    private void saveListState() {
        LinearLayoutManager layoutManager = this.layoutManager;
        if (layoutManager == null) {
            return;
        }

        int firstVisible;
        firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for
        // example in an empty list. The top position is stored instead.
        if (firstVisible == -1) {
            firstVisible = 0;
        }

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before the screen goes
                // away.
                editor.commit();
            }
        }
    }

    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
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
                // Only the three RingtoneManager types are valid here. Callers pass only those.
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resId);
    }

    /**
     * Handles stream metadata that may arrive off the main thread. The task references are cleared
     * at once, and the dialog update is posted to the main handler. It closes the progress dialog,
     * fills the trackInfo fields and opens the info dialog.
     */
    void onTrackInfoLoaded(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                public final void run() {
                    removeDialog(3);
                    String shoutcastTrack = "";

                    // A null or empty StreamInfo leaves only the item title. The comparison is by
                    // identity with the StreamInfo.empty() object.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String nl = System.getProperty("line.separator");
                        shoutcastTrack = info.getSongTitle();
                        // A non-empty song title follows the item title after two line separators.
                        // For item Radio One and song Tune, that gives "Radio One", a blank line,
                        // then "Tune".
                        trackInfoTitle = shoutcastTrack.length() > 0 ? item.title + nl + nl + shoutcastTrack : item.title;

                        CharSequence onCaption = getString(
                                info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastTrack = onCaption + nl +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + nl +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + nl +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    }

                    trackInfoShoutcast = shoutcastTrack;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // Setting the flag before showDialog matters, because onPrepareDialog fills
                    // dialog 2 only while showingTrackInfo is true.
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Buttons show the playing state only for this screen's own list. Otherwise play stays
        // visible whatever the caller passed. Exactly one of play or pause is visible.
        playing = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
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
     * Does nothing unless the service plays this list. An active service shows its position, or
     * 0:00 when the position is -1, and a playing one restarts the one-second progress loop. The
     * play/pause buttons are updated in both cases.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            final AudioService audioService = this.audioService;
            if (audioService.isActive()) {
                // The title is taken from the service only while trackTitleView is still null,
                // which onStop and playTrack reset.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                String timeText = "0:00";
                if (position != -1) {
                    timeText = TimeFormatter.format(position);
                }
                setTimeText(timeText);

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing before posting keeps a single pending progress tick on this view
                    // when updatePlaybackUi runs repeatedly.
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Each tick toggles the time text's visibility to produce the paused blink. start and stop
     * come from the receivers and lifecycle methods.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time text from the service position and reschedules itself every
     * 1000 ms while the service is playing. A position of -1 shows 0:00. The tick posts on the
     * seek bar when one exists, otherwise on the time view.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Hands an updated playlist to the service. When the service already holds another list
     * object, the new list takes over the service's current index and state, but only
     * for the same playlist. For a different playlist, the service is left alone.
     */
    private void syncServicePlaylist(Playlist updatedPlaylist) {
        if (audioService != null && updatedPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // Playlist.ensureInitialized runs before any index or item comparison on the two
                // lists.
                Playlist.ensureInitialized();
                // When the service already holds this screen's own object, no index transfer is
                // needed.
                if (!oldPlaylist.isSameInstance(playlist)) {
                    if (!oldPlaylist.isSameAs(updatedPlaylist)) {
                        // A different playlist leaves the service untouched, as the method's
                        // Javadoc says.
                        return;
                    }
                    int currentTrack = oldPlaylist.getCurrentIndex();
                    // The old index is reused when it still points at the service's current item.
                    // Otherwise the item is searched for in the new list, first by item, then by
                    // URI. Example: the old index is 4, but the service now plays a track found at
                    // index 2 of the new list, so 2 is chosen.
                    if (currentTrack == -1 || !AudioItem.areSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            currentTrack = updatedPlaylist.indexOf(newItem);
                            if (currentTrack == -1) {
                                currentTrack = updatedPlaylist.indexOfUri(newItem.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // An index not valid in the new list, including -1, leaves the new list's
                    // current index unchanged.
                    if (updatedPlaylist.isValidIndex(currentTrack)) {
                        updatedPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's playback state is copied whenever the service held a list,
                // matching or not.
                updatedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(updatedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Binds the list to the RecyclerView, creating the adapter on first use, and restores the
     * saved scroll position. With a connected service it may also start auto-play. Auto-play runs
     * only when the service is stopped, or paused on another list.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615201672_feeb72b25d));
        } else {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            PlaylistAdapter listAdapter = (adapter != null ? (PlaylistAdapter) adapter : null);
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean updatePlayer = playlist.isSameAs(audioService.getPlaylist());
                // The && binds before ||, so the condition reads as stopped, or (paused and on
                // another list).
                if (audioService.isStopped() || audioService.isPaused() && !updatePlayer) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean updatePlayer = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !updatePlayer) {
                    playTrack(0);
                }
            }
            // The flag is cleared only when a service is connected. Otherwise the service
            // connection handles auto-play later.
            autoPlayOnStart = false;
        }
    }

    /**
     * Asks the playlist manager to write the list to its JSON file. The static current playlist is
     * set first, because the manager service takes the list from there, not from the intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615201672_feeb72b25d_playlist.json");

        Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void setTrackTitle(final String title) {
        // statusText is recorded even when the view is missing, so saved state and later
        // comparisons still see the title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Tints the play, pause and stop icons and the title and time texts with one accent color. A
     * fallback of -1 derives that color from the toolbar theme's text color and keeps the current
     * color when no theme is found.
     */
    private void applyThemeColor(int fallbackColor) {
        if (fallbackColor == -1) {
            int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (theme != 0) {
                int color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
                accentColor = color;
            }
        } else {
            accentColor = fallbackColor;
        }

        accentColorAlt = accentColor;
        int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (theme != 0) {
            // accentColorAlt starts as the accent color and is replaced by the theme's accent when
            // a toolbar theme exists.
            accentColorAlt = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), accentColor);
        }

        ImageView imageView = null;

        imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = null;
        trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(accentColor);
        }

        TextView timeCurrentView = null;
        timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(accentColor);
        }

        imageView = findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON list. maxAge is passed as milliseconds, and
     * callers use 86400000 ms (24 hours) or 0.
     */
    private void startPlaylistLoad(final long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.LOAD",
                null, this, Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615201672_feeb72b25d_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Rebuilds the list from the resource arrays. An empty shell playlist with path, modes and
     * owner is set as the manager's current list, then the manager expands it and saves the
     * result. The refresh indicator runs until the EXPANDED or ERROR broadcast.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Shoutcastradio_1615201672_feeb72b25d/radio_playlist_20";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerId = getClass().getName();
        Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1615201672_feeb72b25d_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1615201672_feeb72b25d_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1615201672_feeb72b25d_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1615201672_feeb72b25d_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1615201672_feeb72b25d_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshIndicator();
    }

    /**
     * Applies a shuffle mode to this screen's list and to the service's list, which may be a
     * different object. It stores the mode under PLAYLIST_MODE, where getPlaylistMode reads it
     * first.
     */
    private void setPlaylistMode(final Playlist.ShuffleMode mode, final String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }
        SharedPreferences settings = getAppPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1615201672_feeb72b25d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    private static String buildAnalyticsEvent() {
        // Gives "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private static boolean isExternalStorageMounted() {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return mounted;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent reachability is delegated to the shared static checker with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request 50 returns from the write-settings screen. If writing is now allowed and a request
     * is pending, it continues to the storage-permission step. Otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingTrackIndex != -1) {
                        setSoundWithPermission(pendingType, pendingTrackIndex);
                    }
                }
                else {
                    pendingType = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play first pushes this screen's list to the service, so play never resumes
                // another screen's list. It then starts at the list's current index, or 0 when
                // there is no playlist.
                audioService.setPlaylist(Shoutcastradio_1615201672_feeb72b25d.this.playlist);
                audioService.playerType = 3;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Prev and next go through the service only while it plays this list. Otherwise only
            // the local current index moves and the rows redraw.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            // Each tap switches between sequential and shuffle play.
            return;
        } else if (id == R.id.indicator_repeat) {
            // The current mode comes from this screen's playlist, falling back to getRepeatMode.
            final Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : getRepeatMode();
            // Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for
            // the new mode.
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
            }
        }
    }

    @Override public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setTitle(R.string.Shoutcastradio_1615201672_feeb72b25d_activity_title);

        ViewStub stub;
        // The ViewStub is inflated with the radio controls layout. A null inflation result hides
        // the stub.
        stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedView;
            inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler, because it is used without a null check.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = StationNames.getTitleResId(this);
        }

        boolean gettingTrackInfo = false;
        if (instanceState != null) {
            // Restores the track-info and refresh state saved by onSaveInstanceState. A saved
            // GettingTrackInfo item means a fetch was underway.
            gettingTrackInfo = showingTrackInfo = instanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = instanceState.getString("LastBad7Html");

            trackInfoItem = instanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = instanceState.getString("TrackInfoTitle");
            trackInfoAlbum = instanceState.getString("TrackInfoAlbum");
            trackInfoArtist = instanceState.getString("TrackInfoArtist");
            trackInfoYear = instanceState.getString("TrackInfoYear");
            trackInfoShoutcast = instanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = instanceState.getString("TrackInfoDescription");
            trackInfoScrollY = instanceState.getInt("TrackInfoScrollY", 0);
            statusText = instanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = instanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = instanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = instanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play from the top happens only on a fresh launch that did not come from a
        // notification.
        autoPlayOnStart = instanceState == null && !fromNotification;

        // While the manager is already loading or expanding, no new request is sent. Its broadcast
        // will deliver the list.
        if (!Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1615201672_feeb72b25d_track_types,
                    R.array.Shoutcastradio_1615201672_feeb72b25d_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A one-day maximum age is used normally. 0 is passed when the track-info dialog
                // was open or a fetch was underway before recreation.
                startPlaylistLoad((!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L);
            } else {
                // A list that cannot be expanded is built directly from the four resource arrays
                // and shown immediately, with no manager round trip.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Shoutcastradio_1615201672_feeb72b25d/radio_playlist_20";
                Playlist.PlaylistBuilder trackBuilder = builder.withResources(this,
                        R.array.Shoutcastradio_1615201672_feeb72b25d_track_files,
                        R.array.Shoutcastradio_1615201672_feeb72b25d_track_titles,
                        R.array.Shoutcastradio_1615201672_feeb72b25d_track_descriptions,
                        R.array.Shoutcastradio_1615201672_feeb72b25d_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getPlaylistMode();
                trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
                trackBuilder.ownerId = getClass().getName();
                playlist = trackBuilder.build();
                refreshPlaylistView();
            }
        } else {
            if (instanceState == null) {
                // Only on a fresh start are the refresh flags computed here. After recreation the
                // restored values are kept.
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Shoutcastradio_1615201672_feeb72b25d_track_types, R.array.Shoutcastradio_1615201672_feeb72b25d_track_files);
            }
            if (Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.isExpanding(this)) {
                startRefreshIndicator();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColor to take the accent from the toolbar theme. onToolbarSwatchReady
        // later passes a real color.
        applyThemeColor(-1);
    }

    /**
     * Dialog 2 shows the track info filled by onPrepareDialog. Dialog 3 is the indeterminate
     * progress shown while info loads. Cancelling it stops the fetch and removes the dialog so a
     * later show creates a fresh one.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Both close paths clear showingTrackInfo so the dialog is not
                                // refilled or saved as open.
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
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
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
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only when the list can be refreshed. A refresh started before the
        // menu existed now shows its indicator.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean handled = super.onCreateOptionsMenu(menuInflater, menu, false);

        return handled;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
        if (blinkHelper != null) blinkHelper.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;
        switch (item.getItemId()) {
            case R.id.share:
                String listeningText = "";
                // The share text comes from the active service's now-playing text plus the URI of
                // a remote track. Without an active service, it is built from this list's current
                // item. If that is still empty, the station name is used.
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(
                            getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    listeningText = buildListeningText(currentItem);
                }

                if (listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to, StationNames.getStationName(this,
                            themeIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so restoreListScroll can return
                // to it when the new list arrives.
                saveListState();
                startPlaylistExpand();
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            case R.id.stop:
                Intent serviceIntent = null;
                if (audioService != null) {
                    serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                // The shuffle entries leave handled false, so the super implementation also
                // receives the item.
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setPlaylistMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setPlaylistMode(shuffleMode, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is true. Each optional section (artist,
        // album, year, stream info, description) has its heading, divider and text hidden when
        // empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView;
                View heading;
                View line;
                TextView textView;

                titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(
                            R.string.track_has_no_title);
                    titleTextView.setText(title);
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out its
                            // text. The saved trackInfoScrollY is then reapplied.
                            scrollView.post(new Runnable() {
                                public final void run() {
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
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            // Dialog 3 starts the info fetch for trackInfoItem. A stream with a new URL uses
            // StreamInfoTask2. A stream with a repeated URL gets empty info at once. Other tracks
            // read tags, from the asset file or from the URI. With no item, the progress dialog is
            // removed.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.type.isStream()) {
                    String trackInfoUrl = item.uri;
                    if (isNewHtml(trackInfoUrl)) {
                        this.trackInfoItem = item;
                        StreamInfoCallback callback = new StreamInfoCallback() {
                            @Override
                            public void onStreamInfoLoaded(StreamInfo streamInfo) {
                                Shoutcastradio_1615201672_feeb72b25d.this.onTrackInfoLoaded(item, streamInfo);
                            }
                        };
                        StreamInfoTask2 metadataTask2 = new StreamInfoTask2(callback);
                        infoTask = metadataTask2;
                        metadataTask2.execute(new String[]{trackInfoUrl});
                        return;
                    }
                    onTrackInfoLoaded(item, StreamInfo.empty());
                    return;
                }

                this.trackInfoItem = item;
                TrackInfoCallback tagCallback = new TrackInfoCallback() {
                    @Override
                    public void onTagsLoaded(final String title, final String album, final String artist,
                                             final String year) {
                        // The tag callback may run off the main thread. It clears the task fields
                        // at once and posts the dialog update, using the item title when the tag
                        // title is empty.
                        infoTask = null;
                        trackInfoItem = null;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                trackInfoAlbum = album;
                                trackInfoArtist = artist;
                                trackInfoYear = year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            }
                        });
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(tagCallback);
                    infoTask = assetInfoTask;
                    try {
                        String assetPath = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // A non-empty playlist folder prefixes the asset path. For folder "music"
                        // and URI "a.mp3", the opened asset is "music/a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + assetPath : assetPath;
                        assetInfoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        this.trackInfoItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = item.title;
                                    trackInfoAlbum = "";
                                    trackInfoArtist = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask streamInfoTask = new StreamInfoTask(tagCallback);
                infoTask = streamInfoTask;
                streamInfoTask.execute(new String[] {item.uri});
                return;
            }
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes 1, 2 and 3 are the sound types from setSoundWithPermission, and
        // pendingTrackIndex holds the track. The pending request is cleared whatever the outcome.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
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

        // For an expandable list, a restart re-runs the step the manager last finished. EXPANDED
        // triggers a new expand, and SAVED triggers a load with a one-day maximum age.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus playlistStatus = Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change. onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);

        if (trackInfoItem != null) {
            instanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        instanceState.putString("LastBad7Html", lastBadHtml);
        instanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's current scroll position is captured only while it is showing, so reopening
        // returns to the same spot.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                instanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        instanceState.putString("TrackInfoTitle", trackInfoTitle);
        instanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        instanceState.putString("TrackInfoArtist", trackInfoArtist);
        instanceState.putString("TrackInfoYear", trackInfoYear);
        instanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        instanceState.putString("TrackInfoDescription", trackInfoDescription);

        instanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        instanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        instanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        instanceState.putString("StatusText", statusText);
    }

    @Override public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        // Both services are bound together, and bindPending blocks a second bind before the
        // connection callback arrives. onStop resets both flags after unbinding.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent bindIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null. onStop unregisters it and sets
        // it back to null, so registrations never pile up.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201672_feeb72b25d.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Shows the service state at once if it is already connected from an earlier start.
        updatePlaybackUi();
    }

    // Shows the refresh progress, or defers it until the menu item exists.
    private void startRefreshIndicator() {
        boolean progressDeferred = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressDeferred = false;
        }
        startProgressWhenReady = progressDeferred;
    }

    /**
     * Collapses the refresh action view and cancels any deferred start.
     */
    private void stopRefreshIndicator() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // A running cache sync is cancelled, and onPostExecute then skips the redraw.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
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

        // Cached views are set to null so later updates look them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshIndicator();
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int actionBarColor) {
        // A primary color of -1 leaves the controls background unchanged. The action bar color
        // always goes to applyThemeColor.
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            LinearLayout layout = findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColor(actionBarColor);
    }

    @Override protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    boolean showingTrackInfo;

    @Override public void onItemClick(final int position) {
        // Negative positions are ignored. Any other position goes to playTrack, which checks it
        // against the adapter.
        if (position < 0) return;

        playTrack(position);
        buildAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id selects the action and its item id holds the track position. Group 6
     * shows info, groups 1, 2 and 3 set a sound, and group 4 shares. Entries appear only for a
     * valid position, and sound and share entries depend on their flags.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, as in setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Entries with item id -1 carry no track position and go to the super implementation.
        if (menuItemId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 6:
                if (playlist != null) {
                    AudioItem playlistItem;
                    playlistItem = playlist.getItem(menuItemId);
                    if (playlistItem != null) {
                        trackInfoItem = playlistItem;
                        // Dialog 3 reads trackInfoItem in onPrepareDialog to start the fetch.
                        showDialog(3);
                    }
                }
                break;
            case 1:
                if (ringtoneEnabled) {
                    // If settings can be written, the storage permission step follows directly.
                    // Otherwise the user is first sent to the write-settings screen.
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, menuItemId);
                    }
                    else {
                        requestWriteSettingsPermission(1, menuItemId);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, menuItemId);
                    }
                    else {
                        requestWriteSettingsPermission(2, menuItemId);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, menuItemId);
                    }
                    else {
                        requestWriteSettingsPermission(3, menuItemId);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(menuItemId);
                        if (playlistItem != null) {
                            String listeningText = buildListeningText(playlistItem);
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, StationNames.getStationName(this, themeIndex));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", listeningText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Groups 11 to 19 are handled here but not added by onCreateContextMenu.
            case 11: {
                if (playlist != null) {
                    AudioItem playlistItem;
                    playlistItem = playlist.getItem(menuItemId);
                    // Download-then-play works only for downloadable tracks that are not streams.
                    // The play intent is wrapped in a PendingIntent and passed with the download,
                    // either to the bound cache service or by a DOWNLOAD intent when it is not
                    // bound.
                    if (playlistItem != null && (playlistItem.isDownloadable() && !playlistItem.type.isStream())) {
                        // Each PendingIntent gets its own request code from RequestCodes.next, so
                        // the play and load intents do not replace each other.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String trackTitle = playlistItem.title;
                        Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
                                this, AudioService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", menuItemId);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.getKeyPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", trackTitle);
                        }

                        Intent loadIntent = Shoutcastradio_1615201672_feeb72b25d_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1615201672_feeb72b25d_playlist.json");
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (playPendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }
                            buildAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem playlistItem;
                    playlistItem = playlist.getItem(menuItemId);
                    if (playlistItem != null && (playlistItem.isDownloadable() && !playlistItem.type.isStream())) {
                        if (audioCacheService != null) {
                            // Downloads without playing, and only when the track is not already
                            // downloaded.
                            audioCacheService.downloadIfMissing(playlistItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem playlistItem;
                    playlistItem = playlist.getItem(menuItemId);
                    if (playlistItem != null) {
                        audioCacheService.cancelDownload(playlistItem.uri);
                    }
                }
                break;
            }
            case 14:
            case 15:
                playTrack(menuItemId);
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case 16: {
                boolean isPlaylistPlaying = false;
                if (audioService != null && playlist != null) {
                    // Pause acts only when the service is playing this list and the chosen row is
                    // its current track.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId)) {
                        isPlaylistPlaying = true;
                    }
                    if (isPlaylistPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 17: {
                boolean isPlaylistPlaying = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId)) {
                        isPlaylistPlaying = true;
                    }
                    if (isPlaylistPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 18: {
                boolean updateUi = false;
                if (audioService != null && playlist != null) {
                    // Rewind acts only on the current track of the played list. In both branches
                    // the cache's downloaded size for the track is reset to 0 when the cache
                    // service is bound.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.rewind();
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(menuItemId), 0);
                        }
                        updateUi = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setDownloadedSize(playlist.getUri(menuItemId), 0);
                            updateUi = true;
                        }
                    }
                    if (updateUi) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem playlistItem;
                    playlistItem = playlist.getItem(menuItemId);
                    if (playlistItem != null) {
                        if (audioCacheService != null) {
                            // Deletes the cached file, through the bound service or by a DELETE
                            // intent when the service is not bound.
                            audioCacheService.deleteDownload(playlistItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.mivorio.dev315366.app303886.extra.FROM_URI", playlistItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets the current index, then starts playback of that position. This happens only when the
     * adapter has an item there and the service is connected. The title view is set to null so
     * updatePlaybackUi reloads the title. An unbound service is bound again with the play intent.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        PlaylistAdapter listAdapter = (adapter != null ? (PlaylistAdapter) adapter : null);
        AudioItem item = listAdapter != null ? listAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Applies the repeat mode to the service and this screen's list, stores it under REPEAT_MODE,
     * and shows the message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences settings = getAppPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Hands the track to SetRingtoneService. This needs mounted external storage, a playlist and a
     * valid position. Live streams are refused, and so is a ringtone on a device without
     * telephony. Each refusal shows a toast naming the sound type.
     */
    private void setAsSound(int position, int ringtoneType) {
        boolean mounted = isExternalStorageMounted();
        if (mounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                final Context context = Shoutcastradio_1615201672_feeb72b25d.this;
                if (item != null) {

                    if (item.type.isStream()) {
                        String doesNotSupportSerializing = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(context, doesNotSupportSerializing, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(context, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent startServiceIntent = new Intent(context, SetRingtoneService.class);
                        startServiceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        startServiceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        startServiceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(startServiceIntent);
                    }
                } else {
                    Toast.makeText(context, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the time view lazily, because onCreate never assigns it and layouts may lack it.
     */
    private void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queuing behind it.
     * Empty messages are ignored.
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
}
